/*
 * Appends all of src to destination, throwing NullPointerException early when src is null.
 */
package app.util;

import java.util.ArrayList;

public abstract class MutableCollectionsKt extends CollectionsExtensions {
    public static void addAllTo(final ArrayList destination, final ArrayList src) {
        src.getClass();
        destination.addAll(src);
    }
}
