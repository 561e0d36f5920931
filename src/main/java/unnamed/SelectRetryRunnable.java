package unnamed;

import com.zalberio.completetrainerapps.fragments.WizardFragment;

/**
 * Tries WizardFragment.onSelected again, counting this attempt, once its page view may be ready.
 */
public final class SelectRetryRunnable implements Runnable {
    public final WizardFragment fragment;
    public final boolean forward;
    public final int attempt;

    public SelectRetryRunnable(WizardFragment fragment, boolean forward, int attempt) {
        this.fragment = fragment;
        this.forward = forward;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        fragment.onSelected(attempt + 1, forward);
    }
}
