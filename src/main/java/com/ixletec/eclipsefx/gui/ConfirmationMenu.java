/*
 * Three-row yes/no chest that shows the prompt text on an inert paper item. Below it are confirm
 * and cancel buttons whose callbacks the caller supplies.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Generic confirm / cancel menu. */
public class ConfirmationMenu extends GuiMenu {

    private final String prompt;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    public ConfirmationMenu(EclipseFXPlugin plugin, Player player, String prompt,
                            Runnable onConfirm, Runnable onCancel) {
        super(plugin, player);
        this.prompt = prompt;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    public String title() {
        return theme.colorize("warning", "Confirm Action");
    }

    @Override
    public int size() {
        return 27;
    }

    @Override
    protected void decorate() {
        fillBorder();
        set(13, plugin.getGuiManager().tag(
                ItemBuilder.of(Material.PAPER)
                        .name("<yellow>" + prompt)
                        .addLore("<gray>Choose an option below")
                        .hideAttributes().build(), "none", null));
        set(11, button(Material.LIME_WOOL, "<green>Confirm", "confirm", null, "<gray>Yes, proceed"));
        set(15, button(Material.RED_WOOL, "<red>Cancel", "cancel", null, "<gray>No, go back"));
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        String action = action(event);
        if ("confirm".equals(action)) {
            plugin.getSoundService().success(player);
            // The menu is not closed here; closing it or opening another menu is left to the
            // callback. With a null callback, the menu stays open.
            if (onConfirm != null) onConfirm.run();
        } else if ("cancel".equals(action)) {
            plugin.getSoundService().click(player);
            // Without a cancel callback, cancel just closes the inventory.
            if (onCancel != null) onCancel.run();
            else player.closeInventory();
        }
    }
}
