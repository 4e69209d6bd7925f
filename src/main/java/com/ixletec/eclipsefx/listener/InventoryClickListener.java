package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/** Hands inventory clicks and closes to the GUI manager, which ignores inventories not its own. */
public class InventoryClickListener implements Listener {

    private final EclipseFXPlugin plugin;

    public InventoryClickListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        plugin.getGuiManager().handleClick(event);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        plugin.getGuiManager().handleClose(event);
    }
}
