/*
 * Holds a null-tolerant emptiness check for strings; whitespace-only text counts as non-empty.
 */
package com.wellavan.dhcloud.utils;

public class TextHelper {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
