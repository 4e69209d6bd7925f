// Stand-in for the Paper server API: a world, which here is just a name with players in it.
package com.ixletec.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class StandinWorld implements World {
    private final StandinServer server;
    private final String name;
    private volatile int lightning;

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) list.add(p);
        }
        return list;
    }

    @Override
    public Collection<Player> getNearbyPlayers(Location location, double radius) {
        List<Player> list = new ArrayList<>();
        for (Player p : getPlayers()) {
            Location l = p.getLocation();
            double dx = l.getX() - location.getX();
            double dy = l.getY() - location.getY();
            double dz = l.getZ() - location.getZ();
            if (dx * dx + dy * dy + dz * dz <= radius * radius) list.add(p);
        }
        return list;
    }

    // Sent to every player in this world.
    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Paper sends particles only to players within a set distance of the location. This stub
        // skips the distance check.
        for (Player p : getPlayers()) p.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        for (Player p : getPlayers()) {
            p.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        }
    }

    // Only counted: the stand-in draws nothing.
    @Override
    public void strikeLightningEffect(Location location) {
        lightning++;
    }

    // How many lightning effects struck this world.
    public int lightningStrikes() {
        return lightning;
    }

    @Override
    public String toString() {
        return "StandinWorld{" + name + "}";
    }
}
