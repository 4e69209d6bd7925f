package com.ixletec.eclipsefx.model;

import java.util.Locale;

/** The rarity of an aura. Provides a colour tag and an intensity multiplier. */
public enum AuraRarity {
    /**
     * Intensity rises by 0.05 per tier, from 1.0 for COMMON to 1.4 for AWAKENED.
     */
    COMMON("Common", "<gray>", 1.0),
    UNCOMMON("Uncommon", "<green>", 1.05),
    RARE("Rare", "<blue>", 1.1),
    EPIC("Epic", "<dark_purple>", 1.15),
    LEGENDARY("Legendary", "<gold>", 1.2),
    MYTHIC("Mythic", "<light_purple>", 1.25),
    DIVINE("Divine", "<gradient:#8df5ff:#ffffff>", 1.3),
    FORBIDDEN("Forbidden", "<gradient:#ff2d2d:#111111>", 1.35),
    AWAKENED("Awakened", "<gradient:#a855f7:#ffffff:#ffd700>", 1.4);

    private final String displayName;
    private final String colorTag;
    private final double intensity;

    AuraRarity(String displayName, String colorTag, double intensity) {
        this.displayName = displayName;
        this.colorTag = colorTag;
        this.intensity = intensity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColorTag() {
        return colorTag;
    }

    /** The intensity multiplier of this rarity. */
    public double getIntensity() {
        return intensity;
    }

    /** Wraps {@code text} in this rarity's colour. Gradient tags are wrapped with a closing tag. */
    public String colorize(String text) {
        // Only gradient tags get a closing tag. A plain tag stays open, so its colour carries on
        // into any text appended after the result.
        if (colorTag.startsWith("<gradient")) {
            return colorTag + text + "</gradient>";
        }
        return colorTag + text;
    }

    /**
     * Trims and ignores case; null or an unknown name returns fallback.
     */
    public static AuraRarity fromString(String value, AuraRarity fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return AuraRarity.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
