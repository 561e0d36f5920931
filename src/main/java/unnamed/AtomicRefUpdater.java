/*
 * Implements the compare-and-set hooks of ResourceUtils by locking on the PendingResult owner:
 * each cas method swaps its field only if it still holds the expected object, and returns whether
 * it did. setNextNode and setThread write Waiter fields directly, without a lock.
 */
package unnamed;

public final class AtomicRefUpdater extends ResourceUtils {
    @Override
    public final void setNextNode(Waiter node, Waiter next) {
        node.next = next;
    }

    @Override
    public final void setThread(Waiter node, Thread thread) {
        node.thread = thread;
    }

    @Override
    public final boolean casOwner(PendingResult owner, Listener expected, Listener update) {
        synchronized (owner) {
            // The check uses reference identity (!=), not equals, so an equal but distinct object
            // fails.
            if (owner.listeners != expected) {
                return false;
            }
            owner.listeners = update;
            return true;
        }
    }

    @Override
    public final boolean casValue(PendingResult owner, Object expected, Object update) {
        synchronized (owner) {
            if (owner.value != expected) {
                return false;
            }
            owner.value = update;
            return true;
        }
    }

    @Override
    public final boolean casTail(PendingResult owner, Waiter expected, Waiter update) {
        synchronized (owner) {
            if (owner.waiters != expected) {
                return false;
            }
            owner.waiters = update;
            return true;
        }
    }
}
