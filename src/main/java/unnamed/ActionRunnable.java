/*
 * Runs one deferred action, chosen by the integer kind, on the target it was built with. Instances
 * are posted to handlers, and the toast kind posts a new instance of itself to the main handler.
 * The actions include finishing a login session, showing achievement toasts at least four seconds
 * apart, starting MIDI device tracking, opening a custom program, refreshing fragments, and
 * building and playing a display test score. Most actions read shared state through the
 * App.instance singleton and its current activity, which may be null.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.ArcadeFragment;
import com.zalberio.completetrainerapps.fragments.DisplayTestFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardsFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.CustomDrillFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.OptionsFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramLeaderboardFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.JoinCustomProgramFragment;
import com.zalberio.materialedittext.MaterialEditText;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import kotlin.UninitializedPropertyAccessException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on {@code target}.
 */
public final class ActionRunnable implements Runnable {
    
    /**
     * Picks the branch in run; the same value also fixes which type target is cast to.
     */
    public final int kind;
    /**
     * Its runtime type must match what kind expects, or run throws ClassCastException at the cast.
     */
    public final Object target;

    /**
     * Stores both values without checking that kind and target match, so a mismatch only shows
     * when run executes.
     */
    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
      // Each kind casts target to one fixed type, so a kind must be paired with the matching
      // target. Unlisted kinds do nothing.
      switch ( kind ) {
        // Calls the callback stored on the request object; nothing else happens for this kind.
        case 0: { ((com.zalberio.completetrainerapps.api.ApiCall) target).callback.invoke(); return; }
        case 1: { ((com.zalberio.completetrainerapps.api.ApiRequest) target).callback.invoke(); return; }
        case 2: {
          // Login completion: the session holds the progress and callback state, and the
          // completion holds the refresh flags.
          final com.zalberio.completetrainerapps.api.LoginCompletion c = (com.zalberio.completetrainerapps.api.LoginCompletion) target;
            CRTActivity currentActivity = App.instance.currentActivity;
            UserSession userSession = c.session;
            // Dismiss the progress dialog
            if (userSession.progressShown && currentActivity != null &&
                    !userSession.quiet) {
              currentActivity.dismissProgressDialog();
            }

            // The flags are reset before the callbacks run, so each callback already sees the
            // session as completed and not quiet.
            userSession.progressShown = false;
            userSession.completed = true;

            userSession.quiet = false;
            // Execute callbacks
            ArrayList callbacks = userSession.callbacks;
            if (callbacks != null) {
              // The size is read once before the loop; each callback's exception is swallowed, so
              // one failing callback does not stop the rest.
              int size = callbacks.size();
              for (int i = 0; i < size; i++) {
                SessionCallback callback = (SessionCallback) callbacks.get(i);
                try {
                  callback.onSuccess();
                } catch (Exception ignored) {
                }
              }
            }
            // The same list is read again and cleared, so these callbacks run once per completion;
            // a null list is skipped.
            ArrayList pendingCallbacks = userSession.callbacks;
            if (pendingCallbacks != null) {
              pendingCallbacks.clear();
            }
            // The false argument can give a null manager, in which case selection validation is
            // skipped.
            CustomProgramManager customProgramManager = App.instance.getAuxState(false);
            if (customProgramManager != null) {
              customProgramManager.validateSelection();
            }
            // Codes 6 and 7 go to the activity's fragments only when their flag is set and an
            // activity exists.
            if (c.refreshLeaderboards) {
              String tag = Constants.LOG_TAG;
              if (currentActivity != null) {
                currentActivity.notifyFragments(6);
              }
            }
            if (c.refreshAggregatedLeaderboard) {
              String tag = Constants.LOG_TAG;
              if (currentActivity != null) {
                currentActivity.notifyFragments(7);
              }
            }

            return;
        }

        // The library kinds 3, 4, 7, 9, 11-15, 20, 22-25 and the default one are in
        // ActionRunnable.lib.java.
        case 5: {
          final ToastQueue toastQueue = (ToastQueue) target;
          // Pending achievement ids, shown in order from the head of the list.
          ArrayList achievementsToShow = (ArrayList) toastQueue.pending;
          // An empty queue stops the chain, since no new instance is posted.
          if (achievementsToShow.isEmpty()) return;

          long timeNow = System.currentTimeMillis();
          // Toasts are at least 4000 ms apart; for example, last shown at 10000 and now 12500
          // gives 14000, so the else branch posts again with a 1500 ms delay.
          long nextAchievementTime = toastQueue.lastShownTime + 4000L;
          if (timeNow >= nextAchievementTime) {
            CRTActivity currentActivity = App.instance.currentActivity;
            // It returns without removing the id or posting again, so the id stays pending until
            // something runs this kind again.
            if (currentActivity == null || currentActivity.isFinishing()) {
              // There is no activity, we can't show the toast
              return;
            }
            // The id is removed and the time recorded only once a toast will actually be built.
            String achievementId = (String) achievementsToShow.remove(0);
            toastQueue.lastShownTime = timeNow;

            ViewGroup container = (ViewGroup) currentActivity.findViewById(R.id.achievement_unlock_toast_container);
            ViewGroup toast = (ViewGroup) currentActivity.getLayoutInflater().inflate(R.layout.achievement_unlock_toast, container, false);

            int toastMaxWidth = currentActivity.getResources().getDimensionPixelSize(R.dimen.achievement_unlock_toast_maxWidth);
            int toastTotalWidth = currentActivity.getResources().getDimensionPixelSize(R.dimen.achievement_unlock_toast_marginHorizontal) * 2 + toastMaxWidth;
            // The width is capped at the max only when the screen is wider than the max plus both
            // margins; with max 400 and margin 16 px, the screen must exceed 432 px.
            if (currentActivity.contextHelper.getScreenWidth() > toastTotalWidth) {
              toast.getLayoutParams().width = toastMaxWidth;
              toast.setLayoutParams(toast.getLayoutParams());
            }

            RequestBuilder achievements = RequestBuilder.getInstance();
            // The id is mapped to an icon name by its position in the parallel ids and iconNames
            // arrays.
            int index = ArrayUtils.indexOf((String[]) achievements.ids, achievementId);
            String i = index == -1 ? "" : ((String[]) achievements.iconNames)[index];
            int titleResource = RequestBuilder.getTitleResId(i);

            TextView achievementTitle = ((TextView) toast.findViewById(R.id.achievement_title));
            // If setting the title fails, both ids are logged and the error reported, and the
            // toast is still shown.
            try {
              achievementTitle.setText(titleResource);
            } catch (Exception e) {
              ErrorReporter.log("Achievement id: " + achievementId);
              ErrorReporter.log("Achievement internal id: " + i);
              ErrorReporter.report(e);
            }

            ImageView achievementImage = ((ImageView) toast.findViewById(R.id.achievement_image));
            // The asset file name is the icon name with ".png" appended.
            ImageLoader.loadAsset(i + ".png", achievementImage);

            container.addView(toast);
            // The toast starts transparent and 32 dp higher, then slides down and fades in over
            // 500 ms; ToastEndAction gets the queue and the toast view.
            toast.setAlpha(0);
            toast.setTranslationY(currentActivity.contextHelper.dpToPx(-32));
            toast.animate().alpha(1).translationY(0).setDuration(500).withEndAction(new ToastEndAction(toastQueue, toast, 0)).start();
          } else {
            // Too early: this kind is posted again with exactly the remaining wait.
            App.instance.getMainHandler().postDelayed(new ActionRunnable(5, toastQueue),
                    nextAchievementTime - timeNow);
          }

          return;
        }

        case 6: {
          MidiDeviceTracker tracker = (MidiDeviceTracker) target;
            Object lock = tracker.lock;
            // A null lock means there is nothing to track, so the action does nothing.
            if (lock == null) return;
            synchronized (lock) {
              // The device list is created lazily under the lock, so any other code that syncs on
              // the same lock sees either null or the new list.
              if (tracker.devices == null) tracker.devices = new ArrayList<>();
            }
            MidiManager midiManager = tracker.midiManager;
            if (midiManager == null) return;

            // Devices already connected are added before the callback is registered.
            MidiDeviceInfo[] devices = midiManager.getDevices();

            String tag = Constants.LOG_TAG;
            for (MidiDeviceInfo device : devices) {
              tracker.addDevice(device);
            }

            // The callback is stored on the tracker before registration, and its events are
            // delivered on the main looper.
            MidiDeviceCallback deviceCallback = tracker.deviceCallback = new MidiDeviceCallback(tracker);
            // The manager field is read again rather than reusing the earlier local.
            MidiManager currentMidiManager = tracker.midiManager;
            if (currentMidiManager != null) {
              currentMidiManager.registerDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
            }

            return;
        }

        case 8: {
          TaskDispatcher taskDispatcher = ((TaskDispatcher) target);
          // The dispatcher carries the activity and the custom program id.
          CRTActivity activity = (CRTActivity) taskDispatcher.target;
          String programId = (String) taskDispatcher.payload;
          int state = CRTActivity.DEFAULT_VALUE;
          // A finishing activity is left alone: no dialog dismissal and no navigation.
          if (activity.isFinishing()) {
            return;
          }
          activity.dismissProgressDialog();
          activity.openCustomProgram(programId);
          return;
        }

        // Sets the helper overlay id for the arcade score on the fragment's activity.
        case 10: { ((ArcadeFragment) target).activity.setHelperIds("overlay_helper_arcade_score"); return; }
        case 16: {
          final OptionsFragment f = (OptionsFragment) target;
          // For a custom program drill, or a saved quick drill being edited, the custom-drill
          // screens are popped. Otherwise a new drill is launched with the options written into it.
          if (f.inProgram || f.customDrillUid != null) {
            // Pops back through the custom-drill screens of this fragment instead of starting a
            // new drill.
            NavigationManager.getInstance().popCustomDrills(f.fragmentId);
          } else {
            // Starts a drill from the serialized custom drill; the other arguments are fixed
            // defaults.
            AppHelper.launchDrill(0, f.fragmentId, 0, null, null, null,
                    null, f.customDrill.serialize(), false);
          }
          return;
        }

        case 17: {
          ((CustomDrillFragment) target).onDrillStarted() ;
          return;
        }

        case 18: {
          ((ProgramCallback) target).fragment.reload();
          return;
        }

        case 19: {
          final CustomProgramLeaderboardFragment cpl = (CustomProgramLeaderboardFragment) target ;
          // The refreshing flag is reset before refresh is called.
          cpl.refreshing = false;
          cpl.refresh();
          return;
        }

        case 21: {
          final DisplayTestFragment d = (DisplayTestFragment) target;
          // The renderer is sized to the staff view before any bar is added.
          d.staffRenderer.onSizeChanged(d.staffView.getWidth(), d.staffView.getHeight());

          // The whole note is tied into the next bar, which begins with the matching tie.
          Bar bar = new Bar(TimeSignature.FOUR_FOUR, 80, true);
          bar.add(NoteValue.WHOLE_NOTE);
          bar.add(Tie.TIE);
          d.scoreStaff.addBar(bar);

          bar = new Bar(TimeSignature.FOUR_FOUR, 80, false);
          bar.add(Tie.TIE);
          bar.add(NoteValue.HALF_NOTE);
          bar.add(Tie.TIE);
          NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
          d.scoreStaff.addBar(bar);

          // The first 3/4 bar goes to the second staff, so its time signature becomes the override
          // of the first staff.
          bar = new Bar(TimeSignature.THREE_FOUR, 80, true);
          bar.add(NoteValue.DOTTED_HALF_NOTE);
          d.scoreStaff2.addBar(bar);
          // Each timeline ends with the first time signature of the following timeline.
          d.scoreStaff.timeSignatureOverride = bar.getTimeSignature();

          // Mixed-meter bars get a helper built from two note values before their notes are added.
          bar = new Bar(TimeSignature.SIX_EIGHT, 53.333332F, true);
          bar.setMixedMeterHelper(new MixedMeterHelper(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE));
          bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
          bar.add(NoteValue.EIGHTH_NOTE);
          bar.add(NoteValue.EIGHTH_NOTE);
          bar.add(NoteValue.SIXTEENTH_NOTE);
          bar.add(NoteValue.THIRTY_SECOND_NOTE);
          bar.add(NoteValue.THIRTY_SECOND_NOTE);
          NumberFormatter.addThree(bar, NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                  NoteValue.EIGHTH_NOTE);
          d.scoreStaff2.addBar(bar);

          // These bars use custom TimeSignature values instead of the predefined constants.
          bar = new Bar(new TimeSignature(5, 8, 2, 8, 3, 8), 160, true);
          NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                  NoteValue.EIGHTH_NOTE);
          bar.add(NoteValue.EIGHTH_NOTE);
          d.scoreStaff3.addBar(bar);
          d.scoreStaff2.timeSignatureOverride = bar.getTimeSignature();

          bar = new Bar(new TimeSignature(12, 16, 3, 16, 3, 16, 3, 16, 3, 16), 106.666664F, true);
          bar.add(NoteValue.DOTTED_QUARTER_NOTE);
          bar.add(NoteValue.DOTTED_QUARTER_NOTE);
          bar.add(Tie.TIE);
          d.scoreStaff3.addBar(bar);

          bar = new Bar(TimeSignature.TWO_FOUR, 80, true);
          bar.add(Tie.TIE);
          bar.add(NoteValue.QUARTER_NOTE);
          bar.add(NoteValue.QUARTER_REST);
          d.scoreStaff4.addBar(bar);
          // Same chaining rule: the third staff ends with the first signature of the fourth.
          d.scoreStaff3.timeSignatureOverride = bar.getTimeSignature();

          bar = new Bar(TimeSignature.NINE_EIGHT, 80, true);
          bar.setMixedMeterHelper(new MixedMeterHelper(NoteValue.QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE));
          bar.add(NoteValue.DOTTED_QUARTER_NOTE);
          bar.add(NoteValue.EIGHTH_NOTE);
          NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, Tie.TIE, NoteValue.EIGHTH_NOTE);
          NumberFormatter.addFour(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, Tie.TIE,
                  NoteValue.SIXTEENTH_NOTE);
          bar.add(NoteValue.SIXTEENTH_NOTE);
          d.scoreStaff4.addBar(bar);

