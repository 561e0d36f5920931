/*
 * Finishes the staff reveal for RhythmImitationFragment once its animator ends. It shows the real
 * staff and runs a 450 ms circular stroke over the tap input's spot. When the stroke is done, it
 * swaps the stroke for the tap input and posts a RevealDelayTask 400 ms later. Each step first
 * checks that the fragment is still attached.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import android.animation.Animator;
import android.view.animation.Animation;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.R;

import themes.ThemeUtils;
import views.CircleProgressView;

// Ends the staff reveal, then animates a stroke around the tap input
// before showing the tap input itself
class RhythmImitationFragment$1 implements Animator.AnimatorListener {
	/**
	 * Fragment whose public fields this listener reads and changes directly.
	 */
	public final RhythmImitationFragment fragment;
	public RhythmImitationFragment$1(final RhythmImitationFragment drillFragment) {
		this.fragment = drillFragment;
	}

	@Override
	public void onAnimationCancel(final Animator animator) {
	}

	@Override
	public void onAnimationEnd(final Animator animator) {
		if (this.fragment.isAdded()) {
			// resetRevealAnimation sets revealStatus to 99, so a reveal reset before this animator
			// ends leaves the views as that method arranged them.
			if (this.fragment.revealStatus != 99) {
				this.fragment.staffRevealAnimationView.setVisibility(8);
				this.fragment.staff.revealed = true;
				this.fragment.staffPainter.setStaff(this.fragment.staff, this.fragment.staffView);
				// A new stroke view is built on each reveal, using the drill stroke-width
				// dimension and the themed stroke color. It copies the tap input's layout params
				// so it sits exactly over the button.
				this.fragment.tapInputProgressView = new CircleProgressView(this.fragment.activity, this.fragment.getResources().getDimensionPixelSize(R.dimen.drill_tapInput_strokeWidth), ThemeUtils.getAttrColor(this.fragment.activity, R.attr.App_DrillTapInputStrokeColor), -90, 360, true);
				this.fragment.tapInputProgressView.setLayoutParams(this.fragment.tapInput.getLayoutParams());
				this.fragment.baseLayout.addView(this.fragment.tapInputProgressView);
				Animation animation = this.fragment.tapInputProgressView.new RevealAnimation(450);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(final Animation animation) {
						// Checked again because the 450 ms stroke animation can outlive the
						// fragment's attachment.
						if (fragment.isAdded()) {
							fragment.tapInputProgressView.setVisibility(8);
							fragment.tapInput.setVisibility(0);
							App.instance.getHandler().postDelayed(new RevealDelayTask(this), 400L);
						}
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {
					}

					@Override
					public void onAnimationStart(final Animation animation) {
					}
				});
				this.fragment.tapInputProgressView.startAnimation(animation);
			}
		}
	}

	@Override
	public void onAnimationRepeat(final Animator animator) {
	}

	@Override
	public void onAnimationStart(final Animator animator) {
	}
}
