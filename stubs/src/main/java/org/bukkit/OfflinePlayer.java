// Stand-in for the Paper server API: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    // The online player, or null.
    Player getPlayer();
    boolean hasPlayedBefore();
}
