/*
 * Gives typed access to the plugin's main configuration. Each getter reads its key with a built-in
 * default at call time, so a reload takes effect without any caching here. The constructor runs
 * reload once, so the config is set as soon as the object exists.
 */
package com.ixletec.eclipsefx.config;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final EclipseFXPlugin plugin;
    /**
     * Replaced on each reload; only reload writes it.
     */
    private FileConfiguration config;

    public ConfigManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // The reread has to come first, so that getConfig hands back the freshly loaded
        // configuration rather than the old one.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public FileConfiguration raw() {
        // The same object the getters read, for keys that have no getter here; after a reload it
        // is a different object.
        return config;
    }

    public String getActiveTheme() {
        return config.getString("general.theme", "eclipse_violet");
    }

    public boolean isMetricsEnabled() {
        return config.getBoolean("general.metrics", true);
    }

    public int getPreviewSeconds() {
        return config.getInt("preview.duration-seconds", 8);
    }

    public int getPreviewCooldownSeconds() {
        return config.getInt("preview.cooldown-seconds", 3);
    }

    public boolean isPreviewLockedAuras() {
        return config.getBoolean("preview.allow-locked", true);
    }

    public boolean isEditorEnabled() {
        return config.getBoolean("editor.enabled", true);
    }

    public int getIdleThresholdTicks() {
        return config.getInt("triggers.idle-threshold-ticks", 30);
    }

    public int getCombatDurationTicks() {
        return config.getInt("triggers.combat-duration-ticks", 100);
    }

    public double getLowHealthThreshold() {
        // Read as a double whose default is 0.3; the value is returned as stored and not checked
        // or clamped here.
        return config.getDouble("triggers.low-health-percent", 0.3);
    }

    public int getEventTriggerTicks() {
        return config.getInt("triggers.event-flag-ticks", 20);
    }

    public boolean isAwakeningEnabled() {
        return config.getBoolean("awakening.enabled", true);
    }

    public boolean isAwakeningRequireUnlock() {
        return config.getBoolean("awakening.require-unlock", true);
    }

    public boolean isSoundsEnabled() {
        return config.getBoolean("sounds.enabled", true);
    }

    public boolean isClassesEnabled() {
        return config.getBoolean("classes.enabled", true);
    }

    public String getClassSource() {
        return config.getString("classes.source", "permission");
    }

    public String getClassPlaceholder() {
        return config.getString("classes.placeholder", "%player_class%");
    }

    public boolean isDebug() {
        return config.getBoolean("debug.enabled", false);
    }
}
