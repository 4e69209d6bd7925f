package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks open GUIs, drives the animation tick, and routes click/close events
 * back to the owning {@link GuiMenu}. Clickable items are tagged with a
 * PersistentDataContainer "gui_action" key so menus can identify them safely.
 */
public class GuiManager {

    private final EclipseFXPlugin plugin;
    private final NamespacedKey actionKey;
    private final NamespacedKey valueKey;

    /**
     * One tracked menu per player. Opening another replaces the entry.
     */
    private final Map<UUID, GuiMenu> open = new ConcurrentHashMap<>();
    /**
     * One pending chat handler per player. A later awaitInput replaces the earlier one.
     */
    private final Map<UUID, Consumer<String>> pendingInput = new ConcurrentHashMap<>();
    private BukkitTask animationTask;
    /**
     * Counts timer runs, not server ticks. Each run is 5 server ticks.
     */
    private long tick;

    public GuiManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        this.actionKey = new NamespacedKey(plugin, "gui_action");
        this.valueKey = new NamespacedKey(plugin, "gui_value");
    }

    /** Starts the periodic animation tick used by animated GUIs. */
    public void start() {
        // Stops a second call from scheduling a second timer.
        if (animationTask != null) return;
        // Runs every 5 server ticks, first after 5, and only repaints menus that report
        // isAnimated().
        animationTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            tick++;
            for (GuiMenu menu : open.values()) {
                if (menu.isAnimated()) {
                    menu.animate(tick);
                }
            }
        }, 5L, 5L);
    }

    public void stop() {
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
        // Tracking is dropped, but open inventories and pending chat handlers stay as they are.
        open.clear();
    }

    /** Opens a menu for the given player. */
    public void open(GuiMenu menu) {
        Inventory inv = menu.build();
        open.put(menu.getPlayer().getUniqueId(), menu);
        menu.getPlayer().openInventory(inv);
        plugin.getSoundService().open(menu.getPlayer());
    }

    /** Routes a click inside our GUI to the owning menu. */
    public void handleClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof GuiMenu menu)) return;
        // Every click is cancelled while a GuiMenu is the top inventory, even in the player's own
        // slots and outside the window, so no item can be moved.
        event.setCancelled(true);
        // A null clicked inventory means a click outside the window. The menu is not told.
        if (event.getClickedInventory() == null) return;
        menu.onClick(event);
    }

    public void handleClose(InventoryCloseEvent event) {
        // Only the closing menu's own entry is dropped: open() tracks the next menu before the old
        // one's close event arrives, and that entry must stay.
        if (event.getInventory().getHolder() instanceof GuiMenu menu) {
            open.remove(event.getPlayer().getUniqueId(), menu);
        }
    }

    /** Removes tracking for a player. */
    public void closeTracking(Player player) {
        open.remove(player.getUniqueId());
    }

    /** @return the global animation tick counter. */
    public long getTick() {
        return tick;
    }

    /** Registers a one-shot chat-input handler for the given player. */
    public void awaitInput(Player player, Consumer<String> handler) {
        pendingInput.put(player.getUniqueId(), handler);
    }

    public boolean hasPendingInput(UUID uuid) {
        return pendingInput.containsKey(uuid);
    }

    public void cancelInput(UUID uuid) {
        pendingInput.remove(uuid);
    }

    /** Completes a pending chat-input handler. Returns true if one was waiting. */
    public boolean submitInput(Player player, String text) {
        // Removing before running makes the handler one-shot. A second message returns false.
        Consumer<String> handler = pendingInput.remove(player.getUniqueId());
        if (handler == null) return false;
        // Runs on the main thread on a later tick, so handlers may open inventories. True is
        // returned before the handler runs.
        plugin.getServer().getScheduler().runTask(plugin, () -> handler.accept(text));
        return true;
    }

    /** Tags an item stack with an action and optional value. */
    public ItemStack tag(ItemStack item, String action, String value) {
        ItemMeta meta = item.getItemMeta();
        // An item with no meta is returned untagged, so actionOf() later yields null for it.
        if (meta != null) {
            meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            // A null value leaves any value already on the item untouched.
            if (value != null) {
                meta.getPersistentDataContainer().set(valueKey, PersistentDataType.STRING, value);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /** @return the action id tagged on the item, or null. */
    public String actionOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
    }

    /** @return the value tagged on the item, or null. */
    public String valueOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(valueKey, PersistentDataType.STRING);
    }
}
