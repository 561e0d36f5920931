/*
 * Packs one deferred call into a Runnable: the action code picks a case in run(), which casts
 * target and argument to the types that case expects and calls into them. One class thus carries
 * API listener callbacks, audio cache rendering, slot merging, card scrolling, question edits,
 * free practice deletion and loading, and navigator work. Most actions use the three-argument
 * constructor, while the navigator constructors also fill bundle or extra. Action 25 loads a
 * configuration and posts an action 26 task through App.postToMain, which stores it on the
 * fragment, so loading and applying happen in two separate runs.
 */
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

public final class DispatchTask implements Runnable {
    // Selects which task run() performs.
    public final int action;
    /**
     * The object the action works on; its type depends on action, ranging from an API request or a
     * fragment to the Integer index array of action 24.
     */
    public final Object target;
    /**
     * The action's payload, cast per case in run(); a non-null value of the wrong type throws
     * ClassCastException there.
     */
    public final Object argument;
    // The navigator actions' second argument: the bundle of action 11, the entry id of action 29.
    public Bundle bundle;
    /**
     * Set only by the action 29 constructor and read only by action 29, which casts it to String.
     */
    public Object extra;

    @Override
    public final void run() {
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
                String errorMessage = (String) this.argument;
                ApiCallback callback = apiRequest.callback;
                new RuntimeException(errorMessage);
                // The failure callback takes no arguments, so the message does not reach it.
                callback.onFailure();
                return;
            case 3:
                MidiController midiController = (MidiController) this.target;
                midiController.openDevice((MidiDeviceInfo) this.argument);
                return;
            case 4:
                AudioEngine audioEngine = (AudioEngine) this.target;
                AudioSource audioSource = (AudioSource) this.argument;
                // getClass() throws NullPointerException here when the engine is null, before any
                // path is built.
                audioEngine.getClass();
                // The path is cacheDir/cachePathTemplate/cacheName, and cacheName may hold more
                // slashes; splitting at the last '/' (char 47) gives directory and file name.
                // Example: cacheDir /c, template t and cacheName a/b give directory /c/t/a and
                // file b.wav.
                String cachePath = App.instance.getApplicationContext().getCacheDir() + "/" + audioEngine.cachePathTemplate + "/" + audioSource.cacheName;
                String directoryPath = cachePath.substring(0, cachePath.lastIndexOf(47));
                String fileName = cachePath.substring(cachePath.lastIndexOf(47) + 1) + ".wav";
                File directory = new File(directoryPath);
                // An error is logged only when the directory is missing, mkdirs fails and the
                // directory still does not exist; the second exists check accepts a directory
                // created elsewhere in the meantime.
                if (!directory.exists() ? !(directory.mkdirs() || directory.exists()) : false) {
                    ErrorReporter.logException(new RuntimeException("Can't create directory " + directoryPath));
                } else {
                    // The sound is written to name.wav_ and renamed only after writeWav returns,
                    // so a .wav is never partly written. If either file exists, nothing is
                    // rendered, which skips both finished and in-progress renders.
                    File tempFile = new File(directory, fileName + "_");
                    File wavFile = new File(directory, fileName);
                    if (!tempFile.exists() && !wavFile.exists()) {
                        try {
                            tempFile.createNewFile();
                            audioSource.writeWav(new FileOutputStream(tempFile, false));
                            tempFile.renameTo(wavFile);
                        } catch (IOException e) {
                            // Both files are removed so that a later run finds neither and tries
                            // again; errors while deleting are ignored so the original exception
                            // is still logged.
                            try {
                                tempFile.delete();
                                wavFile.delete();
                            } catch (Exception unused) {
                            }
                            ErrorReporter.setCustomKey("crashingAudioSource", audioSource.toString());
                            ErrorReporter.logException(e);
                            // ENOSPC is the POSIX no-space-left error, so only full storage brings
                            // up the user message; other IO errors are only logged.
                            if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                                Toaster.showMessage(R.string.error_audio_source_ENOSPC_text);
                            }
                        }
                    }
                }
                return;
            // The library actions 5-9, 11-16, 20, 27 and 28 are in DispatchTask.lib.java.
            case 10:
                JSONObject slotsJson = (JSONObject) this.target;
                AtomicInteger result = (AtomicInteger) this.argument;
                // The value from startTiming goes to stopTiming at the end; the catch does not
                // return, so timing stops on a JSON error too.
                long startTime = EventBus.getInstance().startTiming();
                boolean anyMerged = false;
                try {
                    for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                        // The merge call comes before "|| anyMerged", so all four slots are merged even
                        // after one returns true. A missing SlotN key passes null.
                        anyMerged = Toaster.mergeSlotData(slotIndex, slotsJson.has("Slot" + slotIndex) ? slotsJson.getJSONObject("Slot" + slotIndex) : null) || anyMerged;
                    }
                    // The result is 1 when at least one slot merged or the JSON failed, and 3 when
                    // all four merges returned false.
                    result.set(anyMerged ? 1 : 3);
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                    result.set(1);
                }
                EventBus.getInstance().stopTiming(startTime);
                return;
            case 17:
                CustomProgramChaptersFragment customProgramChaptersFragment = (CustomProgramChaptersFragment) this.target;
                ArrayList<String> chapterHelperIds = (ArrayList) this.argument;
                // The helper ids reach the activity as a String array in list order; action 18
                // does the same from the drills fragment.
                customProgramChaptersFragment.activity.setHelperIds((String[]) chapterHelperIds.toArray(new String[0]));
                return;
            case 18:
                CustomProgramDrillsFragment customProgramDrillsFragment = (CustomProgramDrillsFragment) this.target;
                ArrayList<String> drillHelperIds = (ArrayList) this.argument;
                customProgramDrillsFragment.activity.setHelperIds((String[]) drillHelperIds.toArray(new String[0]));
                return;
            case 19:
                NamedThreadFactory threadConfig = (NamedThreadFactory) this.target;
                Runnable task = (Runnable) this.argument;
                // Priority and StrictMode policy apply to the thread that runs this Runnable, so
                // they are set before task.run() to cover the task; a null policy leaves the
                // current one in place.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                task.run();
                return;
            case 21:
                CardScroller cardScroller = (CardScroller) this.target;
                View view = (View) this.argument;
                BaseFragment baseFragment = (BaseFragment) cardScroller.fragment;
                CRTActivity activity = (CRTActivity) cardScroller.activity;
                Rect rect = new Rect();
                ScrollView scrollView = (ScrollView) cardScroller.scrollView;
                scrollView.getDrawingRect(rect);
                // rect is the visible part of the scroll view, offset by its scroll position, and
                // top and bottom are the view's edges from getRelativeTop.
                int top = ResourceUtils.getRelativeTop(scrollView, view);
                int bottom = view.getHeight() + top;
                // A view cut off at the bottom takes priority over the other cases. Example:
                // scroll 100, visible bottom 900 and view bottom 1000 give 200, and the list's top
                // and bottom paddings are added to that target.
                if (bottom > rect.bottom) {
                    int scrollY = (scrollView.getScrollY() + bottom) - rect.bottom;
                    int targetScrollY = (activity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop) + scrollY) + activity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingBottom);
                    scrollView.smoothScrollTo(0, targetScrollY);
                    return;
                }
                if (baseFragment instanceof FlexibleSpaceFragment) {
                    FlexibleSpaceFragment flexibleSpaceFragment = (FlexibleSpaceFragment) baseFragment;
                    // offset is the header height minus the top inset, minus the collapsed height:
                    // the minimum with or without subtitle when the content is too short,
                    // otherwise the action bar height plus the top window inset.
                    int offset = (flexibleSpaceFragment.headerHeight - baseFragment.getTopInset()) - (flexibleSpaceFragment.contentTooShort ? flexibleSpaceFragment.subtitle != null ? flexibleSpaceFragment.minHeightWithSubtitle : flexibleSpaceFragment.minHeightWithoutSubtitle : flexibleSpaceFragment.actionBarHeight + flexibleSpaceFragment.windowInsets.top);
                    LinearLayout cardLayout = (LinearLayout) cardScroller.cardLayout;
                    View cardParent = cardLayout == null ? (LinearLayout) cardScroller.container : (View) cardLayout.getParent();
                    // The view's top, measured from the card layout's parent (or from the
                    // container when there is no card layout), is shifted by offset; a negative
                    // result means the view starts under the header.
                    int topBelowHeader = ResourceUtils.getRelativeTop(cardParent, view) + offset;
                    if (topBelowHeader < 0) {
                        // Scrolls up by that overlap less the top padding, then adds the bottom
                        // padding; a view not under the header causes no scroll.
                        int scrollY = (scrollView.getScrollY() + topBelowHeader) - activity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop);
                        int targetScrollY = scrollY + activity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingBottom);
                        scrollView.smoothScrollTo(0, targetScrollY);
                        return;
                    }
                    return;
                }
                // Other fragments scroll only when the view's top is above the visible top, to
                // that top less the list's top padding.
                if (top < rect.top) {
                    scrollView.getScrollY();
                    int targetScrollY = top - activity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop);
                    scrollView.smoothScrollTo(0, targetScrollY);
                    return;
                }
                return;
            case 22:
                FixedQuestionsFragment fixedQuestionsFragment = (FixedQuestionsFragment) this.target;
                List question = (List) this.argument;
                fixedQuestionsFragment.questions.add(question);
                // The transition starts before the view is added so that the insert is animated;
                // action 23 does the same for a removal.
                TransitionManager.beginDelayedTransition(fixedQuestionsFragment.contentLayout, null);
                LinearLayout contentLayout = fixedQuestionsFragment.contentLayout;
                // The insert index is contentStartIndex plus the new question count minus one,
                // which places the view after the earlier questions: with contentStartIndex 2 and
                // three questions after the add, it goes at index 4.
                contentLayout.addView(fixedQuestionsFragment.createQuestionView(question, contentLayout, false), (fixedQuestionsFragment.contentStartIndex + fixedQuestionsFragment.questions.size()) - 1);
                fixedQuestionsFragment.updateQuestionNumbers();
                return;
            case 23:
                FixedQuestionsFragment questionsFragment = (FixedQuestionsFragment) this.target;
                ViewGroup questionView = (ViewGroup) this.argument;
                TransitionManager.beginDelayedTransition(questionsFragment.contentLayout, null);
                questionsFragment.contentLayout.removeView(questionView);
                return;
            case 24:
                // Each index selects an entry of uids; an index past the end of uids throws
                // ArrayIndexOutOfBoundsException, and empty uids are skipped.
                Integer[] indices = (Integer[]) this.target;
                String[] uids = (String[]) this.argument;
                long deleteStartTime = EventBus.getInstance().startTiming();
                int length = indices.length;
                for (int i = 0; i < length; i++) {
                    String uid = uids[indices[i].intValue()];
                    if (!TextUtils.isEmpty(uid)) {
                        // The uid is cut out of the saved list string by plain text replacement,
                        // with removeEmptyUids applied to the stored string and again to the
                        // result.
                        App.putString("saved_free_practice_uids", FreePracticeFragment.removeEmptyUids(FreePracticeFragment.removeEmptyUids(App.getStringPreference("saved_free_practice_uids", "")).replace(uid, "")));
                        // The last saved or loaded pointer is cleared only when it names this uid.
                        if (App.getStringPreference("last_saved_or_loaded_free_practice", "").equals(uid)) {
                            App.removePreference("last_saved_or_loaded_free_practice");
                        }
                        String keyPrefix = uid + "_";
                        App.removePreference("free_practice_" + keyPrefix + "name");
                        App.removePreference("free_practice_" + keyPrefix + "tempo");
                        App.removePreference("free_practice_" + keyPrefix + "loop");
                        App.removePreference("free_practice_" + keyPrefix + "swing_eighths");
                        App.removePreference("free_practice_" + keyPrefix + "multiple_time_signatures");
                        App.removePreference("free_practice_" + keyPrefix + "metronome");
                        App.removePreference("free_practice_" + keyPrefix + "instrument");
                        App.removePreference("free_practice_" + keyPrefix + "metronome_volume");
                        App.removePreference("free_practice_" + keyPrefix + "instrument_volume");
                        App.removePreference("free_practice_" + keyPrefix + "two_voices");
                        App.removePreference("free_practice_" + keyPrefix + "count_off");
                        App.removePreference("free_practice_" + keyPrefix + "abbreviated_count_off");
                        App.removePreference("free_practice_" + keyPrefix + "instrument1");
                        App.removePreference("free_practice_" + keyPrefix + "instrument2");
                        App.removePreference("free_practice_" + keyPrefix + "instrument1_volume");
                        App.removePreference("free_practice_" + keyPrefix + "instrument2_volume");
                        // Bars are stored under staff_S_B keys. Staves are scanned from 0 while
                        // bar 0 of the staff exists, and within a staff bars are removed from 0 up
                        // to the first missing or empty one. Example: bars 0 to 2 on staff 0 and
                        // none on staff 1 remove three keys, and a bar after a gap is left in
                        // place.
                        int staffIndex = 0;
                        while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + keyPrefix + "staff_" + staffIndex + "_" + 0, (String) null))) {
                            int barIndex = 0;
                            while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + keyPrefix + "staff_" + staffIndex + "_" + barIndex, (String) null))) {
                                App.removePreference("free_practice_" + keyPrefix + "staff_" + staffIndex + "_" + barIndex);
                                barIndex++;
                            }
                            staffIndex++;
                        }
                    }
                }
                // The timestamp, the sync request and the message run once per call, after the
                // loop, even when every uid was empty.
                App.putString("free_practice_configurations_lastSave", "" + System.currentTimeMillis());
                SyncTask.getInstance().requestSync(3);
                Toaster.showMessage(R.string.free_practice_configurations_deleted_message);
                EventBus.getInstance().stopTiming(deleteStartTime);
                return;
            case 25:
                FreePracticeFragment freePracticeFragment = (FreePracticeFragment) this.target;
                String uid = (String) this.argument;
                long loadStartTime = EventBus.getInstance().startTiming();
                // The configuration is loaded in this run and passed on in a new action 26 task;
                // the last loaded uid is stored before that task is posted.
                StaffModel loadedConfiguration = FreePracticeFragment.loadPreferences(uid);
                App.putString("last_saved_or_loaded_free_practice", uid);
                App.postToMain(new DispatchTask(26, freePracticeFragment, loadedConfiguration));
                EventBus.getInstance().stopTiming(loadStartTime);
                return;
            case 26:
                FreePracticeFragment fragment = (FreePracticeFragment) this.target;
                // Stores the loaded model first, then starts a background save through a
                // FreePracticeTask using action 13.
                fragment.configuration = (StaffModel) this.argument;
                fragment.savePreferencesInBackground(new FreePracticeTask(fragment, 13));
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
     * Used for each action without its own constructor; bundle and extra stay null.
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
        // The action is taken as given, unlike in the action 29 constructor, which fixes it; extra
        // stays null.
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

    public DispatchTask(FreePracticeFragment fragment, Integer[] indices, String[] uids) {
        // The index array goes in target and the uid array in argument, as action 24 in run()
        // expects.
        this.action = 24;
        this.target = indices;
        this.argument = uids;
    }
}
