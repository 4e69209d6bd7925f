// Stand-in for the Paper server API: string helpers for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    private StringUtil() {
    }

    // Adds every original that starts with token (ignoring case) to collection and returns it.
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals,
                                                                              T collection) {
        if (token == null || originals == null || collection == null) {
            throw new IllegalArgumentException("token, originals and collection must not be null");
        }
        for (String s : originals) {
            if (startsWithIgnoreCase(s, token)) {
                collection.add(s);
            }
        }
        return collection;
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        if (string == null || prefix == null) {
            throw new IllegalArgumentException("string and prefix must not be null");
        }
        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
