// Stand-in for the Paper server API: a hostile mob, made for damage and kill verbs.
package com.ixletec.standin;

import java.util.UUID;

import org.bukkit.Location;

public final class StandinMob extends StandinEntity {
    public StandinMob(Location location) {
        super(UUID.randomUUID(), "Zombie", location);
    }
}
