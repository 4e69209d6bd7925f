/*
 * Reads performance.yml into mutable fields when constructed and on each reload, then answers
 * per-render questions from those fields and the server's live TPS. Low TPS first scales particle
 * density down between two thresholds, then suspends rendering once it drops below the lower one.
 * The density multiplier combines the mode's base scale with that TPS ramp. A mode set at runtime
 * lasts only until the next reload.
 */
package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Performance and mode configuration loaded from performance.yml.
 * Tracks mode, density multipliers, limits, TPS thresholds, visibility rules,
 * and disabled rendering worlds.
 */
public class PerformanceService {

    /** Rendering mode controlling particle density. */
    public enum Mode {
        VISUAL(1.0),
        BALANCED(0.8),
        SAFE(0.6),
        MINIMAL(0.4);

        private final double baseScale;

        Mode(double baseScale) {
            this.baseScale = baseScale;
        }

        public double baseScale() {
            return baseScale;
        }

        /**
         * Trims and matches the name case-insensitively; a null or unknown name yields the
         * fallback instead of throwing.
         */
        public static Mode fromString(String value, Mode fallback) {
            if (value == null) return fallback;
            try {
                return Mode.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return fallback;
            }
        }
    }

    private final EclipseFXPlugin plugin;

    // Mode + scaling
    private Mode mode = Mode.BALANCED;

    // Limits
    private int maxLayersPerPlayer = 6;
    private int maxParticlesPerPlayer = 1200;
    private int globalParticleLimit = 20000;
    private double maxRenderDistance = 32.0;

    // TPS safeguards
    private double disableBelowTps = 16.0;
    private double reduceDensityBelowTps = 19.0;

    // Visibility
    private boolean hideVanished = true;
    private boolean hideInvisible = true;

    // Disabled worlds (file-based)
    private final Set<String> disabledWorlds = new HashSet<>();

    public PerformanceService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "performance.yml");
        if (!file.exists()) {
            // Copies the bundled default without overwriting an existing file, so the load below
            // always has a file to read.
            plugin.saveResource("performance.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        // A missing or misspelled mode falls back to BALANCED, and this replaces any mode set
        // through setMode.
        this.mode = Mode.fromString(cfg.getString("mode"), Mode.BALANCED);

        this.maxLayersPerPlayer = cfg.getInt("limits.max-layers-per-player", 6);
        this.maxParticlesPerPlayer = cfg.getInt("limits.max-particles-per-player-per-second", 1200);
        this.globalParticleLimit = cfg.getInt("limits.global-particles-per-second", 20000);
        this.maxRenderDistance = cfg.getDouble("limits.max-render-distance", 32.0);

        this.disableBelowTps = cfg.getDouble("tps.disable-below", 16.0);
        this.reduceDensityBelowTps = cfg.getDouble("tps.reduce-density-below", 19.0);

        this.hideVanished = cfg.getBoolean("visibility.hide-vanished", true);
        this.hideInvisible = cfg.getBoolean("visibility.hide-invisible", true);

        // Clearing first means worlds removed from the file stop being disabled. Names are
        // lowercased so the lookup in isWorldDisabled ignores case.
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled-worlds");
        for (String w : worlds) {
            disabledWorlds.add(w.toLowerCase(Locale.ROOT));
        }
    }

    /** Current best-effort TPS from the server; gracefully falls back to 20. */
    public double currentTps() {
        try {
            double[] tps = plugin.getServer().getTPS();
            // Uses the first TPS sample, capped at 20. An empty array, or any Throwable from the
            // call, reports a full 20 so rendering carries on.
            return tps.length > 0 ? Math.min(20.0, tps[0]) : 20.0;
        } catch (Throwable ignored) {
            return 20.0;
        }
    }

    /** @return true if particle rendering should be skipped entirely. */
    public boolean isRenderingSuspended() {
        return currentTps() < disableBelowTps;
    }

    /** Overall particle density multiplier after mode + TPS adjustment. */
    public double densityScale() {
        double scale = mode.baseScale();
        double tps = currentTps();
        if (tps < reduceDensityBelowTps) {
            // With thresholds 16 and 19 and TPS 17.5, the factor is 1.5 / 3 = 0.5, so BALANCED
            // gives 0.8 × 0.5 = 0.4. The 0.25 floor stops the factor reaching zero or going
            // negative near the lower threshold. The 0.1 floor on the divisor avoids dividing by
            // zero when both thresholds are equal.
            double factor = Math.max(0.25, (tps - disableBelowTps) / Math.max(0.1, reduceDensityBelowTps - disableBelowTps));
            scale *= factor;
        }
        // Clamps the result to 0.15–1.0. For example, MINIMAL at the 0.25 factor gives 0.1, which
        // rises to 0.15.
        return Math.max(0.15, Math.min(1.0, scale));
    }

    public boolean isWorldDisabled(World world) {
        // A null world counts as enabled.
        return world != null && disabledWorlds.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    // Getters
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public int getMaxLayersPerPlayer() { return maxLayersPerPlayer; }
    public int getMaxParticlesPerPlayer() { return maxParticlesPerPlayer; }
    public int getGlobalParticleLimit() { return globalParticleLimit; }
    public double getMaxRenderDistance() { return maxRenderDistance; }
    public boolean isHideVanished() { return hideVanished; }
    public boolean isHideInvisible() { return hideInvisible; }
}
