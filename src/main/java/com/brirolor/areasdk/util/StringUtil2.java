/*
 * A null-safe empty check; whitespace-only text such as " " does not count as empty.
 */
package com.brirolor.areasdk.util;

public class StringUtil2 {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
