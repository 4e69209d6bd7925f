package com.ixletec.eclipsefx.model;

import java.util.Locale;

/** The library category of an aura. Provides a display name and a colour tag. */
public enum AuraCategory {
    BASIC("Basic", "<gray>"),
    ANIME("Anime", "<light_purple>"),
    RPG_CLASS("RPG Class", "<gold>"),
    SEASONAL("Seasonal", "<aqua>"),
    CULTIVATION("Cultivation", "<green>"),
    DUNGEON("Dungeon", "<dark_red>"),
    CUSTOM("Custom", "<yellow>");

    private final String displayName;
    private final String colorTag;

    AuraCategory(String displayName, String colorTag) {
        this.displayName = displayName;
        this.colorTag = colorTag;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A plain MiniMessage colour tag, left open so it colours the text that follows. */
    public String getColorTag() {
        return colorTag;
    }

    /** The lower-case identifier, e.g. {@code rpg_class}; used in the eclipsefx.category.&lt;id&gt; node. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static AuraCategory fromString(String value, AuraCategory fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Parsed like AuraShape: trimmed, case-insensitive, spaces read as underscores, and
            // fallback for null or unknown names.
            return AuraCategory.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
