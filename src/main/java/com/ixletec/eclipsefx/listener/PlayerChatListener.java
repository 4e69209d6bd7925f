package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Takes the chat line of a player who was prompted by a menu, so it never reaches chat. */
public class PlayerChatListener implements Listener {

    private final EclipseFXPlugin plugin;

    public PlayerChatListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getGuiManager().hasPendingInput(player.getUniqueId())) return;
        // Cancelled first so the answer is not broadcast. This event may run off the main thread;
        // submitInput runs the handler on the main thread.
        event.setCancelled(true);
        plugin.getGuiManager().submitInput(player, event.getMessage());
    }
}
