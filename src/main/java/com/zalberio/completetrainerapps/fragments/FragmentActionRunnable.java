package com.zalberio.completetrainerapps.fragments;

import android.widget.ImageView;

import com.zalberio.completerhythmtrainer.R;

import unnamed.ImageLoader;
import unnamed.UserSession;

/**
 * Runnable posted by several fragments.
 *
 * action:
 * 0 — DisplayTestFragment: queue the five staves and start playback
 * 1 — LoginFragment: show the automatic avatar or the default image
 * 2 — LoadAvatarFromUrlAndDismissWaitingScreenThread: dismiss the waiting screen
 */
public final class FragmentActionRunnable implements Runnable {
  public final int action;
  public final Object target;

  public FragmentActionRunnable(int action, Object target) {
    this.action = action;
    this.target = target;
  }

  @Override
  public void run() {
    switch (action) {
      // Queues the five staves as one session. A staff whose last bar ends with a tie carries the
      // linked duration of the next staff's first note; otherwise it carries 0.
      case 0: {
        DisplayTestFragment f = (DisplayTestFragment) target;
        f.audioSession = f.audioEngine.createSession();

        f.audioEngine.addNoteSegment(f.audioSession, false, false, 0, false, f.staff1.getLastBar().isEndingWithATie() ? f.staff2.getNote(0, 0).getLinkedNoteValuesDuration(false) : 0, f.staff1.ratio);
        f.audioEngine.addNoteSegment(f.audioSession, false, false, 0, false, f.staff2.getLastBar().isEndingWithATie() ? f.staff3.getNote(0, 0).getLinkedNoteValuesDuration(false) : 0, f.staff2.ratio);
        f.audioEngine.addNoteSegment(f.audioSession, false, false, 0, false, f.staff3.getLastBar().isEndingWithATie() ? f.staff4.getNote(0, 0).getLinkedNoteValuesDuration(false) : 0, f.staff3.ratio);
        f.audioEngine.addNoteSegment(f.audioSession, false, false, 0, false, f.staff4.getLastBar().isEndingWithATie() ? f.staff5.getNote(0, 0).getLinkedNoteValuesDuration(false) : 0, f.staff4.ratio);
        // Only the fifth segment gets the true flag and the last bar's fallout duration.
        f.audioEngine.addNoteSegment(f.audioSession, true, false, 0, false, f.staff5.getLastBar().getFalloutNoteDuration(), f.staff5.ratio);
        // The listener is set before playback starts so this session's completion reaches it.
        f.audioEngine.setCompletionListener(new DisplayTestFragment.OnItemClickListener(f));
        f.audioEngine.playSession(f.audioSession);
        break;
      }
      case 1: {
        LoginFragment f = (LoginFragment) target;
        if (f.hasAvatar) {
          String imageUri = "file://".concat(
            UserSession.getAvatarDirectory().concat("automatic_avatar")
          );
          ImageView image = f.rootView
            .findViewById(R.id.avatar_image);
          ImageLoader.load(
            imageUri,
            image,
            true,
            new LoginFragment.AvatarLoadingListener(f)
          );
        } else {
          // With both flags cleared, the account request in LoginFragmentClickListener sends no
          // avatarData.
          f.useAutomaticAvatar = false;
          f.usePickedAvatar = false;
          ImageView image = f.rootView
            .findViewById(R.id.avatar_image);
          image.setImageResource(R.drawable.no_avatar);
        }
        break;
      }
      // Every action other than 0 and 1 lands here.
      default: { // action 2
        LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread threadObj =
          (LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread) target;
        LoginFragment loginFragment = threadObj.fragment;
        // The dialog is dismissed only while the activity exists and is not finishing, and the
        // fragment is active.
        if (
          loginFragment.activity != null &&
          !loginFragment.activity.isFinishing()
        ) {
          if (loginFragment.isActive()) {
            loginFragment.activity.dismissProgressDialog();
          }
        }
        break;
      }
    }
  }
}
