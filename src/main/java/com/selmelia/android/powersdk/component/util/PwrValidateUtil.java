/*
 * Null-tolerant emptiness checks for strings, collections and maps.
 */
package com.selmelia.android.powersdk.component.util;

import java.util.Collection;
import java.util.Map;

public class PwrValidateUtil {
    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank: "  " gives true, while " a " gives false.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
