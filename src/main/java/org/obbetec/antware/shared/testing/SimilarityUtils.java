package org.obbetec.antware.shared.testing;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Comparisons for tests.
 */
public class SimilarityUtils {

    /**
     * Tells whether two collections hold equal elements (by equals), as
     * many times each, in any order.
     */
    public static boolean areCollectionsSimilar(Collection c1, Collection c2) {
        if (c1 == null || c2 == null) {
            return c1 == c2;
        }
        if (c1.size() != c2.size()) {
            return false;
        }
        Vector unmatched = new Vector(c2);
        for (Iterator iter = c1.iterator(); iter.hasNext();) {
            if (!unmatched.remove(iter.next())) {
                return false;
            }
        }
        return true;
    }
}
