package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Theme;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Centralized, theme-aware sound playback. Sound specs use the format
 * {@code "SOUND;volume;pitch"} (e.g. {@code "ui.button.click;0.5;1.2"}); the
 * active theme may override the sound for each semantic cue.
 */
public class SoundService {

    private final EclipseFXPlugin plugin;

    public SoundService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /** Plays a raw sound spec to a player honoring the global sound switch. */
    public void play(Player player, String spec) {
        // The global switch is checked here, so it also applies to every themed cue.
        if (spec == null || spec.isEmpty() || !plugin.getConfigManager().isSoundsEnabled()) {
            return;
        }
        // For example, "ui.button.click;0.5;1.2" becomes key ui.button.click, volume 0.5 and pitch
        // 1.2. A missing or unparseable volume or pitch falls back to 1.0.
        String[] parts = spec.split(";");
        String key = normalize(parts[0].trim());
        float volume = parts.length > 1 ? parseFloat(parts[1], 1.0f) : 1.0f;
        float pitch = parts.length > 2 ? parseFloat(parts[2], 1.0f) : 1.0f;

        Location loc = player.getLocation();
        // This player's playSound is used, so the sound is sent only to that player, at their own
        // location.
        player.playSound(loc, key, SoundCategory.MASTER, volume, pitch);
    }

    /** Plays a semantic cue (click, equip, success, error, preview, open). */
    public void cue(Player player, String cueKey, String fallbackSpec) {
        Theme theme = plugin.getThemeManager().getActiveTheme();
        // A theme entry takes precedence; null falls back to the built-in spec.
        String spec = theme.sound(cueKey);
        play(player, spec != null ? spec : fallbackSpec);
    }

    public void click(Player player) {
        cue(player, "click", "ui.button.click;0.5;1.2");
    }

    public void equip(Player player) {
        cue(player, "equip", "block.enchantment_table.use;0.8;1.4");
    }

    public void success(Player player) {
        cue(player, "success", "entity.player.levelup;0.6;1.6");
    }

    public void error(Player player) {
        cue(player, "error", "block.note_block.bass;0.7;0.7");
    }

    public void preview(Player player) {
        cue(player, "preview", "entity.experience_orb.pickup;0.7;1.5");
    }

    public void open(Player player) {
        cue(player, "open", "block.amethyst_block.chime;0.6;1.2");
    }

    /**
     * Converts an enum-style sound name (e.g. {@code ENTITY_PLAYER_LEVELUP}) to
     * a dotted key (e.g. {@code entity.player.levelup}); keys that already
     * contain a dot or colon are returned unchanged.
     */
    private String normalize(String key) {
        // Namespaced or dotted keys keep their underscores, such as block.note_block.bass.
        if (key.contains(".") || key.contains(":")) {
            return key;
        }
        return key.toLowerCase(Locale.ROOT).replace('_', '.');
    }

    private float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }
}
