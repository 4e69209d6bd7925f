package com.ixletec.eclipsefx.service;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Central particle spawner.
 *
 * <p>{@code DUST} and {@code DUST_COLOR_TRANSITION} particles are given a
 * {@link Particle.DustOptions} or {@link Particle.DustTransition}. Particle
 * names referenced in aura files are resolved here; an invalid name falls back
 * to {@code DUST}.
 */
public class ParticleService {

    /** Cache of resolved particle types so we don't re-run valueOf each tick. */
    private final Map<String, Particle> resolveCache = new ConcurrentHashMap<>();

    /**
     * Resolves a particle name, falling back to {@link Particle#DUST} if the
     * server version does not recognise it.
     *
     * @param name particle enum name (case-insensitive)
     * @return resolved particle (never null)
     */
    public Particle resolve(String name) {
        // A null name yields DUST without touching the cache.
        if (name == null) return Particle.DUST;
        // Upper-cased keys let differently cased names share one entry; invalid names are cached
        // as DUST, so a failed valueOf is not repeated. The cache grows by one entry per distinct
        // name.
        return resolveCache.computeIfAbsent(name.toUpperCase(Locale.ROOT), key -> {
            try {
                return Particle.valueOf(key);
            } catch (IllegalArgumentException ex) {
                return Particle.DUST;
            }
        });
    }

    /**
     * Spawns particles only for the supplied player list.
     *
     * @param viewers        players allowed to see the particles (empty = no-op)
     * @param loc            location to spawn at
     * @param particleName   particle type name
     * @param primary        primary color
     * @param secondary      secondary color (dust transition end)
     * @param size           particle size
     * @param count          spawn count
     * @param extra          extra/speed parameter
     */
    public void spawn(List<Player> viewers, Location loc, String particleName,
                      Color primary, Color secondary, double size, int count, double extra) {
        // Spawning per viewer means only the listed players see the particles; an empty list
        // spawns nothing.
        if (viewers.isEmpty()) return;
        Particle particle = resolve(particleName);
        // Built once and reused for every viewer.
        Object data = dataFor(particle, primary, secondary, size);
        for (Player viewer : viewers) {
            if (data != null) {
                // Zero offsets place every particle exactly at the location; extra acts as the
                // speed value.
                viewer.spawnParticle(particle, loc, count, 0, 0, 0, extra, data);
            } else {
                viewer.spawnParticle(particle, loc, count, 0, 0, 0, extra);
            }
        }
    }

    /**
     * Spawns particles visible to all players in the world.
     *
     * @param world        world
     * @param loc          location
     * @param particleName particle name
     * @param primary      primary color
     * @param secondary    secondary color
     * @param size         particle size
     * @param count        count
     * @param extra        extra value
     */
    public void spawnPublic(World world, Location loc, String particleName,
                            Color primary, Color secondary, double size, int count, double extra) {
        // Visible to every player in range in that world; the world must be non-null.
        Particle particle = resolve(particleName);
        Object data = dataFor(particle, primary, secondary, size);
        if (data != null) {
            world.spawnParticle(particle, loc, count, 0, 0, 0, extra, data);
        } else {
            world.spawnParticle(particle, loc, count, 0, 0, 0, extra);
        }
    }

    /**
     * Builds the data object required by DUST and DUST_COLOR_TRANSITION.
     * Returns null for any other particle.
     */
    private Object dataFor(Particle particle, Color primary, Color secondary, double size) {
        if (particle == Particle.DUST) {
            // Size is clamped to at least 0.1; e.g. 0 becomes 0.1.
            return new Particle.DustOptions(primary, (float) Math.max(0.1, size));
        }
        if (particle == Particle.DUST_COLOR_TRANSITION) {
            return new Particle.DustTransition(primary, secondary, (float) Math.max(0.1, size));
        }
        // Any other particle is spawned without a data object.
        return null;
    }
}
