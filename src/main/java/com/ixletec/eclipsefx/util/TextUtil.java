package com.ixletec.eclipsefx.util;

import java.util.Locale;

/**
 * Text helpers for showing values in menus.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /** An enum constant as words, e.g. {@code DOUBLE_RING} gives "Double Ring". */
    public static String pretty(Enum<?> value) {
        StringBuilder out = new StringBuilder();
        for (String word : value.name().split("_")) {
            // Empty parts come from doubled or edge underscores and are skipped.
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }
}
