// Stand-in for the Paper server API: who runs a command (a player or the console).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible, Audience {
    String getName();
    void sendMessage(String message);
}
