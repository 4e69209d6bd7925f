package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages time-limited live previews of auras without persisting equip state.
 * Enforces a per-player preview cooldown from configuration.
 */
public class PreviewService {

    private static final class Session {
        final String auraId;
        final long expiryMillis;

        Session(String auraId, long expiryMillis) {
            this.auraId = auraId;
            this.expiryMillis = expiryMillis;
        }
    }

    private final EclipseFXPlugin plugin;
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    private final Map<UUID, Long> cooldownUntil = new ConcurrentHashMap<>();

    public PreviewService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Attempts to start a preview session.
     *
     * @return true if started, false if still on preview cooldown
     */
    public boolean start(UUID uuid, String auraId, int seconds) {
        long now = System.currentTimeMillis();
        if (isOnCooldown(uuid)) {
            return false;
        }
        // Multiplied as long so large durations do not overflow int arithmetic.
        long expiry = now + seconds * 1000L;
        sessions.put(uuid, new Session(auraId.toLowerCase(), expiry));
        int cooldown = plugin.getConfigManager().getPreviewCooldownSeconds();
        // Cooldown starts when the preview ends. For example, a 10 s preview with a 30 s cooldown
        // allows the next start 40 s after this one.
        cooldownUntil.put(uuid, expiry + cooldown * 1000L);
        return true;
    }

    /** @return the aura id currently being previewed by the player, or null. */
    public String activeAura(UUID uuid) {
        Session session = sessions.get(uuid);
        if (session == null) {
            return null;
        }
        // Expired sessions are dropped on read, even between tick() runs.
        if (System.currentTimeMillis() >= session.expiryMillis) {
            sessions.remove(uuid);
            return null;
        }
        return session.auraId;
    }

    public boolean isPreviewing(UUID uuid) {
        return activeAura(uuid) != null;
    }

    public void cancel(UUID uuid) {
        // Leaves the cooldown in place; use remove() to clear both.
        sessions.remove(uuid);
    }

    /** Removes all preview state for a player. */
    public void remove(UUID uuid) {
        sessions.remove(uuid);
        cooldownUntil.remove(uuid);
    }

    public boolean isOnCooldown(UUID uuid) {
        Long until = cooldownUntil.get(uuid);
        return until != null && System.currentTimeMillis() < until;
    }

    public long remainingCooldownSeconds(UUID uuid) {
        Long until = cooldownUntil.get(uuid);
        if (until == null) {
            return 0;
        }
        long remaining = until - System.currentTimeMillis();
        // Adds one after integer division, so any time left shows as at least 1. For example, 1500
        // ms gives 2 and 999 ms gives 1.
        return remaining > 0 ? (remaining / 1000L) + 1 : 0;
    }

    /** Expires finished preview sessions. */
    public void tick() {
        long now = System.currentTimeMillis();
        // Only sessions expire here; cooldown entries stay until remove().
        sessions.entrySet().removeIf(e -> now >= e.getValue().expiryMillis);
    }
}
