/*
 * Decides whether an aura trigger holds for a player, using live Player flags, per-UUID movement
 * timestamps and event flags that expire after a number of ticks. The caller advances the clock
 * with setTick and should call updateMovement for each player before isActive. That order matters
 * because idle, walking and sprinting compare currentTick with the last tick movement was seen.
 * Per-player state is created on the first flag or movement update and removed by clear.
 */
package com.ixletec.eclipsefx.engine;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.AuraTrigger;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Evaluates {@link AuraTrigger}s for players using tracked movement state plus short-lived event flags.
 * All timing is in scheduler ticks.
 */
public class TriggerManager {

    private final EclipseFXPlugin plugin;

    /**
     * Holds the last sampled position, the tick of the last real move and an absolute expiry tick
     * for each event trigger. initialised stays false until the first sample, so that sample sets
     * a baseline instead of counting as movement.
     */
    private static final class State {
        double lastX, lastY, lastZ;
        long lastMoveTick;
        boolean initialised;
        final Map<AuraTrigger, Long> eventExpiry = new EnumMap<>(AuraTrigger.class);
    }

    private final Map<UUID, State> states = new ConcurrentHashMap<>();
    /**
     * volatile, so a tick set on one thread is seen by readers on another.
     */
    private volatile long currentTick;

    public TriggerManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /** Advances the internal tick clock. */
    public void setTick(long tick) {
        this.currentTick = tick;
    }

    public long currentTick() {
        return currentTick;
    }

    /** Marks an event trigger as active for a player for the given number of ticks. */
    public void flag(UUID uuid, AuraTrigger trigger, int ticks) {
        State state = states.computeIfAbsent(uuid, u -> new State());
        // Expiry is absolute and inclusive: a flag set at tick 100 for 10 ticks stays active
        // through tick 110. A duration of 0 or less still lasts one tick, and a later flag
        // overwrites an earlier one even if it is shorter.
        state.eventExpiry.put(trigger, currentTick + Math.max(1, ticks));
    }

    /** Convenience overload using the configured default trigger duration. */
    public void flag(Player player, AuraTrigger trigger) {
        flag(player.getUniqueId(), trigger, plugin.getConfigManager().getEventTriggerTicks());
    }

    public void clear(UUID uuid) {
        // Drops movement history and event flags, so the next update starts a fresh baseline.
        states.remove(uuid);
    }

    /** Updates movement bookkeeping from the player's current location. */
    public void updateMovement(Player player) {
        State state = states.computeIfAbsent(player.getUniqueId(), u -> new State());
        Location loc = player.getLocation();
        if (!state.initialised) {
            state.lastX = loc.getX();
            state.lastY = loc.getY();
            state.lastZ = loc.getZ();
            state.lastMoveTick = currentTick;
            state.initialised = true;
            return;
        }
        double dx = loc.getX() - state.lastX;
        double dy = loc.getY() - state.lastY;
        double dz = loc.getZ() - state.lastZ;
        // The squared distance is compared to avoid a square root. Because the position is
        // resampled on every call, slow drift under the threshold per update never counts as
        // movement.
        if (dx * dx + dy * dy + dz * dz > 0.0016) { // > 0.04 blocks = real movement, ignore head-turns
            state.lastMoveTick = currentTick;
        }
        state.lastX = loc.getX();
        state.lastY = loc.getY();
        state.lastZ = loc.getZ();
    }

    /** Returns true when the given trigger is currently active for the player. */
    public boolean isActive(Player player, AuraTrigger trigger) {
        State state = states.get(player.getUniqueId());
        return switch (trigger) {
            case ALWAYS -> true;
            // A player with no state is never idle, though ALWAYS and the pose-based triggers
            // still work.
            case IDLE -> state != null && currentTick - state.lastMoveTick >= plugin.getConfigManager().getIdleThresholdTicks();
            case WALKING -> isMoving(state) && !player.isSprinting();
            case SPRINTING -> player.isSprinting() && isMoving(state);
            case SNEAKING -> player.isSneaking();
            case FLYING -> player.isFlying() || player.isGliding();
            case SWIMMING -> player.isSwimming();
            case LOW_HEALTH -> isLowHealth(player);
            // Every other trigger is read as an event flag set through flag.
            default -> isEventActive(state, trigger);
        };
    }

    private boolean isMoving(State state) {
        // Movement counts within 2 ticks, so a move recorded at tick 100 still counts at tick 102.
        return state != null && currentTick - state.lastMoveTick <= 2;
    }

    private boolean isEventActive(State state, AuraTrigger trigger) {
        if (state == null) {
            return false;
        }
        Long expiry = state.eventExpiry.get(trigger);
        // Expired entries are kept, and only this comparison makes them inactive.
        return expiry != null && expiry >= currentTick;
    }

    private boolean isLowHealth(Player player) {
        double max = 20.0;
        AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
        if (attr != null) {
            max = attr.getValue();
        }
        // With no attribute, max health falls back to 20, and a non-positive max never counts as
        // low. For example, 5 of 20 health is 0.25, which is low at any threshold of 0.25 or more.
        return max > 0 && player.getHealth() / max <= plugin.getConfigManager().getLowHealthThreshold();
    }
}
