package com.zalberio.completetrainerapps.fragments.drills;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the overlay animation ends and the fragment is added, hides the second overlay and shows the second tap
 * input.
 */
class Overlay2AnimationListener implements Animation.AnimationListener
{
	public final RhythmReadingFragment fragment;

	public Overlay2AnimationListener(RhythmReadingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!fragment.isAdded()) {
			return;
		}

		fragment.overlay2.setVisibility(View.GONE);
		fragment.tapButton2.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
