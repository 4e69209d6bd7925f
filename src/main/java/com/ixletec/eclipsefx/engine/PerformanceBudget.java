package com.ixletec.eclipsefx.engine;

import com.ixletec.eclipsefx.service.PerformanceService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lightweight budget accounting used to keep particle emission inside
 * configured limits. Counters are reset once per second from the engine's
 * own timer (see {@link #tick(long)}), so no locks are involved.
 */
public class PerformanceBudget {

    private final PerformanceService performance;
    private final Map<UUID, Integer> playerPoints = new HashMap<>();
    private int globalPoints;
    private long windowStartTick;
    private int lastGlobalPointsPerSecond;

    public PerformanceBudget(PerformanceService performance) {
        this.performance = performance;
    }

    /** Called once per server tick; rolls the per-second accounting window. */
    public void tick(long currentTick) {
        // 20 ticks is one second at the normal tick rate. windowStartTick starts at 0, so the
        // first roll happens at tick 20.
        if (currentTick - windowStartTick >= 20L) {
            // The finished window's total is kept for reporting before the counters are reset.
            lastGlobalPointsPerSecond = globalPoints;
            playerPoints.clear();
            globalPoints = 0;
            windowStartTick = currentTick;
        }
    }

    /**
     * Attempts to consume {@code points} of the particle budget for a
     * player. Returns true when the budget allows the emission.
     */
    public boolean tryConsume(UUID uuid, int points) {
        // Both limits are checked before anything is recorded, so a rejected request consumes
        // nothing. A request larger than either limit is always rejected.
        int current = playerPoints.getOrDefault(uuid, 0);
        if (current + points > performance.getMaxParticlesPerPlayer()) {
            return false;
        }
        if (globalPoints + points > performance.getGlobalParticleLimit()) {
            return false;
        }
        playerPoints.put(uuid, current + points);
        globalPoints += points;
        return true;
    }

    public int currentGlobalPoints() {
        return globalPoints;
    }

    public int lastGlobalPointsPerSecond() {
        return lastGlobalPointsPerSecond;
    }

    public int trackedPlayers() {
        return playerPoints.size();
    }
}
