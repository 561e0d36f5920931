package unnamed;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.midi.MidiDeviceInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.transition.TransitionManager;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramChaptersFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramDrillsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that performs one of several unrelated tasks, picked by action. The types of target and
 * argument depend on the action, and a mismatch fails with a ClassCastException when run() reaches
 * the cast.
 */
public final class DispatchTask implements Runnable {
    // Selects which task run() performs.
    public final int action;
    public final Object target;
    public final Object argument;
    // The navigator actions' second argument: the bundle of action 11, the entry id of action 29.
    public Bundle bundle;
    public Object extra;

    @Override
    public final void run() {
        // Each case casts target and argument to the types that action expects, then returns.
        switch (this.action) {
            case 0:
                com.zalberio.completetrainerapps.api.ApiListRequest listRequest = (com.zalberio.completetrainerapps.api.ApiListRequest) this.target;
                List list = (List) this.argument;
                listRequest.listener.onListLoaded(list);
                return;
            case 1:
                com.zalberio.completetrainerapps.api.ApiMapRequest mapRequest = (com.zalberio.completetrainerapps.api.ApiMapRequest) this.target;
                Map map = (Map) this.argument;
                mapRequest.listener.onMapLoaded(map);
                return;
            case 2:
                com.zalberio.completetrainerapps.api.ApiRequest apiRequest = (com.zalberio.completetrainerapps.api.ApiRequest) this.target;
                String str = (String) this.argument;
                ApiCallback callback = apiRequest.callback;
                new RuntimeException(str);
                callback.onFailure();
                return;
            case 3:
                MidiController midiController = (MidiController) this.target;
                midiController.openDevice((MidiDeviceInfo) this.argument);
                return;
            case 4:
                AudioEngine audioEngine = (AudioEngine) this.target;
                AudioSource audioSource = (AudioSource) this.argument;
                audioEngine.getClass();
                String str2 = Constants.LOG_TAG;
                String str3 = App.instance.getApplicationContext().getCacheDir() + "/" + audioEngine.cachePathTemplate + "/" + audioSource.cacheName;
                // 47 is the '/' character. The path is split at its last slash, so
                // ".../cache/t/src" gives the directory ".../cache/t" and the file name "src.wav".
                String substring = str3.substring(0, str3.lastIndexOf(47));
                String str4 = str3.substring(str3.lastIndexOf(47) + 1) + ".wav";
                File file = new File(substring);
                // Creates the directory when it is missing. A failed mkdirs still counts as
                // success if the directory exists afterwards.
                if (!file.exists() ? !(file.mkdirs() || file.exists()) : false) {
                    ErrorReporter.logException(new RuntimeException("Can't create directory " + substring));
                } else {
                    // The sound is written under a name ending in "_" and renamed only after
                    // writeWav returns, so a file with the final name holds a complete write.
                    File file2 = new File(file, str4 + "_");
                    File file3 = new File(file, str4);
                    // Nothing is written if either name already exists, so a file being written or
                    // already finished is not produced again.
                    if (!file2.exists() && !file3.exists()) {
                        try {
                            file2.createNewFile();
                            audioSource.writeWav(new FileOutputStream(file2, false));
                            file2.renameTo(file3);
                        } catch (IOException e) {
                            // Both names are removed on failure, so the existence check above does
                            // not block the next attempt. Errors from deleting are ignored.
                            try {
                                file2.delete();
                                file3.delete();
                            } catch (Exception unused) {
                            }
                            ErrorReporter.setCustomKey("crashingAudioSource", audioSource.toString());
                            ErrorReporter.logException(e);
                            // Every failure is reported, but only an out-of-space error is shown
                            // to the user.
                            if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                                Toaster.showMessage(R.string.error_audio_source_ENOSPC_text);
                            }
                        }
                        String str5 = Constants.LOG_TAG;
                    }
                }
                return;
            // The library actions 5-9, 11-16, 20, 27 and 28 are in DispatchTask.lib.java.
            case 10:
                JSONObject jSONObject = (JSONObject) this.target;
                AtomicInteger atomicInteger = (AtomicInteger) this.argument;
                long startTime = EventBus.getInstance().startTiming();
                boolean z = false;
                try {
                    for (int i4 = 0; i4 < 4; i4++) {
                        // The merge call comes before "|| z", so all four slots are merged even
                        // after one returns true. A missing SlotN key passes null.
                        z = Toaster.mergeSlotData(i4, jSONObject.has("Slot" + i4) ? jSONObject.getJSONObject("Slot" + i4) : null) || z;
                    }
                    // 1 when any slot merge returned true, 3 when none did. A JSON error also
                    // yields 1.
                    atomicInteger.set(z ? 1 : 3);
                } catch (JSONException e2) {
                    ErrorReporter.logException(e2);
                    atomicInteger.set(1);
                }
                EventBus.getInstance().stopTiming(startTime);
                return;
            case 17:
                CustomProgramChaptersFragment customProgramChaptersFragment = (CustomProgramChaptersFragment) this.target;
                ArrayList<String> arrayList = (ArrayList) this.argument;
                customProgramChaptersFragment.activity.setHelperIds((String[]) arrayList.toArray(new String[0]));
                return;
            case 18:
                CustomProgramDrillsFragment customProgramDrillsFragment = (CustomProgramDrillsFragment) this.target;
                ArrayList<String> arrayList2 = (ArrayList) this.argument;
                customProgramDrillsFragment.activity.setHelperIds((String[]) arrayList2.toArray(new String[0]));
                return;
            case 19:
                NamedThreadFactory threadConfig = (NamedThreadFactory) this.target;
                Runnable runnable2 = (Runnable) this.argument;
                // Priority and StrictMode policy are set on the calling thread before the task
                // runs and are not restored afterwards. A null policy leaves the thread's current
                // policy in place.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable2.run();
                return;
            case 21:
                CardScroller cardScroller = (CardScroller) this.target;
                View view = (View) this.argument;
                BaseFragment baseFragment = (BaseFragment) cardScroller.fragment;
                CRTActivity cRTActivity = (CRTActivity) cardScroller.activity;
                Rect rect = new Rect();
                ScrollView scrollView = (ScrollView) cardScroller.scrollView;
                scrollView.getDrawingRect(rect);
                int top = ResourceUtils.getRelativeTop(scrollView, view);
                int height = view.getHeight() + top;
                // The card's bottom is below the visible area, so scroll down by the overflow plus
                // the list's top and bottom padding. With scrollY 100, bottom 900 and visible
                // bottom 800, the base target is 200.
                if (height > rect.bottom) {
                    int scrollY = (scrollView.getScrollY() + height) - rect.bottom;
                    int dimensionPixelSize = (cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop) + scrollY) + cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingBottom);
                    String str9 = Constants.LOG_TAG;
                    scrollView.smoothScrollTo(0, dimensionPixelSize);
                    return;
                }
                if (baseFragment instanceof FlexibleSpaceFragment) {
                    FlexibleSpaceFragment flexibleSpaceFragment = (FlexibleSpaceFragment) baseFragment;
                    // The offset is the header height, less the top inset, less the collapsed
                    // header size. That size is the minimum height when the content is too short,
                    // otherwise the action bar plus the top window inset.
                    int offset = (flexibleSpaceFragment.headerHeight - baseFragment.getTopInset()) - (flexibleSpaceFragment.contentTooShort ? flexibleSpaceFragment.subtitle != null ? flexibleSpaceFragment.minHeightWithSubtitle : flexibleSpaceFragment.minHeightWithoutSubtitle : flexibleSpaceFragment.actionBarHeight + flexibleSpaceFragment.windowInsets.top);
                    LinearLayout linearLayout = (LinearLayout) cardScroller.cardLayout;
                    View view2 = linearLayout == null ? (LinearLayout) cardScroller.container : (View) linearLayout.getParent();
                    int top2 = ResourceUtils.getRelativeTop(view2, view) + offset;
                    // A negative value means the card's top sits under the header, so the list
                    // scrolls up to reveal it.
                    if (top2 < 0) {
                        int scrollY2 = (scrollView.getScrollY() + top2) - cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop);
                        int dimensionPixelSize2 = scrollY2 + cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingBottom);
                        String str10 = Constants.LOG_TAG;
                        scrollView.smoothScrollTo(0, dimensionPixelSize2);
                        return;
                    }
                    return;
                }
                // For other fragments, a card above the visible area is scrolled to its top minus
                // the top padding.
                if (top < rect.top) {
                    scrollView.getScrollY();
                    int dimensionPixelSize3 = top - cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop);
                    String str11 = Constants.LOG_TAG;
                    scrollView.smoothScrollTo(0, dimensionPixelSize3);
                    return;
                }
                return;
            case 22:
                FixedQuestionsFragment fixedQuestionsFragment = (FixedQuestionsFragment) this.target;
                List list3 = (List) this.argument;
                fixedQuestionsFragment.questions.add(list3);
                TransitionManager.beginDelayedTransition(fixedQuestionsFragment.contentLayout, null);
                LinearLayout linearLayout2 = fixedQuestionsFragment.contentLayout;
                // The question is added to the list first, so size() already counts it. With
                // contentStartIndex 2 and three questions, the view goes in at index 4, after the
                // other question views.
                linearLayout2.addView(fixedQuestionsFragment.createQuestionView(list3, linearLayout2, false), (fixedQuestionsFragment.contentStartIndex + fixedQuestionsFragment.questions.size()) - 1);
                fixedQuestionsFragment.updateQuestionNumbers();
                return;
            case 23:
                FixedQuestionsFragment fixedQuestionsFragment2 = (FixedQuestionsFragment) this.target;
                ViewGroup viewGroup = (ViewGroup) this.argument;
                TransitionManager.beginDelayedTransition(fixedQuestionsFragment2.contentLayout, null);
                fixedQuestionsFragment2.contentLayout.removeView(viewGroup);
                return;
            case 24:
                Integer[] numArr = (Integer[]) this.target;
                String[] strArr3 = (String[]) this.argument;
                long startTime2 = EventBus.getInstance().startTiming();
                // Each index selects a uid from the uids array. Empty uids are skipped.
                int length = numArr.length;
                for (int i5 = 0; i5 < length; i5++) {
                    String str12 = strArr3[numArr[i5].intValue()];
                    if (!TextUtils.isEmpty(str12)) {
                        // The uid's text is removed from the saved list, with empty entries
                        // stripped before and after.
                        App.putString("saved_free_practice_uids", FreePracticeFragment.removeEmptyUids(FreePracticeFragment.removeEmptyUids(App.getStringPreference("saved_free_practice_uids", "")).replace(str12, "")));
                        if (App.getStringPreference("last_saved_or_loaded_free_practice", "").equals(str12)) {
                            App.removePreference("last_saved_or_loaded_free_practice");
                        }
                        String c = str12 + "_";
                        App.removePreference("free_practice_" + c + "name");
                        App.removePreference("free_practice_" + c + "tempo");
                        App.removePreference("free_practice_" + c + "loop");
                        App.removePreference("free_practice_" + c + "swing_eighths");
                        App.removePreference("free_practice_" + c + "multiple_time_signatures");
                        App.removePreference("free_practice_" + c + "metronome");
                        App.removePreference("free_practice_" + c + "instrument");
                        App.removePreference("free_practice_" + c + "metronome_volume");
                        App.removePreference("free_practice_" + c + "instrument_volume");
                        App.removePreference("free_practice_" + c + "two_voices");
                        App.removePreference("free_practice_" + c + "count_off");
                        App.removePreference("free_practice_" + c + "abbreviated_count_off");
                        App.removePreference("free_practice_" + c + "instrument1");
                        App.removePreference("free_practice_" + c + "instrument2");
                        App.removePreference("free_practice_" + c + "instrument1_volume");
                        App.removePreference("free_practice_" + c + "instrument2_volume");
                        int i6 = 0;
                        // Staff keys run staff_<s>_<n> from 0 upward. Deletion stops at the first
                        // staff whose entry 0 is empty, and within a staff at the first empty
                        // entry, so entries after a gap stay.
                        while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + c + "staff_" + i6 + "_" + 0, (String) null))) {
                            int i7 = 0;
                            while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + c + "staff_" + i6 + "_" + i7, (String) null))) {
                                App.removePreference("free_practice_" + c + "staff_" + i6 + "_" + i7);
                                i7++;
                            }
                            i6++;
                        }
                    }
                }
                // The save time, the sync request and the message follow even when no uid was
                // removed.
                App.putString("free_practice_configurations_lastSave", "" + System.currentTimeMillis());
                SyncTask.getInstance().requestSync(3);
                Toaster.showMessage(R.string.free_practice_configurations_deleted_message);
                EventBus.getInstance().stopTiming(startTime2);
                return;
            case 25:
                FreePracticeFragment freePracticeFragment = (FreePracticeFragment) this.target;
                String str13 = (String) this.argument;
                long startTime3 = EventBus.getInstance().startTiming();
                // Loads on the current thread and records the uid as last loaded, then hands the
                // model to the main thread as action 26.
                StaffModel loadPreferences = FreePracticeFragment.loadPreferences(str13);
                App.putString("last_saved_or_loaded_free_practice", str13);
                App.postToMain(new DispatchTask(26, freePracticeFragment, loadPreferences));
                EventBus.getInstance().stopTiming(startTime3);
                return;
            case 26:
                FreePracticeFragment freePracticeFragment2 = (FreePracticeFragment) this.target;
                freePracticeFragment2.configuration = (StaffModel) this.argument;
                // The loaded configuration is set first, then saved in the background.
                freePracticeFragment2.savePreferencesInBackground(new FreePracticeTask(freePracticeFragment2, 13));
                return;
            // The navigator's work posted to the main thread: action 11 clears the stack to Main and
            // opens the destination, action 29 updates the custom program drill navigation.
            case 11:
                ((NavigationManager) this.target).goToScreenClearing((Destination) this.argument, this.bundle);
                return;
            case 29:
                ((NavigationManager) this.target).updateCustomProgramDrillNavigation((CustomProgramChapter) this.argument, (String) this.extra);
                return;
            // The default action (a backup upload nothing starts) is in DispatchTask.lib.java.
        }
    }

    /**
     * The action must match the types run() expects for target and argument.
     */
    public DispatchTask(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Action 11 (the navigator's goToScreenClearing, posted to the main thread).
     */
    public DispatchTask(NavigationManager navigator, Destination destination, Bundle bundle, int action) {
        this.action = action;
        this.target = navigator;
        this.argument = destination;
        this.bundle = bundle;
    }

    /**
     * Action 29 (the navigator's updateCustomProgramDrillNavigation, posted to the main thread).
     */
    public DispatchTask(NavigationManager navigator, CustomProgramChapter chapter, String entryId) {
        this.action = 29;
        this.target = navigator;
        this.argument = chapter;
        this.extra = entryId;
    }

    /**
     * Action 24. The fragment parameter is not stored.
     */
    public DispatchTask(FreePracticeFragment fragment, Integer[] indices, String[] uids) {
        this.action = 24;
        this.target = indices;
        this.argument = uids;
    }
}
