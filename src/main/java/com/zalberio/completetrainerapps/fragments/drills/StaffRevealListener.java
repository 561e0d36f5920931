/*
 * Reacts to the end of the staff reveal animation in the imitation drill: it hides the reveal
 * view, marks the staff visible and renders it, then adds a stroke overlay over the tap input and
 * runs a 450 ms sweep on it. When the sweep ends the overlay is hidden, the tap input shown, and a
 * DrillUiRunnable posted 400 ms later. It works directly on the fragment's fields and does nothing
 * once the fragment is detached.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import unnamed.ConstraintSetHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import unnamed.OverlayView;
import unnamed.ResourceUtils;
import unnamed.SweepAnimation;

class StaffRevealListener
        implements Animator.AnimatorListener {
    public final RhythmImitationFragment fragment;

    public StaffRevealListener(final RhythmImitationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // State 99 means showTapInputImmediately already displayed the input, so the reveal steps
        // are skipped.
        if (!fragment.isAdded() || fragment.tapInputState == 99) {
            return;
        }

        fragment.staffRevealAnimationView.setVisibility(View.GONE);
        fragment.staff.visible = true;
        fragment.staffDrawer.renderToView(fragment.staff, fragment.staffView);

        // Draw a stroke animation over the tap input button to prompt the user to respond
        fragment.tapInputStrokeView = new OverlayView(fragment.activity,
                fragment.getResources().getDimensionPixelSize(R.dimen.drill_tapInput_strokeWidth),
                ResourceUtils.getAttrColor(R.attr.App_DrillTapInputStrokeColor, fragment.activity), 360);
        // The overlay copies the tap input's layout params, then its sides 1 to 4 are connected to
        // the same sides of the tap input so it covers the button exactly.
        fragment.tapInputStrokeView.setLayoutParams(new ConstraintLayout.LayoutParams(fragment.tapInput.getLayoutParams()));
        fragment.tapInputStrokeView.setId(View.generateViewId());
        fragment.mainContentLayout.addView(fragment.tapInputStrokeView);

        ConstraintSetHelper constraintSet = new ConstraintSetHelper();
        constraintSet.clone(fragment.mainContentLayout);
        constraintSet.connect(fragment.tapInputStrokeView.getId(), 1, fragment.tapInput.getId(), 1);
        constraintSet.connect(fragment.tapInputStrokeView.getId(), 2, fragment.tapInput.getId(), 2);
        constraintSet.connect(fragment.tapInputStrokeView.getId(), 3, fragment.tapInput.getId(), 3);
        constraintSet.connect(fragment.tapInputStrokeView.getId(), 4, fragment.tapInput.getId(), 4);
        constraintSet.applyTo(fragment.mainContentLayout);

        SweepAnimation swipeAnimation = new SweepAnimation(fragment.tapInputStrokeView, 450);
        swipeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // The sweep can end after the fragment has been detached.
                if (!fragment.isAdded()) {
                    return;
                }

                fragment.tapInputStrokeView.setVisibility(View.GONE);
                fragment.tapInput.setVisibility(View.VISIBLE);

                App.instance.getMainHandler().postDelayed(new DrillUiRunnable(1, StaffRevealListener.this), 400L);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        fragment.tapInputStrokeView.startAnimation(swipeAnimation);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
