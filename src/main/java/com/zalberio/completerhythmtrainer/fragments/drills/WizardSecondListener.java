/*
 * Once the animation it listens to ends, swaps the fragment's second progress view for the second
 * tap input; nothing changes when fragment.X() returns false.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import android.view.View;
import android.view.animation.Animation;

class WizardSecondListener implements Animation.AnimationListener {
  public final RhythmReadingFragment fragment;

  public WizardSecondListener(RhythmReadingFragment fragment) {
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
    fragment.progressView2.setVisibility(View.GONE);
    fragment.tapInput2.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
