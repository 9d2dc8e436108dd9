/*
 * Null-safe emptiness test; strings of whitespace count as non-empty.
 */
package fr.zenberel.modules.common.utils;

public class StringUtils {

    /** @return true for null and "" */
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
