/*
 * Answers PlaceholderAPI requests of the form %eclipsefx_<key>% for online players by reading the
 * plugin's aura, player-data, class, performance and preview services. Each request loads the
 * player's stored data once, then picks a branch by the lowercased key. Offline players get an
 * empty string and unknown keys get null.
 */
package com.ixletec.eclipsefx.placeholder;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.PlayerAuraData;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion exposing equipped aura, rarity, unlock counts,
 * visibility, class, active layers, performance mode and preview state.
 *
 * <p>Placeholder prefix: {@code %eclipsefx_<key>%}
 */
public class EclipseFXExpansion extends PlaceholderExpansion {

    private final EclipseFXPlugin plugin;

    public EclipseFXExpansion(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "eclipsefx";
    }

    @Override
    public @NotNull String getAuthor() {
        return "NorthwindDev";
    }

    @Override
    public @NotNull String getVersion() {
        // The version comes from the plugin's descriptor, so it always matches the running plugin.
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps PlaceholderAPI from unregistering this expansion when
        // PlaceholderAPI itself reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // An empty string, unlike null, makes the placeholder resolve to blank text instead of
        // being left in place.
        if (offlinePlayer == null || !offlinePlayer.isOnline()) return "";
        Player player = offlinePlayer.getPlayer();
        if (player == null) return "";
        // This may be null when no data is loaded, and each branch that uses it falls back to a
        // default such as "0".
        PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());

        // Keys match case-insensitively, so %eclipsefx_Equipped_Aura% reaches the first branch.
        switch (params.toLowerCase()) {
            case "equipped_aura" -> {
                Aura aura = plugin.getApi().getEquippedAura(player);
                return aura == null ? "None" : aura.getDisplayName();
            }
            case "aura_rarity" -> {
                Aura aura = plugin.getApi().getEquippedAura(player);
                return aura == null ? "None" : aura.getRarity().getDisplayName();
            }
            case "auras_unlocked" -> {
                return data == null ? "0" : String.valueOf(data.getUnlocked().size());
            }
            case "aura_visibility" -> {
                // "Hidden" needs loaded data with visibility switched off; missing data reads as
                // "Visible".
                return data != null && !data.getSettings().isAuraVisible() ? "Hidden" : "Visible";
            }
            case "player_class" -> {
                String clazz = plugin.getClassManager().resolve(player);
                return clazz == null ? "None" : clazz;
            }
            case "active_layers" -> {
                Aura aura = plugin.getApi().getEquippedAura(player);
                return aura == null ? "0" : String.valueOf(aura.activeLayers().size());
            }
            case "performance_mode" -> {
                return plugin.getPerformanceService().getMode().name();
            }
            case "previewing" -> {
                return plugin.getPreviewService().isPreviewing(player.getUniqueId()) ? "Yes" : "No";
            }
            default -> {
                // Null tells PlaceholderAPI the key is unknown, so the placeholder text is left
                // unreplaced.
                return null;
            }
        }
    }
}
