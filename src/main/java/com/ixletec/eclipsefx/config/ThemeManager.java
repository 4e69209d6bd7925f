/*
 * Loads GUI themes from themes.yml in the plugin's data folder, copying the bundled resource there
 * first if the file is missing. Themes are stored by lowercase id in file order. The active theme
 * is then chosen from the id the config manager names. reload reads plugin.getConfigManager(), so
 * that manager must exist before this class is built. Lookups by id fall back to the active theme.
 */
package com.ixletec.eclipsefx.config;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Theme;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ThemeManager {

    private final EclipseFXPlugin plugin;
    /**
     * Insertion order is file order, so the "first theme" fallback in reload is the first one in
     * themes.yml.
     */
    private final Map<String, Theme> themes = new LinkedHashMap<>();
    private Theme active;

    public ThemeManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Cleared first so that themes removed from the file are gone after a reload.
        themes.clear();
        File file = new File(plugin.getDataFolder(), "themes.yml");
        if (!file.exists()) {
            // false keeps an existing file from being overwritten; the copy only runs when the
            // file is absent.
            plugin.saveResource("themes.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = cfg.getConfigurationSection("themes");
        if (root != null) {
            for (String id : root.getKeys(false)) {
                ConfigurationSection sec = root.getConfigurationSection(id);
                if (sec != null) {
                    // Ids are stored lowercased, so theme "Eclipse_Violet" in the file is found by
                    // "eclipse_violet".
                    themes.put(id.toLowerCase(), parse(id, sec));
                }
            }
        }
        String activeId = plugin.getConfigManager().getActiveTheme().toLowerCase();
        // Chooses the configured theme id if present, otherwise the first parsed theme, and only
        // when none parsed the built-in fallback. The fallback is not put into the map.
        active = themes.getOrDefault(activeId, themes.isEmpty() ? fallback() : themes.values().iterator().next());
    }

    private Theme parse(String id, ConfigurationSection sec) {
        Theme theme = new Theme(id);
        theme.setDisplayName(sec.getString("display-name", id));
        theme.setBorderMaterial(material(sec.getString("border-material"), Material.BLACK_STAINED_GLASS_PANE));
        theme.setBackgroundMaterial(material(sec.getString("background-material"), Material.GRAY_STAINED_GLASS_PANE));
        theme.setAnimatedBorder(sec.getBoolean("animated-border", true));
        theme.setAnimationInterval(sec.getInt("animation-interval", 6));

        ConfigurationSection colors = sec.getConfigurationSection("colors");
        if (colors != null) {
            for (String role : colors.getKeys(false)) {
                // Colour and sound values are stored as raw strings exactly as written; nothing
                // here checks their format.
                theme.getColors().put(role, colors.getString(role));
            }
        }

        ConfigurationSection sounds = sec.getConfigurationSection("sounds");
        if (sounds != null) {
            for (String key : sounds.getKeys(false)) {
                theme.getSounds().put(key, sounds.getString(key));
            }
        }

        // Unlike the single materials above, unknown names in the cycle are dropped rather than
        // replaced, since material is given a null fallback.
        for (String mat : sec.getStringList("border-cycle")) {
            Material m = material(mat, null);
            if (m != null) {
                theme.getBorderCycle().add(m);
            }
        }
        return theme;
    }

    /**
     * Used only when themes.yml yields no themes; it sets only the display name and five colour
     * roles.
     */
    private Theme fallback() {
        Theme t = new Theme("eclipse_violet");
        t.setDisplayName("Eclipse Violet");
        t.getColors().put("primary", "<#a855f7>");
        t.getColors().put("info", "<aqua>");
        t.getColors().put("success", "<green>");
        t.getColors().put("warning", "<yellow>");
        t.getColors().put("error", "<red>");
        return t;
    }

    private Material material(String name, Material fallback) {
        if (name == null) return fallback;
        Material m = Material.matchMaterial(name.toUpperCase());
        return m == null ? fallback : m;
    }

    public Theme getActiveTheme() {
        return active;
    }

    public Theme get(String id) {
        // An unknown id returns the active theme rather than null.
        return themes.getOrDefault(id.toLowerCase(), active);
    }

    public Map<String, Theme> all() {
        // Returns the internal map itself, so callers see it cleared and refilled by each reload.
        return themes;
    }
}
