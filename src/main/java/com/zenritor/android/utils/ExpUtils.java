/*
 * hasValue is true only for a string that is non-null and non-empty.
 */
package com.zenritor.android.utils;

public class ExpUtils {

    public static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }
}
