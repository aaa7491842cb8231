/*
 * True for null or zero-length text; whitespace-only text counts as not empty.
 */
package com.rz.gms.utils;

public class EmptyUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
