package app.lazy;

import androidx.lifecycle.k0_2;
import androidx.lifecycle.u0;

import java.io.Serializable;

import lambdas.OwnerInitializer;

/**
 * Thread-safe lazy holder whose initializer runs at most once, under the lock.
 */
public final class SynchronizedLazy implements Serializable {
    public OwnerInitializer initializer;
    /**
     * Volatile so the unlocked read in getValue sees a fully published value.
     */
    public volatile Object value;
    public final Object lock;

    /**
     * Creates a new instance of the SynchronizedLazy class.
     *
     * @param initializer the initializer.
     */
    public SynchronizedLazy(final OwnerInitializer initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        // Locks on the instance itself.
        this.lock = this;
    }

    /**
     * Returns the lazily initialized value (initializes it if needed).
     *
     * @return the lazily initialized value.
     */
    public final Object getValue() {
        Object current = this.value;

        // Fast path: once a value is set, it is returned without taking the lock.
        if (current != UninitializedValue.INSTANCE) {
            return current;
        }

        synchronized (this.lock) {
            // Checked again under the lock because another thread may have initialized it
            // meanwhile.
            Object result = this.value;
            if (result == UninitializedValue.INSTANCE) {
                OwnerInitializer init = this.initializer;
                init.getClass();
                result = k0_2.e((u0) init.owner);
                this.value = result;
                // Cleared after use so the initializer and its owner are no longer referenced.
                this.initializer = null;
            }
            return result;
        }
    }

    /**
     * String representation.
     *
     * @return the String representing current object.
     */
    public String toString() {
        return this.value != UninitializedValue.INSTANCE ?
                String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
