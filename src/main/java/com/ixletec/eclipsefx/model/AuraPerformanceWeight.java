/*
 * Maps each weight to a fixed relative cost that AuraLayer.estimatedCost uses as its base.
 * fromString parses a name regardless of case and surrounding spaces, with a fallback the caller
 * supplies.
 */
package com.ixletec.eclipsefx.model;

import java.util.Locale;

/** Relative performance cost of a layer. */
public enum AuraPerformanceWeight {
    LOW(1.0),
    MEDIUM(2.5),
    HIGH(5.0),
    EXTREME(9.0);

    private final double cost;

    AuraPerformanceWeight(double cost) {
        this.cost = cost;
    }

    public double getCost() {
        return cost;
    }

    /**
     * A null or unmatched name returns the fallback; for example, " high " becomes HIGH.
     */
    public static AuraPerformanceWeight fromString(String value, AuraPerformanceWeight fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return AuraPerformanceWeight.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
