/*
 * Callback that releases a MutexLock when invoked with a Throwable, which it ignores, and returns
 * the UnitValue singleton; kind decides whether the lock's owner is cleared first.
 */
package unnamed;

public final class CancelHandler extends LambdaBase implements SingleArgFunction {
    public final int kind;
    public final MutexLock lock;

    public CancelHandler(MutexLock mutexLock, LockOwner owner, int kind) {
        super(1);
        this.kind = kind;
        this.lock = mutexLock;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        MutexLock lock = this.lock;
        switch (kind) {
            case 0: {
                Throwable cause = (Throwable) obj;
                lock.unlock(null);
                return unit;
            }
            default: {
                Throwable cause = (Throwable) obj;
                // Any kind other than 0 resets the owner slot through the shared updater before
                // unlocking.
                MutexLock.ownerUpdater.set(lock, null);
                lock.unlock(null);
                return unit;
            }
        }
    }
}