          bar = new Bar(TimeSignature.FOUR_FOUR, 80, true);
          // A quarter-note tuplet built with the numbers 5 and 4 opens the fifth staff's first
          // bar.
          bar.add(new Tuplet(NoteValue.QUARTER_NOTE, 5, 4, true));
          NumberFormatter.addFour(bar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                  NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE);
          bar.add(NoteValue.QUARTER_NOTE);
          d.scoreStaff5.addBar(bar);
          // The fifth staff's first bar sets the fourth staff's override.
          d.scoreStaff4.timeSignatureOverride = bar.getTimeSignature();

          bar = new Bar(TimeSignature.TWO_FOUR, 80, true);
          bar.add(NoteValue.EIGHTH_NOTE);
          NumberFormatter.addFourWithTuplet(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                  NoteValue.EIGHTH_NOTE, Tuplet.EIGHTH_NOTE_TRIPLET);
          bar.add(NoteValue.EIGHTH_NOTE);
          d.scoreStaff5.addBar(bar);
          BarTimeline timeline = d.scoreStaff5;
          // The last staff has no following timeline, so it gets the ending flags instead of an
          // override.
          timeline.endsTied = true;
          timeline.hasFalloutNote = true;
          // Caches are rebuilt only after all bars and overrides are set, and before the staves
          // are rendered.
          d.scoreStaff.rebuildCaches();
          d.scoreStaff2.rebuildCaches();
          d.scoreStaff3.rebuildCaches();
          d.scoreStaff4.rebuildCaches();
          d.scoreStaff5.rebuildCaches();
          d.renderStaves();

