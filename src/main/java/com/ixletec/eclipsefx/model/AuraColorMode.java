package com.ixletec.eclipsefx.model;

import java.util.Locale;

/**
 * How a layer picks its particle colour. ParticleColorUtil resolves each mode; STATIC uses the
 * primary colour.
 */
public enum AuraColorMode {
    STATIC,
    GRADIENT,
    RAINBOW,
    RARITY,
    RANDOM;

    public static AuraColorMode fromString(String value, AuraColorMode fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Parsed like AuraShape: trimmed, case-insensitive, spaces read as underscores, and
            // fallback for null or unknown names.
            return AuraColorMode.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
