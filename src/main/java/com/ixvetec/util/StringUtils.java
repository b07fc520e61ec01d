/*
 * Treats null and zero-length strings alike as empty; whitespace counts as content.
 */
package com.ixvetec.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
