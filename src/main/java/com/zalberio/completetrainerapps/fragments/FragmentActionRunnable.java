/*
 * Runs one of three deferred UI actions, chosen by the action code, and casts target to the type
 * that code expects. Action 0 creates a new audio session on a DisplayTestFragment, schedules its
 * five staves in order, registers a DisplayTestCallback and starts playback. Action 1 fills the
 * LoginFragment's avatar image. Any other code dismisses the progress dialog through the fragment
 * held by the thread object, and a target of the wrong type fails with ClassCastException.
 */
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
  /**
   * Selects the branch in run(); only 0 and 1 have their own branches, and every other value takes
   * the dismissal branch.
   */
  public final int action;
  /**
   * Cast in run() to DisplayTestFragment, LoginFragment or
   * LoadAvatarFromUrlAndDismissWaitingScreenThread according to action.
   */
  public final Object target;

  public FragmentActionRunnable(int action, Object target) {
    this.action = action;
    this.target = target;
  }

  @Override
  public void run() {
    switch (action) {
      case 0: {
        DisplayTestFragment f = (DisplayTestFragment) target;
        // A fresh session is created on every run, so the five schedules below all go into this
        // session.
        f.audioSession = f.audioEngine.createSession();

        // Staves are scheduled one after another; when a staff's last bar ends with a tie, the
        // linked value of the next staff's first bar is passed, otherwise 0.
        f.audioEngine.scheduleBars(f.audioSession, false, false, 0, false, f.scoreStaff.getLastBar().isEndingWithATie() ? f.scoreStaff2.getBar(0, 0).getLinkedNoteValuesDuration(false) : 0, f.scoreStaff.getBars());
        f.audioEngine.scheduleBars(f.audioSession, false, false, 0, false, f.scoreStaff2.getLastBar().isEndingWithATie() ? f.scoreStaff3.getBar(0, 0).getLinkedNoteValuesDuration(false) : 0, f.scoreStaff2.getBars());
        f.audioEngine.scheduleBars(f.audioSession, false, false, 0, false, f.scoreStaff3.getLastBar().isEndingWithATie() ? f.scoreStaff4.getBar(0, 0).getLinkedNoteValuesDuration(false) : 0, f.scoreStaff3.getBars());
        f.audioEngine.scheduleBars(f.audioSession, false, false, 0, false, f.scoreStaff4.getLastBar().isEndingWithATie() ? f.scoreStaff5.getBar(0, 0).getLinkedNoteValuesDuration(false) : 0, f.scoreStaff4.getBars());
        // The fifth staff has no next staff, so its last bar's fallout duration is passed instead,
        // and this is the only call with true as the second argument.
        f.audioEngine.scheduleBars(f.audioSession, true, false, 0, false, f.scoreStaff5.getLastBar().getFalloutNoteDuration(), f.scoreStaff5.getBars());
        // The callback is added before startSession, so it is registered when playback begins.
        f.audioEngine.addCallback(new DisplayTestCallback(f));
        f.audioEngine.startSession(f.audioSession);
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
          // Clearing both flags keeps account creation in LoginFragmentClickListener action 2 from
          // encoding any avatar file.
          f.useAutomaticAvatar = false;
          f.usePickedAvatar = false;
          ImageView image = f.rootView
            .findViewById(R.id.avatar_image);
          image.setImageResource(R.drawable.no_avatar);
        }
        break;
      }
      default: { // action 2
        LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread threadObj =
          (LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread) target;
        LoginFragment loginFragment = threadObj.fragment;
        // Dismisses only while the activity exists and is not finishing, and only if the fragment
        // is still active.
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
