/*
 * Builds a Map from a list of pairs, sizing the LinkedHashMap for more than one pair with
 * mapCapacity.
 */
package app.util;

import android.support.v4.media.session.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lazy.Pair;

public abstract class MapsKt extends b_2 {

    public static int mapCapacity(final int expectedSize) {
        // Negative input passes through unchanged and input below 3 gets one added. Otherwise the
        // result is size/0.75+1, truncated, so 10 gives 14. From 2^30 upward it saturates at
        // Integer.MAX_VALUE.
        return expectedSize < 0 ? expectedSize : (
                expectedSize < 3 ? expectedSize + 1 : (
                        expectedSize < 1073741824 ? (int) ((float) expectedSize / 0.75F + 1.0F)
                                : Integer.MAX_VALUE
                )
        );
    }

    public static Map mapOfPairs(final ArrayList<Pair> pairs) {
        switch (pairs.size()) {
            case 0:
                return EmptyMap.INSTANCE;
            case 1:
                final Pair pair = pairs.get(0);
                pair.getClass();
                final Map singleMap = Collections.singletonMap(pair.first, pair.second);
                singleMap.getClass();
                return singleMap;
            default:
                final Map map = new LinkedHashMap<>(MapsKt.mapCapacity(pairs.size()));
                // Pairs are inserted in list order, so a repeated key keeps the last value and its
                // first position.
                for (Pair entry : pairs) {
                    map.put(entry.first, entry.second);
                }
                return map;
        }
    }

}
