/*
 * Reads classes.yml into an insertion-ordered map of player classes keyed by lowercased id, and
 * works out which class a player belongs to from the configured source: stored player data,
 * permissions, or a PlaceholderAPI placeholder. The constructor loads the file at once, and reload
 * clears and refills the same map. aurasForPlayer combines resolve with the aura service to list a
 * class's enabled auras.
 */
package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.PlayerAuraData;
import com.ixletec.eclipsefx.model.PlayerClass;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Loads {@code classes.yml} and resolves a player's class using the configured
 * source (manual flag, permissions, or PlaceholderAPI).
 */
public class ClassManager {

    private final EclipseFXPlugin plugin;
    /**
     * File order is kept, which decides the winner when a player holds several class permissions.
     */
    private final Map<String, PlayerClass> classes = new LinkedHashMap<>();

    public ClassManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /** (Re)loads {@code classes.yml}. */
    public void reload() {
        classes.clear();
        File file = new File(plugin.getDataFolder(), "classes.yml");
        // The bundled default is copied only when the file is missing, so an edited classes.yml is
        // never overwritten.
        if (!file.exists()) {
            plugin.saveResource("classes.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = cfg.getConfigurationSection("classes");
        // Without a classes section the map stays empty, and the permission and placeholder
        // sources then resolve to null.
        if (root == null) return;
        for (String id : root.getKeys(false)) {
            ConfigurationSection sec = root.getConfigurationSection(id);
            // Keys that are plain values rather than sections are skipped.
            if (sec == null) continue;
            PlayerClass pc = new PlayerClass(id.toLowerCase(Locale.ROOT));
            pc.setDisplayName(sec.getString("display-name", id));
            pc.setDescription(sec.getString("description", ""));
            // Material.matchMaterial returns null for an unknown name, so a class icon can be
            // null.
            Material icon = Material.matchMaterial(sec.getString("icon", "IRON_SWORD").toUpperCase(Locale.ROOT));
            pc.setIcon(icon);
            // The default permission uses the lowercased key, so a class "Mage" checks
            // eclipsefx.class.mage.
            pc.setPermission(sec.getString("permission", "eclipsefx.class." + id.toLowerCase(Locale.ROOT)));
            pc.getAuraIds().addAll(sec.getStringList("auras"));
            // Keys differing only in case, such as "Mage" and "mage", share one entry and the
            // later one wins.
            classes.put(pc.getId(), pc);
        }
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().isClassesEnabled();
    }

    public PlayerClass get(String id) {
        return id == null ? null : classes.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the live map, so callers see the next reload's contents.
     */
    public Map<String, PlayerClass> all() { return classes; }

    /**
     * Resolves a player's class id according to the configured class source.
     *
     * @param player player
     * @return class id or null
     */
    public String resolve(Player player) {
        // With classes switched off, every source yields null.
        if (!isEnabled()) return null;
        // The source setting matches case-insensitively; an unrecognised value falls to the
        // default branch and yields null.
        String source = plugin.getConfigManager().getClassSource().toLowerCase(Locale.ROOT);
        return switch (source) {
            case "manual" -> {
                PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());
                // The stored class id is returned as saved, without checking that it matches a
                // loaded class.
                yield data == null ? null : data.getPlayerClass();
            }
            case "placeholder" -> resolveFromPlaceholder(player);
            case "permission" -> {
                for (PlayerClass pc : classes.values()) {
                    // The first class in file order whose permission the player holds wins.
                    if (player.hasPermission(pc.getPermission())) yield pc.getId();
                }
                yield null;
            }
            default -> null;
        };
    }

    private String resolveFromPlaceholder(Player player) {
        // Without PlaceholderAPI the placeholder source always resolves to null.
        if (!plugin.isPlaceholderApiEnabled()) return null;
        String raw = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getClassPlaceholder());
        if (raw == null || raw.isEmpty()) return null;
        String key = raw.trim().toLowerCase(Locale.ROOT);
        for (PlayerClass pc : classes.values()) {
            // Either the id or the display name may match, ignoring case and outer spaces; a raw
            // value " Mage " becomes key "mage".
            if (pc.getId().equalsIgnoreCase(key) || pc.getDisplayName().equalsIgnoreCase(raw.trim())) {
                return pc.getId();
            }
        }
        return null;
    }

    /**
     * Returns the enabled auras of a player's class (empty if no class).
     *
     * @param player player
     * @return auras
     */
    public List<Aura> aurasForPlayer(Player player) {
        List<Aura> out = new ArrayList<>();
        String classId = resolve(player);
        // get(null) returns null, so a player without a class gets an empty list.
        PlayerClass pc = get(classId);
        if (pc == null) return out;
        for (String auraId : pc.getAuraIds()) {
            // Aura ids that are unknown or point at disabled auras are skipped without notice.
            plugin.getAuraService().get(auraId).filter(Aura::isEnabled).ifPresent(out::add);
        }
        return out;
    }
}
