package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.AuraTrigger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Loads a joining player's aura data and fires the join trigger once it is ready. */
public class PlayerJoinListener implements Listener {

    private final EclipseFXPlugin plugin;

    public PlayerJoinListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The callback runs on the main thread after the data is cached, so the join trigger sees
        // the player's equipped aura.
        plugin.getPlayerDataService().loadAsync(player.getUniqueId(),
                data -> plugin.getApi().triggerAuraEffect(player, AuraTrigger.JOIN.name()));
    }
}
