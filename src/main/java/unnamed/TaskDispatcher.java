/*
 * Implements five callback interfaces in one class, with target and payload holding the objects
 * each callback needs. Every callback casts the two fields to fixed types: a chapter fragment and
 * a chapter for name edits, and a store provider and a purchase string for acknowledgements. A
 * drill fragment and a seek bar serve the dialog click, a review manager and an activity serve
 * task completion, and a button and margins serve window insets. The objects passed in must match
 * the callback that is actually invoked, or the casts throw ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Trace;
import android.text.Editable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramChaptersFragment;
import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class TaskDispatcher implements OnCompleteListener, ChapterNameListener, ClickableCallback, OnApplyWindowInsetsListener, AcknowledgePurchaseResponseListener {
    public final int kind;
    public final Object payload;
    public final Object target;

    public TaskDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onChapterNameEdited(Editable editable) {
        CustomProgramChaptersFragment fragment = (CustomProgramChaptersFragment) this.target;
        CustomProgramChapter customProgramChapter = (CustomProgramChapter) this.payload;
        // Trims the text and collapses runs of spaces, so "  Intro   part " becomes "Intro part".
        // An empty or unchanged result ends the edit without saving.
        String newName = editable.toString().trim().replaceAll(" +", " ");
        if (newName.equals(customProgramChapter.getName()) || newName.isEmpty()) {
            return;
        }
        // The loading flag is raised only around setName and setVersion. It is cleared before the
        // program is stored and synced.
        fragment.syncManager.loading = true;
        customProgramChapter.setName(newName);
        fragment.program.setVersion();
        fragment.syncManager.loading = false;
        // Runs the program helper for programUID in the background and saves through the sync
        // manager.
        fragment.programHelper.runInBackground(fragment.programUID, false, false);
        fragment.syncManager.save();
        // The card title is updated only if the chapter is still in the list; an indexOf of -1
        // skips it.
        int indexOf = fragment.chapters.indexOf(customProgramChapter);
        if (indexOf >= 0) {
            View view = fragment.cardEditor.getCardView(indexOf);
            String name = customProgramChapter.getName();
            ((TextView) view.findViewById(R.id.card_title)).setText(name);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        GooglePlayStoreProvider googlePlayStoreProvider = (GooglePlayStoreProvider) this.target;
        String purchase = (String) this.payload;
        // The purchase is removed from pendingAcknowledgements whatever the response, so a failed
        // acknowledgement is logged and not kept pending here.
        googlePlayStoreProvider.pendingAcknowledgements.remove(purchase);
        int responseCode = billingResult.getResponseCode();
        // Response code 0 is the billing library's success code, and this branch only reads
        // Constants.TAG.
        if (responseCode == 0) {
            String tag = Constants.TAG;
        } else {
            DebugLogger.log("GooglePlayStoreProvider: Failed to acknowledge purchase " + purchase + ", response code: " + responseCode + ", message: " + billingResult.getDebugMessage());
        }
    }

    /**
     * The tempo is the seek bar progress plus 30, so progress 0 gives 30 and progress 90 gives
     * 120.
     */
    @Override
    public void onClick(AppDialog dialog) {
        ((DrillFragment) this.target).onTempoChanged(((SeekBar) this.payload).getProgress() + 30);
    }

    @Override
    public void onComplete(Task task) {
        ReviewManager reviewClient = (ReviewManager) this.target;
        Activity activity = (Activity) this.payload;
        // If requesting review info failed, the store page opens instead and no review flow
        // starts.
        if (!task.isSuccessful()) {
            AppHelper.openStorePage(activity);
            return;
        }
        ReviewInfo reviewInfoImpl = (ReviewInfo) task.getResult();
        // The served ReviewManager runs the review flow (its wrapper activity) and completes the
        // returned task.
        Task completedTask = reviewClient.launchReviewFlow(activity, reviewInfoImpl);
        // Failures go to a Logger2, and ReviewCallback runs on success on the main thread through
        // TaskExecutors.MAIN_THREAD.
        completedTask.addOnFailureListener(new Logger2(20));
        ReviewCallback reviewCallback = new ReviewCallback(activity, 1);
        completedTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, reviewCallback);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        FloatingActionButton floatingActionButton = (FloatingActionButton) this.target;
        Insets layoutMargins = (Insets) this.payload;
        // Computes insets from the incoming insets and applies them, together with the stored
        // margins, to the button. The incoming insets are returned unchanged rather than consumed.
        Insets computed = ViewLayoutHelper.getInstance().compute(insetsCompat);
        String tag = Constants.TAG;
        ViewLayoutHelper.apply(floatingActionButton, layoutMargins, computed);
        return insetsCompat;
    }
}
