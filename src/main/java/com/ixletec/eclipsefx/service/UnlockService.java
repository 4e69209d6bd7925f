package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.event.AuraUnlockEvent;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.PlayerAuraData;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;

/**
 * Resolves whether a player may use an aura by combining direct unlocks,
 * default permissions, category/rarity wildcards, and admin override.
 * Also fires the cancellable {@link AuraUnlockEvent}.
 */
public class UnlockService {

    private final EclipseFXPlugin plugin;

    public UnlockService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Determines if a player can use an aura.
     * <p>
     * An aura is accessible when it is enabled AND at least one of the following
     * holds: admin permission, explicit unlock from storage, the exact default
     * permission node, the category wildcard node, or the rarity wildcard node.
     *
     * @param who  commanding sender / player
     * @param aura aura to check
     * @return true if allowed
     */
    public boolean hasAccess(Permissible who, Aura aura) {
        // A disabled aura is denied even for admins, because this check runs first.
        if (aura == null || !aura.isEnabled()) {
            return false;
        }
        if (who.hasPermission("eclipsefx.admin")) {
            return true;
        }
        // Stored unlocks are keyed by UUID, so only players are checked against them. Other
        // senders rely on permissions alone.
        if (who instanceof Player player) {
            // Only cached data is consulted; a player not yet loaded falls through to the
            // permission checks.
            PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());
            if (data != null && data.hasUnlocked(aura.getId())) {
                return true;
            }
        }
        // The rarity node uses the lower-cased enum name, so a constant named EPIC would map to
        // eclipsefx.rarity.epic.
        return who.hasPermission(aura.defaultPermission())
                || who.hasPermission("eclipsefx.category." + aura.getCategory().id())
                || who.hasPermission("eclipsefx.rarity." + aura.getRarity().name().toLowerCase(Locale.ROOT));
    }

    /** @return true when the player has this aura unlocked explicitly in storage. */
    public boolean hasExplicitUnlock(Player player, String auraId) {
        PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());
        return data != null && data.hasUnlocked(auraId);
    }

    /**
     * Unlocks an aura for a (possibly offline) player and fires the cancellable
     * {@link AuraUnlockEvent}.
     *
     * @return true if unlocked (event not cancelled)
     */
    public boolean unlock(OfflinePlayer target, String auraId) {
        // The id is lower-cased before the event fires, so listeners and storage see the same
        // form.
        String id = auraId.toLowerCase(Locale.ROOT);
        AuraUnlockEvent event = new AuraUnlockEvent(target, id);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event returns before any change is made to the cache or the database.
        if (event.isCancelled()) {
            return false;
        }

        UUID uuid = target.getUniqueId();
        if (plugin.getPlayerDataService().isLoaded(uuid)) {
            // For loaded players the change goes through the cache, which also saves it. Otherwise
            // it is written straight to the database without creating a cache entry.
            plugin.getPlayerDataService().unlock(uuid, id);
        } else {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                    () -> plugin.getDatabaseManager().addUnlock(uuid, id));
        }
        // Returns true once the change is applied or queued, without waiting for the database
        // write.
        return true;
    }

    /** Removes an unlock for a (possibly offline) player. */
    public boolean lock(OfflinePlayer target, String auraId) {
        String id = auraId.toLowerCase(Locale.ROOT);
        UUID uuid = target.getUniqueId();
        if (plugin.getPlayerDataService().isLoaded(uuid)) {
            // Loaded players report whether an unlock was actually removed.
            return plugin.getPlayerDataService().lock(uuid, id);
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> plugin.getDatabaseManager().removeUnlock(uuid, id));
        // Unloaded players get true once the removal is queued, whatever the database then finds.
        return true;
    }
}
