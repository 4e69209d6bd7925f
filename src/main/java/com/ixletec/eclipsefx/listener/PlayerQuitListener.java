package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** Saves and drops everything the plugin holds for a player who leaves. */
public class PlayerQuitListener implements Listener {

    private final EclipseFXPlugin plugin;

    public PlayerQuitListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // unload removes the cached record and saves it off the main thread.
        plugin.getPlayerDataService().unload(uuid);
        plugin.getTriggerManager().clear(uuid);
        // remove drops the preview cooldown as well as any running preview.
        plugin.getPreviewService().remove(uuid);
        plugin.getGuiManager().closeTracking(player);
        plugin.getGuiManager().cancelInput(uuid);
    }
}
