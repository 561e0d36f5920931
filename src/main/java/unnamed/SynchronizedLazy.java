/*
 * Computes a value once on first use with double-checked locking on itself, then discards the
 * initializer.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements ValueSource, Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    // Serialized as an already initialized value
    private final Object writeReplace() {
        return new InitializedLazy(getValue());
    }

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        Object t = this.value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        // Reads the volatile field without the lock on the fast path, then re-checks inside it so
        // racing threads run the initializer once. If invoke throws, the value stays uninitialized
        // and a later call retries.
        if (t == uninitialized) {
            synchronized (this.lock) {
                t = this.value;
                if (t == uninitialized) {
                    Function0 initializer = this.initializer;
                    t = initializer.invoke();
                    this.value = t;
                    // Releases the initializer once the value is stored.
                    this.initializer = null;
                }
            }
        }
        return t;
    }

    @Override
    public final String toString() {
        // Checks the field first, so printing never triggers initialization.
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
