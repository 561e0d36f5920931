package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future that delegates to an inner future and holds its owner weakly
 */
@SuppressWarnings("unchecked")
public final class FutureWrapper implements ListenableFuture {

    /**
     * The delegate future
     */
    public final FutureDelegate delegate = new FutureDelegate(this);

    /**
     * Weak reference to the owner of the future
     */
    public final WeakReference ownerRef;

    /**
     * Initializes a new FutureWrapper
     * @param owner The owner of this future
     */
    public FutureWrapper(FutureOwner owner) { this.ownerRef = new WeakReference(owner); }

    @Override
    public final void addListener(Runnable runnable, Executor executor) {
        this.delegate.addListener(runnable, executor);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The owner is read before cancelling; if it has already been collected, only the delegate
        // is cancelled.
        FutureOwner owner = (FutureOwner) this.ownerRef.get();
        boolean cancelStatus = this.delegate.cancel(mayInterruptIfRunning);
        // Owner cleanup runs only when this call reports a cancellation, so a repeated cancel or
        // an already finished future leaves the owner alone.
        if(cancelStatus && owner != null) {
            // Release the owner's references and complete its cancellation future
            owner.tag = null;
            owner.future = null;
            owner.cancellationFuture.set(null);
        }
        return cancelStatus;
    }

    @Override
    public final Object get() throws InterruptedException {
        return this.delegate.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return this.delegate.get(timeout, unit);
    }

    /**
     * Checks if the future was cancelled
     * @return true if cancelled
     */
    @Override
    public final boolean isCancelled() { return this.delegate.value instanceof Cancellation; }

    /**
     * Checks if the future is done
     * @return true if the delegate future is done
     */
    @Override
    public final boolean isDone() {
        return this.delegate.isDone();
    }

    /**
     * Returns a string representation of the future
     * @return The string representation of the delegate future
     */
    @Override
    public final String toString() { return this.delegate.toString(); }
}
