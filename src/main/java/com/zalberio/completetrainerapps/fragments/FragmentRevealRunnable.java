/*
 * Reveals a BaseFragment's content view by preparing it and fading it from its current alpha to 1
 * over 50 ms. isActive is checked before and after prepareReveal, so a fragment that became
 * inactive is left unrevealed.
 */
package com.zalberio.completetrainerapps.fragments;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;

/**
 * Prepares a fragment's content view and fades it in.
 */
public final class FragmentRevealRunnable implements Runnable {
  public final BaseFragment fragment;
  public final int backgroundMode;

  public FragmentRevealRunnable(BaseFragment fragment, int backgroundMode) {
    this.fragment = fragment;
    this.backgroundMode = backgroundMode;
  }

  @Override
  public void run() {
    BaseFragment f = fragment;
    if (!f.isActive()) return;

    f.prepareReveal();

    // A positive backgroundMode makes the parent's background transparent and redraws it; zero or
    // a negative value leaves it untouched.
    if (backgroundMode > 0) {
      ((ViewGroup) f.contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
      ((ViewGroup) f.contentView.getParent()).invalidate();
    }

    if (!f.isActive()) return;

    f.revealed = true;
    // Delay example for the fade below: created at uptime 1000 and run at 1150 gives 200 - 1150 +
    // 1000 = 50 ms; run at 1300 gives max(0, -100) = 0.
    f.onRevealed();

    // Start the fade-in no earlier than 200ms after the fragment was created
    f.contentView
      .animate().alpha(1f).setDuration(50)
      .setStartDelay(
        Math.max(
          0,
          200 - SystemClock.uptimeMillis() + f.createdAtMillis
        )
      )
      .setListener(new RevealAnimatorListener(f))
      .start();
  }
}
