// Stand-in for the Paper server API: a world (the server holds the implementation).
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public interface World {

    String getName();

    // Players in this world within radius blocks of the location.
    Collection<Player> getNearbyPlayers(Location location, double radius);

    List<Player> getPlayers();

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count,
                           double offsetX, double offsetY, double offsetZ, double extra, T data);

    // A lightning flash that does no damage.
    void strikeLightningEffect(Location location);
}
