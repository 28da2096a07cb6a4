package app.util;

import android.support.v4.media.session.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers that turn varargs or an ArrayList into a List, using EmptyList.INSTANCE when there are
 * no elements.
 */
public abstract class CollectionsKt extends b_2 {

    public static List listOfVarargs(final Object ... elements) {
        if (elements.length > 0) {
            // Arrays.asList is fixed-size and backed by the elements array, so later writes to
            // that array show in the list.
            return Arrays.asList(elements);
        }
        return EmptyList.INSTANCE;
    }
    public static List toListOrEmpty(final ArrayList list) {
        switch (list.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return b_2.s(list.get(0));
            default:
                // Two or more elements return the same ArrayList, not a copy.
                return list;
        }
    }
}
