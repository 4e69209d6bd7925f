/*
 * Lists the shapes a layer can take, each paired with a base performance weight, and converts
 * between the constants and lower-case text ids. fromString accepts any letter case and spaces as
 * well as underscores, and returns a caller-supplied fallback when nothing matches.
 */
package com.ixletec.eclipsefx.model;

import java.util.Locale;

/**
 * Every distinct visual shape an aura layer can take, each with a base performance weight.
 */
public enum AuraShape {
    RING(AuraPerformanceWeight.LOW),
    DOUBLE_RING(AuraPerformanceWeight.MEDIUM),
    TRIPLE_RING(AuraPerformanceWeight.MEDIUM),
    SPIRAL(AuraPerformanceWeight.LOW),
    DOUBLE_SPIRAL(AuraPerformanceWeight.MEDIUM),
    HELIX(AuraPerformanceWeight.MEDIUM),
    HALO(AuraPerformanceWeight.LOW),
    ORBITALS(AuraPerformanceWeight.LOW),
    WINGS(AuraPerformanceWeight.HIGH),
    GROUND_RUNE(AuraPerformanceWeight.MEDIUM),
    SPHERE(AuraPerformanceWeight.HIGH),
    DOME(AuraPerformanceWeight.MEDIUM),
    CYLINDER(AuraPerformanceWeight.MEDIUM),
    PULSE_RING(AuraPerformanceWeight.LOW),
    SHOCKWAVE(AuraPerformanceWeight.MEDIUM),
    TRAIL(AuraPerformanceWeight.LOW),
    FOOTSTEP_SPARKS(AuraPerformanceWeight.LOW),
    VERTICAL_BEAM(AuraPerformanceWeight.LOW),
    CROWN(AuraPerformanceWeight.LOW),
    RUNE_CIRCLE(AuraPerformanceWeight.MEDIUM),
    BLADE_ORBIT(AuraPerformanceWeight.MEDIUM),
    DRAGON_COIL(AuraPerformanceWeight.HIGH),
    SPIRIT_FLAME(AuraPerformanceWeight.LOW),
    MAGIC_SIGIL(AuraPerformanceWeight.MEDIUM),
    SOUL_CHAIN(AuraPerformanceWeight.MEDIUM),
    CONSTELLATION_ARC(AuraPerformanceWeight.MEDIUM),
    AURA_CLOAK(AuraPerformanceWeight.HIGH),
    ENERGY_WINGS(AuraPerformanceWeight.HIGH),
    FLOATING_GLYPHS(AuraPerformanceWeight.MEDIUM);

    /**
     * A fixed weight for each shape; AuraLayer keeps its own performanceWeight, which is not
     * derived from this value.
     */
    private final AuraPerformanceWeight baseWeight;

    AuraShape(AuraPerformanceWeight baseWeight) {
        this.baseWeight = baseWeight;
    }

    public AuraPerformanceWeight getBaseWeight() {
        return baseWeight;
    }

    /** The lower-case identifier, e.g. {@code double_ring}. */
    public String id() {
        // Locale.ROOT keeps the lower-casing the same under any default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    public static AuraShape fromString(String value, AuraShape fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Only spaces are mapped to underscores, so "Double Ring" becomes DOUBLE_RING, while
            // "double-ring" or null returns the fallback.
            return AuraShape.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
