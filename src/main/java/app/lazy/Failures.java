package app.lazy;

import java.io.Serializable;

/**
 * Returns the exception held by a failed result, or null for any other value.
 */
public abstract class Failures implements Serializable {

    /**
     * Any other object, including null, yields null.
     */
    public static final Throwable exceptionOf(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

}
