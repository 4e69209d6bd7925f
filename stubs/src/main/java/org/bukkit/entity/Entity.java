// Stand-in for the Paper server API: something in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable {
    UUID getUniqueId();
    String getName();
    World getWorld();
    // A copy of the entity's position.
    Location getLocation();
    boolean isOnGround();
}
