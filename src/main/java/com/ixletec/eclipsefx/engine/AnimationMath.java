package com.ixletec.eclipsefx.engine;

import com.ixletec.eclipsefx.model.AuraAnimation;

/**
 * Pure animation functions. Every method is deterministic. Time is
 * measured in server ticks.
 */
public final class AnimationMath {

    private AnimationMath() {
    }

    /** Rotation angle about the Y axis for the given tick. */
    public static double rotation(AuraAnimation animation, long tick, double rotationSpeed) {
        return switch (animation) {
            // Angle in radians, rotationSpeed per tick. Animations not listed here turn at 35% of
            // the speed.
            case ROTATE, SPIRAL_UP, ORBIT -> tick * rotationSpeed;
            case REVERSE -> -tick * rotationSpeed;
            default -> tick * rotationSpeed * 0.35;
        };
    }

    /**
     * Multiplier applied to the shape radius.
     */
    public static double radiusFactor(AuraAnimation animation, long tick) {
        return switch (animation) {
            // Ranges over 0.40 to 1.10, with a period of about 42 ticks (2π / 0.15).
            case PULSE -> 0.75 + 0.35 * Math.sin(tick * 0.15);
            case BREATHE -> 0.90 + 0.12 * Math.sin(tick * 0.08);
            // Ramps from 0 to 0.975 over 40 ticks, then snaps back to 0; tick 20 gives 0.5.
            case EXPAND -> (tick % 40) / 40.0;
            default -> 1.0;
        };
    }

    /** Vertical displacement of the draw point in blocks. */
    public static double heightScroll(AuraAnimation animation, long tick, double height) {
        // Floored at 0.1 so that the modulo below never divides by zero or a negative height.
        double span = Math.max(0.1, height);
        return switch (animation) {
            // For example, height 2 at tick 50 gives 3.0 % 2 = 1.0 block.
            case SPIRAL_UP, RISE -> (tick * 0.06) % span;
            case FALL -> span - (tick * 0.06 % span);
            case BREATHE, WAVE -> 0.1 * Math.sin(tick * 0.10);
            default -> 0.0;
        };
    }

    /** True when the flicker effect suppresses this tick. */
    public static boolean flickerSkip(AuraAnimation animation, long tick) {
        // Skips ticks where tick / 2 is a multiple of 3, i.e. ticks 0, 1, 6, 7, 12, 13, which is 2
        // of every 6.
        return animation == AuraAnimation.FLICKER && (tick / 2) % 3 == 0;
    }

    /** Rotates a 2D point around the origin. Returns {x, z}. */
    public static double[] rotate(double x, double z, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new double[]{x * cos - z * sin, x * sin + z * cos};
    }

    /** Sin wave in [-1, 1] offset by sample index. */
    public static double wave(long tick, double index, double count) {
        return Math.sin((Math.PI * 2) * (index / Math.max(1.0, count)) + tick * 0.12);
    }
}
