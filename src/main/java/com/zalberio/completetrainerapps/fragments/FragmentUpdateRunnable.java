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
      // Each staff starts where the previous one ends. Example: start 1000 and durations 4000,
      // 3000, 2000, 5000 give offsets 1000, 5000, 8000, 10000, 15000.
      case 0: {
        AudioSession audioSession = (AudioSession) value;
        DisplayTestFragment.OnItemClickListener listener = (DisplayTestFragment.OnItemClickListener) owner;
        long startPos = audioSession.lastStartPosition;
        DisplayTestFragment f = listener.fragment;
        f.staff1.setOffset(startPos);
        long trackDuration = f.staff1.getTotalDuration();
        f.staff2.setOffset(startPos + trackDuration);
        trackDuration += f.staff2.getTotalDuration();
        f.staff3.setOffset(startPos + trackDuration);
        trackDuration += f.staff3.getTotalDuration();
        f.staff4.setOffset(startPos + trackDuration);
        trackDuration += f.staff4.getTotalDuration();
        f.staff5.setOffset(startPos + trackDuration);
        // One latency value is applied to all five tick rows.
        long position = AudioLatency.getLatency(f.audioEngine);
        f.ticks1.updateTicks(f.staff1.position, position);
        f.ticks2.updateTicks(f.staff2.position, position);
        f.ticks3.updateTicks(f.staff3.position, position);
        f.ticks4.updateTicks(f.staff4.position, position);
        f.ticks5.updateTicks(f.staff5.position, position);
        break;
      }
      // Any non-zero action is treated as a name update. value must be a String and owner an
      // OnUserNameEditedThread.
      default: {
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
