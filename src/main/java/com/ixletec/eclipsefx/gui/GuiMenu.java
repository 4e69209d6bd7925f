package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Theme;
import com.ixletec.eclipsefx.util.ItemBuilder;
import com.ixletec.eclipsefx.util.MiniMessageUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Base inventory menu. Each subclass declares a title, a size and a decoration/
 * click handler. Borders can be re-themed with custom materials or a
 * multi-material animation cycle ("live border") driven by the GUI tick task.
 */
public abstract class GuiMenu implements InventoryHolder {

    protected final EclipseFXPlugin plugin;
    protected final Player player;
    protected final Theme theme;
    /**
     * Null until build(). refresh() and animate() check for that.
     */
    protected Inventory inventory;

    protected GuiMenu(EclipseFXPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.theme = plugin.getThemeManager().getActiveTheme();
    }

    /** @return the menu title (MiniMessage). */
    public abstract String title();

    /** @return inventory size (multiple of 9). */
    public abstract int size();

    /** Fills decoration and items into the built inventory. */
    protected abstract void decorate();

    /** Handles a click inside this menu. */
    public abstract void onClick(InventoryClickEvent event);

    /** Builds the inventory (called once when the menu opens). */
    public Inventory build() {
        // This menu is the holder. GuiManager.handleClick relies on that to route clicks here.
        inventory = Bukkit.createInventory(this, size(), MiniMessageUtil.parse(title()));
        decorate();
        return inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Player getPlayer() {
        return player;
    }

    /** Whether this menu uses an animated (live) border. */
    public boolean isAnimated() {
        // A border cycle must be present as well as the flag, or animate() would have nothing to
        // pick from.
        return theme.isAnimatedBorder() && !theme.getBorderCycle().isEmpty();
    }

    /** Cycles border materials at the given animation tick. */
    public void animate(long tick) {
        List<Material> cycle = theme.getBorderCycle();
        if (cycle.isEmpty() || inventory == null) {
            return;
        }
        int rows = size() / 9;
        for (int slot = 0; slot < size(); slot++) {
            if (!isBorderSlot(slot, rows)) continue;
            // Don't touch slots holding real interactive items.
            ItemStack current = inventory.getItem(slot);
            // Only empty slots and decoration panes (in any material, as decorPane builds them) are
            // repainted. Buttons placed on the border, like back and close, are kept.
            if (current != null && !current.equals(decorPane(current.getType()))) continue;
            // The slot offsets the phase so neighbours differ. With a 3-material cycle at tick 10,
            // slot 0 gets index 1 and slot 1 gets index 2. The modulo runs before the cast, so the
            // index is always below cycle.size().
            Material mat = cycle.get((int) ((tick + slot) % cycle.size()));
            inventory.setItem(slot, decorPane(mat));
        }
    }

    // ------------------------------------------------------------------
    // Helpers for subclasses
    // ------------------------------------------------------------------

    /** Fills the entire inventory with the theme background pane. */
    protected void fillBackground() {
        ItemStack bg = decorPane(theme.getBackgroundMaterial());
        for (int i = 0; i < size(); i++) {
            inventory.setItem(i, bg);
        }
    }

    /** Fills only the border slots with the theme border pane. */
    protected void fillBorder() {
        int rows = size() / 9;
        ItemStack border = decorPane(theme.getBorderMaterial());
        for (int slot = 0; slot < size(); slot++) {
            if (isBorderSlot(slot, rows)) {
                inventory.setItem(slot, border);
            }
        }
    }

    /**
     * For 6 rows the border is slots 0-8, slots 45-53 and columns 0 and 8. Slot 17 is row 1 col 8,
     * so it is a border slot.
     */
    protected boolean isBorderSlot(int slot, int rows) {
        int row = slot / 9;
        int col = slot % 9;
        return row == 0 || row == rows - 1 || col == 0 || col == 8;
    }

    protected ItemStack decorPane(Material material) {
        // Decoration is tagged "none", so a click on it gives a non-null action that no menu's
        // handler matches.
        return plugin.getGuiManager().tag(
                ItemBuilder.of(material).name("<gray></gray>").hideAttributes().build(), "none", null);
    }

    /**
     * Builds and tags a clickable item in one step.
     *
     * @param material icon
     * @param name     display name (MiniMessage)
     * @param action   action id for click routing
     * @param value    optional value
     * @param lore     lore lines
     * @return the item
     */
    protected ItemStack button(Material material, String name, String action, String value, String... lore) {
        ItemBuilder builder = ItemBuilder.of(material).name(name).hideAttributes();
        for (String line : lore) {
            builder.addLore(line);
        }
        return plugin.getGuiManager().tag(builder.build(), action, value);
    }

    /** Places an item into a slot. */
    protected void set(int slot, ItemStack item) {
        // Out-of-range slots are silently ignored, such as slot 45 in a 45-slot menu.
        if (slot >= 0 && slot < size()) {
            inventory.setItem(slot, item);
        }
    }

    /** Rebuilds the inventory contents in place. */
    protected void refresh() {
        if (inventory != null) {
            // Clearing wipes the border as well, so decorate() must redraw it. Animated panes
            // return on the next timer run.
            inventory.clear();
            decorate();
        }
    }

    /** A standard "back" button (arrow to the previous chest). */
    protected ItemStack backButton(String action) {
        return button(Material.ARROW, "<yellow>Back", action, null,
                "<gray>Return to the previous menu");
    }

    /** A standard "close" button. */
    protected ItemStack closeButton() {
        return button(Material.BARRIER, "<red>Close", "close", null,
                "<gray>Close this menu");
    }

    /**
     * Convenience for reading the action tagged on the clicked item.
     *
     * @param event click event
     * @return the action id or null
     */
    protected String action(InventoryClickEvent event) {
        // An empty slot or untagged item gives null, and every menu's onClick returns on that.
        return plugin.getGuiManager().actionOf(event.getCurrentItem());
    }

    /** Convenience for reading the value tagged on the clicked item. */
    protected String value(InventoryClickEvent event) {
        return plugin.getGuiManager().valueOf(event.getCurrentItem());
    }
}
