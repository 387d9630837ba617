package org.obbetec.antware.shared.util;

import java.util.Arrays;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Returns the array as "[a, b, c]", or "null" for a null array.
     */
    public static String toString(String[] array) {
        return Arrays.toString(array);
    }
}
