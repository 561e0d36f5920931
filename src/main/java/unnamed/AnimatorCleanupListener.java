/*
 * Animator listener with two modes, fixed by which constructor is used. Mode 0 tracks an
 * animator's lifetime: it adds the animator to a transition's currentAnimators list on start, then
 * removes it from both that list and a map of running animators on end. Mode 1 sets a fraction
 * animation to 1.0 when the animator ends and then dispatches the end event for a view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimatorCleanupListener extends AnimatorListenerAdapter
{
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        switch (this.kind)
        {
            case 0:
            {
                CompactMap runningAnimators = (CompactMap) this.first;
                runningAnimators.remove(animator);
                ((AnimatedTransition) this.second).currentAnimators.remove(animator);
                return;
            }
            default:
            {
                ((FractionAnimation) this.first).impl.setFraction(1.0f);
                AnimationDispatcher.dispatchOnEnd((View) this.second);
                return;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        switch (this.kind)
        {
            case 0:
                ((AnimatedTransition) this.second).currentAnimators.add(animator);
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }

    /**
     * first and second hold different types in each mode, so each constructor sets kind to match
     * the casts made in the callbacks.
     */
    public AnimatorCleanupListener(AnimatedTransition transition, CompactMap runningAnimators)
    {
        this.kind = 0;
        this.first = runningAnimators;
        this.second = transition;
    }

    public AnimatorCleanupListener(FractionAnimation animation, View view)
    {
        this.kind = 1;
        this.first = animation;
        this.second = view;
    }
}