          // The five staves play one after another in one session of the app's engine (each
          // scheduling moves the session's next time on); the callback lines the cursors up
          // once the session starts.
          d.audioEngine = App.instance.rebuildAudioStream(false);
          // The audio stream is rebuilt and one session is created for the whole test.
          d.audioSession = d.audioEngine.createSession();
          // The bars are scheduled in staff order, one through five, with the same arguments each
          // time.
          d.audioEngine.scheduleBars(d.audioSession, false, false, 0, false, 0L, d.scoreStaff.bars);
          d.audioEngine.scheduleBars(d.audioSession, false, false, 0, false, 0L, d.scoreStaff2.bars);
          d.audioEngine.scheduleBars(d.audioSession, false, false, 0, false, 0L, d.scoreStaff3.bars);
          d.audioEngine.scheduleBars(d.audioSession, false, false, 0, false, 0L, d.scoreStaff4.bars);
          d.audioEngine.scheduleBars(d.audioSession, false, false, 0, false, 0L, d.scoreStaff5.bars);
          // The callback is added before the session starts, so it is in place when playback
          // begins.
          d.audioEngine.addCallback(new com.zalberio.completetrainerapps.fragments.DisplayTestCallback(d));
          d.audioEngine.startSession(d.audioSession);
          return;
        }

        // Puts the stored code into the code field, then joins.
        case 26: { JoinCustomProgramFragment j = (JoinCustomProgramFragment) target; MaterialEditText mEt = j.rootView.findViewById(R.id.code); mEt.setText(j.code); j.join(); return; }
        // Turns the reload button back on.
        case 27: { final LeaderboardFragment f = (LeaderboardFragment) target; f.reloadButton.setEnabled(true); return; }
        // Calls the leaderboards fragment's reload.
        case 28: { ((LeaderboardsFragment) target).reload(); return; }
      }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable is rethrown as is, and a checked exception
        // escapes without being declared.
        throw (T) thrown;
    }
}
