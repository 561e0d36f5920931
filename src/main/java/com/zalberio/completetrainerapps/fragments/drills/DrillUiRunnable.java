/*
 * Runs UI and storage steps for the rhythm drill screens, choosing the step by an integer case. It
 * has two constructors. One takes a DrillFragment, sets drill, and sends run to runDrillStep. The
 * other keeps any object as target, and run casts it to the type its case expects:
 * RhythmImitationFragment, StaffRevealListener or RhythmReadingFragment. A case given the wrong
 * target type throws ClassCastException. Every case except the staff layout checks isAdded before
 * touching views, so a runnable that runs after its fragment has detached does nothing.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import unnamed.BarTimeline;
import unnamed.ConstraintSetHelper;
import unnamed.OverlayView;
import unnamed.ResourceUtils;
import unnamed.StaffRenderer;
import androidx.constraintlayout.widget.ConstraintLayout;
import unnamed.NavigationManager;
import unnamed.SweepAnimation;
import unnamed.ValueUtils;

public final class DrillUiRunnable implements Runnable {
    /**
     * Selects the branch in run or runDrillStep; with the drill constructor it holds the drill
     * step number.
     */
    public final int caseIndex;
    /**
     * Cast in run to whatever type the chosen case needs; nothing checks the type beforehand.
     */
    public final Object target;
    /**
     * Set by the second constructor: a step of the drill itself, run by runDrillStep instead of
     * the switch below.
     */
    public final DrillFragment drill;

    public DrillUiRunnable(int caseIndex, Object enclosingInstance) {
        this.caseIndex = caseIndex;
        this.target = enclosingInstance;
        // Leaving drill null makes run dispatch through its own switch on target.
        this.drill = null;
    }

    public DrillUiRunnable(DrillFragment drill, int step) {
        this.caseIndex = step;
        this.target = drill;
        // Both fields point at the drill, and the non-null drill routes run to runDrillStep.
        this.drill = drill;
    }

    /**
     * Steps of a DrillFragment:
     *   0 — (background) a saved custom drill got a better score: it is stored with the drill
     *   2 — (after the resume layout) the unsaved marker follows the title again
     *   3 — (background) the unsaved custom drill is saved; the screen then behaves as if
     *       opened from its card: no marker, no save item, and back leads to the drill list
     */
    public final void runDrillStep() {
        final DrillFragment f = drill;
        switch (caseIndex) {
            case 0:
                // The score goes into customDrill before the save call, so the stored copy under
                // customDrillUid carries it.
                f.customDrill.putInt("score", f.drillStats.score);
                ValueUtils.saveCustomDrill(f.customDrillUid, f.customDrill);
                return;
            case 2:
                f.updateUnsavedIndicator();
                return;
            default:
                // Every step other than 0 and 2 takes this path. The uid returned here is what
                // step 0 later saves over.
                f.customDrillUid = ValueUtils.addCustomDrill(f.customDrill);
                f.isSavedCustomDrill = true;
                // The menu and view updates are posted to the main thread because this step runs
                // in the background.
                App.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached by the time the post runs, and its
                        // views and activity must not be touched then.
                        if (!f.isAdded()) {
                            return;
                        }
                        // Rebuilds the options menu, which now sees isSavedCustomDrill set.
                        f.activity.invalidateOptionsMenu();
                        f.updateUnsavedIndicator();
                        NavigationManager.getInstance().removeCustomDrillEntries(f.fragmentId);
                    }
                });
                return;
        }
    }

    @Override
    public final void run() {
        // Drill-step runnables never reach the switch below.
        if (drill != null) {
            runDrillStep();
            return;
        }
        switch (caseIndex) {

        case 0: {
            // Lay out and render the staff once the view has been measured
            RhythmImitationFragment fragment = (RhythmImitationFragment) target;
            // Before measurement the width is 0, so no renderer is built and this case returns
            // without doing anything.
            if (fragment.staffView.getWidthMinusPadding() > 0) {
                fragment.staffDrawer = new StaffRenderer(
                        fragment.activity, fragment.progressState, false);
                fragment.staffDrawer.onSizeChanged(
                        fragment.staffView.getWidthMinusPadding(),
                        fragment.staffView.getHeightMinusPadding());
                // An existing staff is kept so the new renderer draws the same timeline. Otherwise
                // an empty one is made with visible and plain false.
                if (fragment.staff == null) {
                    fragment.staff = new BarTimeline(false);
                    fragment.staff.visible = false;
                    fragment.staff.plain = false;
                }
                fragment.staffDrawer.renderToView(fragment.staff, fragment.staffView);
                if (fragment.isNewSession) {
                    // On a new session, the staff is revealed with a sliding animation.
                    fragment.tapInputState = 1;

                    ViewPropertyAnimator animator = fragment.staffRevealAnimationView.animate();
                    // Moves the reveal view right by the full staff width over 300 ms. withLayer
                    // draws it on a hardware layer while it moves.
                    animator.translationX(fragment.staffView.getWidth())
                            .setDuration(300)
                            .withLayer()
                            .setListener(new StaffRevealListener(fragment));
                    animator.start();

                    // Clearing the flag makes a later run of this case take the immediate branch
                    // with no animation.
                    fragment.isNewSession = false;
                } else {
                    fragment.showTapInputImmediately();
                    fragment.showHelperIfNeeded();
                    fragment.updateUi();
                }
            }
            return;
        }

        case 1: {
            // Here the target is the StaffRevealListener, and the fragment is reached through it.
            RhythmImitationFragment fragment = ((StaffRevealListener) target).fragment;
            if (fragment.isAdded()) {
                // 99 marks the reveal as finished before the helper and the UI are refreshed.
                fragment.tapInputState = 99;
                fragment.showHelperIfNeeded();
                fragment.updateUi();
            }
            return;
        }

        case 2: {
            // Add animated overlays on top of the tap buttons
            RhythmReadingFragment f = (RhythmReadingFragment) target;
            if (f.isAdded()) {
                f.overlay1 = new OverlayView(f.activity,
                        f.getResources().getDimensionPixelSize(R.dimen.drill_tapInput_strokeWidth),
                        ResourceUtils.resolveColorAttr(R.attr.App_DrillTapInputStrokeColor, f.activity), 360);
                // Copying the tap button's layout params gives the overlay the same size before
                // constraints are added.
                f.overlay1.setLayoutParams(new ConstraintLayout.LayoutParams(f.tapButton1.getLayoutParams()));
                // A generated id is needed because the constraint set connects views by id.
                f.overlay1.setId(View.generateViewId());
                f.contentLayout.addView(f.overlay1);
                Animation animation = new SweepAnimation(f.overlay1, 450);
                animation.setAnimationListener(new Overlay1AnimationListener(f));
                f.overlay1.startAnimation(animation);

                // The second overlay and its sweep exist only in two-voice drills.
                if (f.isTwoVoice()) {
                    f.overlay2 = new OverlayView(f.activity,
                            f.getResources().getDimensionPixelSize(R.dimen.drill_tapInput_strokeWidth),
                            ResourceUtils.resolveColorAttr(R.attr.App_DrillTapInputStrokeColor, f.activity), 360);
                    f.overlay2.setLayoutParams(new ConstraintLayout.LayoutParams(f.tapButton2.getLayoutParams()));
                    f.overlay2.setId(View.generateViewId());
                    f.contentLayout.addView(f.overlay2);
                    Animation animation2 = new SweepAnimation(f.overlay2, 450);
                    animation2.setAnimationListener(new Overlay2AnimationListener(f));
                    f.overlay2.startAnimation(animation2);
                }

                ConstraintSetHelper constraintSet = new ConstraintSetHelper();
                // Copying the current constraints first keeps those of the other children when the
                // set is applied.
                constraintSet.copyFrom(f.contentLayout);
                // Each side 1 to 4 of overlay1 is connected to the same-numbered side of
                // tapButton1, so the overlay tracks the button.
                constraintSet.connect(f.overlay1.getId(), 1, f.tapButton1.getId(), 1);
                constraintSet.connect(f.overlay1.getId(), 2, f.tapButton1.getId(), 2);
                constraintSet.connect(f.overlay1.getId(), 3, f.tapButton1.getId(), 3);
                constraintSet.connect(f.overlay1.getId(), 4, f.tapButton1.getId(), 4);
                if (f.isTwoVoice()) {
                    constraintSet.connect(f.overlay2.getId(), 1, f.tapButton2.getId(), 1);
                    constraintSet.connect(f.overlay2.getId(), 2, f.tapButton2.getId(), 2);
                    constraintSet.connect(f.overlay2.getId(), 3, f.tapButton2.getId(), 3);
                    constraintSet.connect(f.overlay2.getId(), 4, f.tapButton2.getId(), 4);
                }
                // The new connections for the overlays take effect only at this point.
                constraintSet.applyTo(f.contentLayout);
            }
            return;
        }

        // Any other caseIndex lands here and expects the reading drill as target.
        default: {
            RhythmReadingFragment fragment = (RhythmReadingFragment) target;
            if (fragment.isAdded()) {
                // Draws the staff's first stage. ReadingStepRunnable case 0 later draws stage 2.
                fragment.renderStaff(1);
            }
            return;
        }
        }
    }
}
