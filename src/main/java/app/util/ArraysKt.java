/*
 * Thin wrappers over System.arraycopy that copy source[startIndex, endIndex) into destination at
 * destinationOffset. A null array fails fast with a NullPointerException.
 */
package app.util;

import android.support.v4.media.session.b_2;

public abstract class ArraysKt extends b_2 {

    public static void copyInts(final int destinationOffset, final int startIndex, final int[] source, final int[] destination, final int endIndex) {
        source.getClass();
        destination.getClass();
        // A negative count, when endIndex is below startIndex, makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjects(final Object[] source, final Object[] destination, final int destinationOffset, final int startIndex, final int endIndex) {
        source.getClass();
        destination.getClass();
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjectsWithDefaults(final Object[] source, final Object[] destination, int destinationOffset, int startIndex, int endIndex, final int mask) {
        // Set bits in mask reset arguments: 2 zeroes the offset, 4 zeroes the start and 8 takes
        // the whole source length, so mask 14 copies all of source to position 0.
        destinationOffset = (mask & 2) != 0 ? 0 : destinationOffset;
        startIndex = (mask & 4) != 0 ? 0 : startIndex;
        endIndex = (mask & 8) != 0 ? source.length : endIndex;
        copyObjects(source, destination, destinationOffset, startIndex, endIndex);
    }

}
