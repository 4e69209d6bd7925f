/*
 * Tracks one player's equipped aura, class, unlocked and favourite aura ids, and render settings.
 * The id sets keep insertion order. hasUnlocked, isFavorite and toggleFavorite lower-case their
 * argument before looking it up, but getUnlocked and getFavorites return the live sets, so ids
 * added through them must already be lower-case to match.
 */
package com.ixletec.eclipsefx.model;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Per-player progression and preference state. */
public class PlayerAuraData {

    private final UUID uuid;
    private String equippedAuraId;
    private String playerClass;
    private final Set<String> unlocked = new LinkedHashSet<>();
    private final Set<String> favorites = new LinkedHashSet<>();
    private final PlayerAuraSettings settings = new PlayerAuraSettings();

    public PlayerAuraData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Nullable
    public String getEquippedAuraId() {
        return equippedAuraId;
    }

    public void setEquippedAuraId(@Nullable String equippedAuraId) {
        this.equippedAuraId = equippedAuraId;
    }

    @Nullable
    public String getPlayerClass() {
        return playerClass;
    }

    public void setPlayerClass(@Nullable String playerClass) {
        this.playerClass = playerClass;
    }

    public Set<String> getUnlocked() {
        return unlocked;
    }

    public Set<String> getFavorites() {
        return favorites;
    }

    public PlayerAuraSettings getSettings() {
        return settings;
    }

    public boolean hasUnlocked(String auraId) {
        // Lower-cases with the default locale; a null id throws NullPointerException.
        return unlocked.contains(auraId.toLowerCase());
    }

    public boolean isFavorite(String auraId) {
        return favorites.contains(auraId.toLowerCase());
    }

    /**
     * Returns the new state: true when the id was added, false when it was removed. "Frost" and
     * "FROST" toggle the same key.
     */
    public boolean toggleFavorite(String auraId) {
        String key = auraId.toLowerCase();
        if (favorites.contains(key)) {
            favorites.remove(key);
            return false;
        }
        favorites.add(key);
        return true;
    }
}
