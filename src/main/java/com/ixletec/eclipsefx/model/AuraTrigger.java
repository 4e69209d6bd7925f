package com.ixletec.eclipsefx.model;

import java.util.Locale;

/**
 * Every event, state or condition that can activate or modulate a layer.
 */
public enum AuraTrigger {
    ALWAYS(false),
    IDLE(false),
    WALKING(false),
    SPRINTING(false),
    SNEAKING(false),
    JUMPING(true),
    FLYING(false),
    SWIMMING(false),
    TAKING_DAMAGE(true),
    DEALING_DAMAGE(true),
    KILL_MOB(true),
    KILL_PLAYER(true),
    MINING(true),
    CASTING(true),
    ENTER_COMBAT(true),
    LEAVE_COMBAT(true),
    LOW_HEALTH(false),
    WORLD_CHANGE(true),
    JOIN(true),
    LEVEL_UP(true);

    /**
     * Set per constant. JUMPING, the damage, kill, mining, casting and combat triggers,
     * WORLD_CHANGE, JOIN and LEVEL_UP are events; the rest are states.
     */
    private final boolean event;

    AuraTrigger(boolean event) {
        this.event = event;
    }

    /** {@code true} if this trigger is a one-shot event rather than a continuous state. */
    public boolean isEvent() {
        return event;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static AuraTrigger fromString(String value, AuraTrigger fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Parsed like AuraShape: trimmed, case-insensitive, spaces read as underscores, and
            // fallback for null or unknown names.
            return AuraTrigger.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
