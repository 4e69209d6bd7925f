// Stand-in for the Paper server API: a player who is not online.
package com.ixletec.standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class StandinOfflinePlayer implements OfflinePlayer {
    private final UUID uuid;
    private final String name;
    private final boolean playedBefore;

    StandinOfflinePlayer(UUID uuid, String name, boolean playedBefore) {
        this.uuid = uuid;
        this.name = name;
        this.playedBefore = playedBefore;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        // Always false, even while a player with this UUID is online; Paper's offline player
        // checks the online players.
        return false;
    }

    @Override
    public Player getPlayer() {
        return null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer p && uuid.equals(p.getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
