/*
 * Once the animation it listens to ends, swaps the fragment's first progress view for the first
 * tap input; nothing changes when fragment.X() returns false.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import android.view.View;
import android.view.animation.Animation;

class WizardFirstListener implements Animation.AnimationListener {
  public final RhythmReadingFragment fragment;

  public WizardFirstListener(RhythmReadingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    if (!fragment.X()) {
      return;
    }
    fragment.progressView1.setVisibility(View.GONE);
    fragment.tapInput1.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
