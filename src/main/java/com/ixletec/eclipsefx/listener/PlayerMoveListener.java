package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.AuraTrigger;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/** Flags the jumping and world-change triggers. Walking and idle are tracked by the engine. */
public class PlayerMoveListener implements Listener {

    private final EclipseFXPlugin plugin;

    public PlayerMoveListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // A head turn keeps the position and changes only yaw and pitch.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;
        Player player = event.getPlayer();
        // The player is still on the ground in the move that starts a jump, so rising while
        // grounded marks the take-off. Later moves in the air do not flag again.
        if (to.getY() > from.getY() && player.isOnGround()) {
            plugin.getApi().triggerAuraEffect(player, AuraTrigger.JUMPING.name());
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        plugin.getApi().triggerAuraEffect(event.getPlayer(), AuraTrigger.WORLD_CHANGE.name());
    }
}
