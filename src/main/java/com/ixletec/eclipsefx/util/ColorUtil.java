package com.ixletec.eclipsefx.util;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;

/**
 * Parsing, formatting and blending of particle colours.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Reads {@code "#RRGGBB"} or {@code "RRGGBB"}, ignoring surrounding spaces. Null, a wrong
     * length or a non-hex digit returns fallback, which may itself be null.
     */
    public static Color parse(String value, Color fallback) {
        if (value == null) {
            return fallback;
        }
        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6) {
            return fallback;
        }
        for (int i = 0; i < hex.length(); i++) {
            // Checked digit by digit, since parseInt alone would accept a leading sign, as in
            // "-00001", and give a negative value.
            if (Character.digit(hex.charAt(i), 16) < 0) {
                return fallback;
            }
        }
        return Color.fromRGB(Integer.parseInt(hex, 16));
    }

    /** Formats a colour as {@code "#RRGGBB"} in upper case, the form parse reads back. */
    public static String toHex(Color color) {
        return String.format(Locale.ROOT, "#%06X", color.asRGB());
    }

    /**
     * Blends two colours channel by channel. t is clamped to [0, 1]: 0 gives a, 1 gives b.
     */
    public static Color lerp(Color a, Color b, double t) {
        double k = Math.max(0.0, Math.min(1.0, t));
        return Color.fromRGB(
                channel(a.getRed(), b.getRed(), k),
                channel(a.getGreen(), b.getGreen(), k),
                channel(a.getBlue(), b.getBlue(), k));
    }

    /** A fully saturated, fully bright colour at the given hue, 0 (red) up to 1 (red again). */
    public static Color fromHue(double hue) {
        // HSBtoRGB packs alpha into the top byte, which Color.fromRGB does not accept.
        int rgb = java.awt.Color.HSBtoRGB((float) hue, 1.0f, 1.0f);
        return Color.fromRGB(rgb & 0xFFFFFF);
    }

    /** A colour whose every channel is picked at random between the two colours' channels. */
    public static Color randomBetween(Color a, Color b) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return Color.fromRGB(
                randomChannel(random, a.getRed(), b.getRed()),
                randomChannel(random, a.getGreen(), b.getGreen()),
                randomChannel(random, a.getBlue(), b.getBlue()));
    }

    private static int channel(int from, int to, double t) {
        return (int) Math.round(from + (to - from) * t);
    }

    private static int randomChannel(ThreadLocalRandom random, int x, int y) {
        // Both ends are included; equal channels give that value.
        int low = Math.min(x, y);
        int high = Math.max(x, y);
        return low + random.nextInt(high - low + 1);
    }
}
