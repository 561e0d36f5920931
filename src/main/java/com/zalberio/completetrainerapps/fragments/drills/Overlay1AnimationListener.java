package com.zalberio.completetrainerapps.fragments.drills;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the overlay animation ends and the fragment is added, hides the first overlay and shows the first tap
 * input.
 */
class Overlay1AnimationListener implements Animation.AnimationListener
{
	public final RhythmReadingFragment fragment;

	public Overlay1AnimationListener(RhythmReadingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!fragment.isAdded()) {
			return;
		}

		fragment.overlay1.setVisibility(View.GONE);
		fragment.tapButton1.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
