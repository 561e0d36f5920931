/*
 * Applies one of two UI updates, picked by action. Action 0 takes the started AudioSession and the
 * DisplayTestCallback that owns it, places each of the five staves right after the one before,
 * counting from the session start, then moves every staff view's cursor using the engine latency.
 * Any other code writes a new user name into MyAccountFragment's field and refreshes its account
 * views.
 */
package com.zalberio.completetrainerapps.fragments;

import unnamed.AudioLatency;
import unnamed.AudioSession;

/**
 * Runnable carrying an owner and a value.
 *
 * action:
 *   0 — DisplayTestFragment: realign the staves and ticks with the audio session
 *   other — MyAccountFragment: show the edited user name
 */
public final class FragmentUpdateRunnable implements Runnable {
  public final int action;
  public final Object owner;
  public final Object value;

  public FragmentUpdateRunnable(int action, Object owner, Object value) {
    this.action = action;
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run() {
    switch (action) {
      case 0: {
        AudioSession audioSession = (AudioSession) value;
        DisplayTestCallback listener = (DisplayTestCallback) owner;
        // Offsets accumulate: with startTime 1000 and staff durations 400, 300, 500 and 200,
        // staves 1 to 5 start at 1000, 1400, 1700, 2200 and 2400.
        long startPos = audioSession.startTime;
        DisplayTestFragment f = listener.fragment;
        f.scoreStaff.shiftTimecodes(startPos);
        // trackDuration always holds the summed durations of the staves already shifted, so each
        // next staff starts where the previous ones end.
        long trackDuration = f.scoreStaff.getDuration();
        f.scoreStaff2.shiftTimecodes(startPos + trackDuration);
        trackDuration += f.scoreStaff2.getDuration();
        f.scoreStaff3.shiftTimecodes(startPos + trackDuration);
        trackDuration += f.scoreStaff3.getDuration();
        f.scoreStaff4.shiftTimecodes(startPos + trackDuration);
        trackDuration += f.scoreStaff4.getDuration();
        f.scoreStaff5.shiftTimecodes(startPos + trackDuration);
        // One latency value is applied to all five cursors.
        long position = AudioLatency.getLatency(f.audioEngine);
        f.staffView.updateCursor(f.scoreStaff.beats, position);
        f.staffView2.updateCursor(f.scoreStaff2.beats, position);
        f.staffView3.updateCursor(f.scoreStaff3.beats, position);
        f.staffView4.updateCursor(f.scoreStaff4.beats, position);
        f.staffView5.updateCursor(f.scoreStaff5.beats, position);
        break;
      }
      default: {
        // value and owner are cast here, so a non-String value or another owner type throws
        // ClassCastException.
        String newName = (String) value;
        MyAccountFragment.OnUserNameEditedThread thread = (MyAccountFragment.OnUserNameEditedThread) owner;
        MyAccountFragment f = thread.fragment;
        f.userNameField.setText(newName);
        f.refreshAccountViews();
        break;
      }
    }
  }
}
