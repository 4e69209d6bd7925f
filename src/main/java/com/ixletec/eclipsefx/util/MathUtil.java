package com.ixletec.eclipsefx.util;

/**
 * Small numeric helpers for animations. Time is measured in server ticks.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * A smooth wave between 0 and 1 that repeats every {@code period} ticks; tick 0 gives 0.5.
     */
    public static double pulse(long tick, double period) {
        // A period below one tick is treated as one, so it never divides by zero.
        double p = Math.max(1.0, period);
        return 0.5 + 0.5 * Math.sin((Math.PI * 2) * tick / p);
    }
}
