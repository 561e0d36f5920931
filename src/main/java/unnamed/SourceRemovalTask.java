package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

/**
 * A task chosen by kind. Kind 1 (AudioEngine.renderAudio): an event of the session has ended, so
 * its source is dropped from the session's sources unless a later event still uses it. Kind 7
 * (FreePracticeFragment.savePreferencesInBackground): saves the working free practice
 * configuration, releases the lock and runs the follow-up task. Kind 2 (avatar picker): shows the
 * saved avatar and runs the delayed action.
 */
public final class SourceRemovalTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final Object extra;
    public final Object action;
    public final int kind;

    public SourceRemovalTask(Object target, Object argument, Object extra, int kind) {
        this.target = target;
        this.argument = argument;
        this.extra = extra;
        this.action = null;
        this.kind = kind;
    }

    public SourceRemovalTask(Activity activity, String path, ImageView imageView, Runnable delayedAction) {
        this.target = activity;
        this.argument = path;
        this.extra = imageView;
        this.action = delayedAction;
        this.kind = 2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                AudioSource source = (AudioSource) argument;
                AudioSession session = (AudioSession) extra;
                // The source stays while any event not yet finished uses it. Events up to a
                // track's cursor are over.
                for (Object trackObject : session.tracks) {
                    SessionTrack track = (SessionTrack) trackObject;
                    for (int i = track.cursor + 1; i < track.events.size(); i++) {
                        PlaybackEvent event = (PlaybackEvent) track.events.get(i);
                        if (event.source == source && event.startTime + source.numberOfSamplesLoaded > session.frame) {
                            return;
                        }
                    }
                }
                session.sources.remove(source);
                return;
            }
            case 7: {
                // The working configuration is saved under the empty uid.
                FreePracticeFragment.savePreferences("", (StaffModel) argument);
                App.putBoolean2("free_practice_lock", false);
                if (extra != null) {
                    App.postToMain((Runnable) extra);
                }
                return;
            }
            default: {
                Activity activity = (Activity) target;
                if (activity.isFinishing()) {
                    return;
                }
                if (extra != null) {
                    ((ImageView) extra).setImageBitmap(BitmapFactory.decodeFile((String) argument));
                }
                if (action != null) {
                    ((Runnable) action).run();
                }
            }
        }
    }
}
