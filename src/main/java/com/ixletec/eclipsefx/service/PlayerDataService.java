package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.PlayerAuraData;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Keeps in-memory {@link PlayerAuraData} caches and performs database
 * I/O asynchronously, but for getOrCreate on a player not loaded yet.
 */
public class PlayerDataService {

    private final EclipseFXPlugin plugin;
    /**
     * Concurrent map because async load tasks write it while the main thread reads it.
     */
    private final Map<UUID, PlayerAuraData> cache = new ConcurrentHashMap<>();

    public PlayerDataService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /** Loads a player's data asynchronously and calls back on the main thread. */
    public void loadAsync(UUID uuid, Consumer<PlayerAuraData> after) {
        Player online = plugin.getServer().getPlayer(uuid);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerAuraData data = plugin.getDatabaseManager().loadPlayer(uuid);
            // A player who quit (or quit and joined again) before the load finished is not cached
            // from it, and a record that getOrCreate already read for an earlier change stays.
            if (plugin.getServer().getPlayer(uuid) != online) return;
            // Cached before the callback is scheduled, so the callback already sees the player as
            // loaded.
            cache.putIfAbsent(uuid, data);
            if (after != null) {
                // runTask hands the callback back to the main server thread.
                plugin.getServer().getScheduler().runTask(plugin, () -> after.accept(data));
            }
        });
    }

    /** Persists a player's data asynchronously (fire and forget). */
    public void saveAsync(UUID uuid) {
        // Does nothing for players not in the cache; the record object is captured now and written
        // later off-thread.
        PlayerAuraData data = cache.get(uuid);
        if (data == null) {
            return;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> plugin.getDatabaseManager().savePlayer(data));
    }

    /** Removes a player from the cache and saves the data asynchronously. */
    public void unload(UUID uuid) {
        // Removed first so get() returns null immediately; the removed record is still saved.
        PlayerAuraData data = cache.remove(uuid);
        if (data != null) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                    () -> plugin.getDatabaseManager().savePlayer(data));
        }
    }

    /** Synchronous bulk save of all cached players. */
    public void saveAllSync() {
        for (PlayerAuraData data : cache.values()) {
            // Runs on the calling thread and returns only after every cached record is written.
            plugin.getDatabaseManager().savePlayer(data);
        }
    }

    public PlayerAuraData get(UUID uuid) {
        return cache.get(uuid);
    }

    public PlayerAuraData get(Player player) {
        return cache.get(player.getUniqueId());
    }

    /** Returns cached data, reading the stored record first if not loaded yet. */
    public PlayerAuraData getOrCreate(UUID uuid) {
        // A change made before loadAsync finishes then starts from the stored record, so neither
        // the change nor the stored data is lost. The read runs on the calling thread.
        return cache.computeIfAbsent(uuid, plugin.getDatabaseManager()::loadPlayer);
    }

    public boolean isLoaded(UUID uuid) {
        return cache.containsKey(uuid);
    }

    public Map<UUID, PlayerAuraData> cache() {
        // Returns the live map, so changes by callers affect this service directly.
        return cache;
    }

    // ----------------------------------------------------------------------
    // Convenience mutations
    // ----------------------------------------------------------------------

    public void equip(Player player, String auraId) {
        PlayerAuraData data = getOrCreate(player.getUniqueId());
        // Ids are stored lower-cased; null clears the equipped aura.
        data.setEquippedAuraId(auraId == null ? null : auraId.toLowerCase(Locale.ROOT));
        saveAsync(player.getUniqueId());
    }

    public void unequip(Player player) {
        equip(player, null);
    }

    public boolean unlock(UUID uuid, String auraId) {
        PlayerAuraData data = getOrCreate(uuid);
        // A duplicate unlock returns false and skips the save.
        boolean added = data.getUnlocked().add(auraId.toLowerCase(Locale.ROOT));
        if (added) {
            saveAsync(uuid);
        }
        return added;
    }

    public boolean lock(UUID uuid, String auraId) {
        // Uses get rather than getOrCreate, so an unloaded player gets no record and false.
        PlayerAuraData data = get(uuid);
        if (data == null) {
            return false;
        }
        boolean removed = data.getUnlocked().remove(auraId.toLowerCase(Locale.ROOT));
        if (removed) {
            saveAsync(uuid);
        }
        return removed;
    }

    /** Toggles favorite state. @return true if now favorited. */
    public boolean toggleFavorite(Player player, String auraId) {
        PlayerAuraData data = getOrCreate(player.getUniqueId());
        boolean nowFavorite = data.toggleFavorite(auraId);
        saveAsync(player.getUniqueId());
        return nowFavorite;
    }

    public void setClass(UUID uuid, String classId) {
        PlayerAuraData data = getOrCreate(uuid);
        data.setPlayerClass(classId == null ? null : classId.toLowerCase(Locale.ROOT));
        saveAsync(uuid);
    }
}
