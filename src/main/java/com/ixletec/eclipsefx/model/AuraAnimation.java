package com.ixletec.eclipsefx.model;

import java.util.Locale;

/**
 * How a layer moves over time. AnimationMath turns each constant into a rotation, a radius
 * factor, a height scroll or skipped ticks.
 */
public enum AuraAnimation {
    ROTATE,
    SPIRAL_UP,
    ORBIT,
    REVERSE,
    PULSE,
    BREATHE,
    EXPAND,
    RISE,
    FALL,
    WAVE,
    FLICKER;

    public static AuraAnimation fromString(String value, AuraAnimation fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Parsed like AuraShape: trimmed, case-insensitive, spaces read as underscores, and
            // fallback for null or unknown names.
            return AuraAnimation.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
