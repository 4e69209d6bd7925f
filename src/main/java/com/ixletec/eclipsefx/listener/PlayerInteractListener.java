/*
 * Turns three kinds of player events into aura triggers: right clicks become CASTING, broken
 * blocks MINING and a rise in experience level LEVEL_UP. Each handler passes the player and the
 * trigger's constant name to the plugin API's triggerAuraEffect. The listener keeps no state of
 * its own.
 */
package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.AuraTrigger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;

/** Flags the casting, mining and level-up triggers. */
public class PlayerInteractListener implements Listener {

    private final EclipseFXPlugin plugin;

    public PlayerInteractListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right clicks cast; left clicks and pressure plates do not.
        Action action = event.getAction();
        // Both right-click actions count, so casting fires whether or not a block was targeted.
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            plugin.getApi().triggerAuraEffect(event.getPlayer(), AuraTrigger.CASTING.name());
        }
    }

    /**
     * MONITOR with ignoreCancelled runs after the other priorities have decided, so a break that
     * another handler cancels flags nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        plugin.getApi().triggerAuraEffect(event.getPlayer(), AuraTrigger.MINING.name());
    }

    /**
     * Runs at MONITOR, after handlers at the other priorities, and only reads the two levels.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onLevel(PlayerLevelChangeEvent event) {
        // Losing levels, for example by enchanting, is not a level up.
        if (event.getNewLevel() > event.getOldLevel()) {
            plugin.getApi().triggerAuraEffect(event.getPlayer(), AuraTrigger.LEVEL_UP.name());
        }
    }
}
