// Stand-in for the Paper server API: the console sender, which has every permission.
package com.ixletec.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;

public final class StandinConsole implements ConsoleCommandSender {
    private final StandinServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    StandinConsole(StandinServer server) {
        this.server = server;
    }

    // Everything the console was sent, without the "[CONSOLE] " prefix.
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[CONSOLE] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(StandinPlayer.plain(message));
    }

    @Override
    public boolean hasPermission(String node) {
        // True for every node; Paper's console, though op, is refused a node declared with default
        // false.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
