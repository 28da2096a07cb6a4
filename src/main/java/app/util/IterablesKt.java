/*
 * Returns a collection's size, or 10 for any other Iterable, whose size is unknown without
 * iterating.
 */
package app.util;

import java.util.Collection;

public abstract class IterablesKt extends CollectionsKt {
    public static int collectionSizeOrDefault(final Iterable iterable) {
        return (iterable instanceof Collection ? ((Collection) iterable).size() : 10);
    }
}
