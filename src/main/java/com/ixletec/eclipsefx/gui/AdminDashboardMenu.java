/*
 * Builds the admin dashboard, a five-row menu of tagged buttons, and routes each click by its
 * action string to another menu, a plugin service or a text prompt. Performance, library (all
 * scope, no category), palette and back open their menus directly. The editor, create and import
 * actions close the inventory, send a prompt message and pass a callback to the GUI manager's
 * awaitInput; on success that callback opens AuraEditorMenu on the chosen aura.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * The admin console main menu.
 */
public class AdminDashboardMenu extends GuiMenu {

    public AdminDashboardMenu(EclipseFXPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    public String title() {
        return theme.colorize("primary", "EclipseFX") + " <dark_gray>| <red>Admin Dashboard";
    }

    @Override
    public int size() {
        // Five rows of nine, so slots run 0 to 44; the back button at 40 is the bottom-row centre
        // and close at 44 is its right end.
        return 45;
    }

    @Override
    protected void decorate() {
        fillBorder();
        set(10, button(Material.COMPARATOR, "<aqua>Performance Dashboard", "performance", null, "<gray>Live engine diagnostics"));
        set(12, button(Material.NETHER_STAR, "<light_purple>Aura Library", "library", null, "<gray>Browse every aura"));
        set(14, button(Material.COMMAND_BLOCK, "<gold>Command Palette", "palette", null, "<gray>Quick admin actions"));
        set(16, button(Material.WRITABLE_BOOK, "<yellow>Aura Editor", "editor", null, "<gray>Edit an aura by id"));
        set(28, button(Material.ANVIL, "<green>Create Aura", "create", null, "<gray>Create a new blank aura"));
        set(30, button(Material.PAPER, "<aqua>Import Aura", "import", null, "<gray>Import an aura from a code"));
        set(32, button(Material.SUNFLOWER, "<green>Reload", "reload", null, "<gray>Reload all configuration"));
        set(34, button(Material.SPYGLASS, "<yellow>Debug Info", "debug", null, "<gray>Print diagnostics to chat"));

        set(40, backButton("back"));
        set(44, closeButton());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        String action = action(event);
        // Clicks that carry no action tag are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "performance" -> plugin.getGuiManager().open(new PerformanceMenu(plugin, player));
            case "library" -> plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.ALL, null));
            case "palette" -> plugin.getGuiManager().open(new CommandPaletteMenu(plugin, player));
            case "editor" -> promptEditor();
            case "create" -> promptCreate();
            case "import" -> promptImport();
            // Reload runs reloadAll before the confirmation message and success sound, and does
            // not close or reopen the menu.
            case "reload" -> {
                plugin.reloadAll();
                plugin.getMessageManager().send(player, "reloaded");
                plugin.getSoundService().success(player);
            }
            case "debug" -> {
                player.closeInventory();
                plugin.sendDebug(player);
            }
            case "back" -> plugin.getGuiManager().open(new PlayerAuraMenu(plugin, player));
            case "close" -> player.closeInventory();
            default -> {
            }
        }
    }

    private void promptEditor() {
        player.closeInventory();
        plugin.getMessageManager().send(player, "editor-prompt");
        // The input is trimmed and lowercased before lookup, so " Fire_Ring " finds "fire_ring".
        // Spaces are not turned into underscores here as they are in promptCreate, and an unknown
        // id only sends aura-not-found.
        plugin.getGuiManager().awaitInput(player, input ->
                plugin.getAuraService().get(input.trim().toLowerCase()).ifPresentOrElse(
                        aura -> plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura)),
                        () -> plugin.getMessageManager().send(player, "aura-not-found")));
    }

    private void promptCreate() {
        player.closeInventory();
        plugin.getMessageManager().send(player, "create-prompt");
        plugin.getGuiManager().awaitInput(player, input -> {
            // The id is the trimmed, lowercased input with spaces turned into underscores, while
            // the display name keeps the trimmed original: "  Fire Ring " gives id "fire_ring" and
            // name "Fire Ring". An id that already exists stops here, before create is called.
            String id = input.trim().toLowerCase().replace(' ', '_');
            if (plugin.getAuraService().exists(id)) {
                plugin.getMessageManager().send(player, "aura-exists");
                return;
            }
            Aura aura = plugin.getAuraService().create(id, input.trim());
            plugin.getMessageManager().send(player, "aura-created");
            plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura));
        });
    }

    private void promptImport() {
        player.closeInventory();
        plugin.getMessageManager().send(player, "import-prompt");
        plugin.getGuiManager().awaitInput(player, code ->
                plugin.getImportExportService().importCode(code).ifPresentOrElse(aura -> {
                    // The imported aura is registered and then saved before the editor opens on
                    // it; an empty result from importCode sends import-failed instead.
                    plugin.getAuraService().register(aura);
                    plugin.getAuraService().save(aura);
                    plugin.getMessageManager().send(player, "aura-imported");
                    plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura));
                }, () -> plugin.getMessageManager().send(player, "import-failed")));
    }
}
