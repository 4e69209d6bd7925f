/*
 * Admin palette in a five-row chest. Some buttons open other menus, some run reload or debug
 * directly, and the rest close the GUI and collect one line of chat through prompt. Each prompted
 * action parses that line in its own handler and looks up or creates auras through the aura
 * service. It then reports the result with a message key or opens the aura editor.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.PlayerAuraData;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Admin command palette for quick access to all core operations. */
public class CommandPaletteMenu extends GuiMenu {

    public CommandPaletteMenu(EclipseFXPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    public String title() {
        return theme.colorize("primary", "Command Palette");
    }

    @Override
    public int size() {
        return 45;
    }

    @Override
    protected void decorate() {
        // Buttons are set after the border, so slots 40 and 44 on the bottom row replace border
        // panes. The other buttons sit inside rows 1 and 3.
        fillBorder();
        set(10, button(Material.NETHER_STAR, "<light_purple>Open Aura Library", "library", null));
        set(11, button(Material.ANVIL, "<green>Create Aura", "create", null));
        set(12, button(Material.ITEM_FRAME, "<aqua>Clone Aura", "clone", null, "<gray>source → new id"));
        set(13, button(Material.PAPER, "<aqua>Import Aura", "import", null));
        set(14, button(Material.MAP, "<yellow>Export Aura", "export", null, "<gray>Get a shareable code"));
        set(15, button(Material.COMPARATOR, "<aqua>Performance", "performance", null));
        set(16, button(Material.SUNFLOWER, "<green>Reload", "reload", null));
        set(29, button(Material.SPYGLASS, "<yellow>Debug", "debug", null));
        set(31, button(Material.DRAGON_EGG, "<gradient:#a855f7:#ffd700>Trigger Awakening</gradient>", "awaken", null,
                "<gray>Awaken an aura on yourself"));
        set(33, button(Material.ENDER_EYE, "<aqua>Search Player Data", "searchplayer", null,
                "<gray>Look up a player's auras"));
        set(40, backButton("back"));
        set(44, closeButton());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        String action = action(event);
        if (action == null) return;
        switch (action) {
            case "library" -> plugin.getGuiManager().open(
                    new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.ALL, null));
            case "performance" -> plugin.getGuiManager().open(new PerformanceMenu(plugin, player));
            // The menu stays open after reload; only a message and a sound confirm it.
            case "reload" -> {
                plugin.reloadAll();
                plugin.getMessageManager().send(player, "reloaded");
                plugin.getSoundService().success(player);
            }
            case "debug" -> {
                // The inventory is closed first so the debug output can be read in chat.
                player.closeInventory();
                plugin.sendDebug(player);
            }
            case "create" -> prompt("create-prompt", input -> {
                // The id is the input trimmed, lowercased and with each space turned into an
                // underscore. For "Ember Halo" the id is "ember_halo", and the trimmed "Ember
                // Halo" is passed as the second argument.
                String id = input.trim().toLowerCase().replace(' ', '_');
                // An existing id aborts with a message, and no menu is reopened.
                if (plugin.getAuraService().exists(id)) {
                    plugin.getMessageManager().send(player, "aura-exists");
                    return;
                }
                Aura aura = plugin.getAuraService().create(id, input.trim());
                plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura));
            });
            case "clone" -> prompt("clone-prompt", input -> {
                // Expects at least a source id and a new id separated by whitespace; extra tokens
                // are ignored. For example, "ember_halo Frost" calls clone with "ember_halo",
                // "frost" and "Frost".
                String[] parts = input.trim().split("\\s+");
                if (parts.length < 2) {
                    plugin.getMessageManager().send(player, "usage-clone");
                    return;
                }
                plugin.getAuraService().clone(parts[0], parts[1].toLowerCase(), parts[1])
                        .ifPresentOrElse(
                                aura -> plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura)),
                                () -> plugin.getMessageManager().send(player, "clone-failed"));
            });
            // The code is passed untrimmed. A decoded aura is registered and then saved.
            case "import" -> prompt("import-prompt", code ->
                    plugin.getImportExportService().importCode(code).ifPresentOrElse(aura -> {
                        plugin.getAuraService().register(aura);
                        plugin.getAuraService().save(aura);
                        plugin.getMessageManager().send(player, "aura-imported");
                    }, () -> plugin.getMessageManager().send(player, "import-failed")));
            case "export" -> prompt("export-prompt", input ->
                    plugin.getAuraService().get(input.trim().toLowerCase()).ifPresentOrElse(aura -> {
                        String encoded = plugin.getImportExportService().export(aura);
                        plugin.getMessageManager().send(player, "export-success");
                        // Sent plain so the code can be copied from chat.
                        plugin.getMessageManager().sendPlain(player, "<gray>" + encoded);
                    }, () -> plugin.getMessageManager().send(player, "aura-not-found")));
            // Awakens the named aura on the admin who clicked, not on another player.
            case "awaken" -> prompt("awaken-prompt", input ->
                    plugin.getAuraService().get(input.trim().toLowerCase()).ifPresentOrElse(
                            aura -> plugin.getAwakeningService().awaken(player, aura),
                            () -> plugin.getMessageManager().send(player, "aura-not-found")));
            case "searchplayer" -> prompt("searchplayer-prompt", input -> {
                // An exact-name lookup through the server only finds online players.
                Player target = plugin.getServer().getPlayerExact(input.trim());
                if (target == null) {
                    plugin.getMessageManager().send(player, "player-not-found");
                    return;
                }
                PlayerAuraData data = plugin.getPlayerDataService().get(target.getUniqueId());
                // Missing player data counts as zero unlocked auras.
                int unlocked = data == null ? 0 : data.getUnlocked().size();
                plugin.getMessageManager().sendRaw(player,
                        "<gray>" + target.getName() + " has <white>" + unlocked + "</white> unlocked auras.");
            });
            // Back always opens the admin dashboard.
            case "back" -> plugin.getGuiManager().open(new AdminDashboardMenu(plugin, player));
            case "close" -> player.closeInventory();
            default -> { }
        }
    }

    /** Closes the GUI and waits for chat input, then runs the handler. */
    private void prompt(String messageKey, Consumer<String> handler) {
        player.closeInventory();
        plugin.getMessageManager().send(player, messageKey);
        // pendingInput is keyed by player UUID, so this replaces any handler already waiting.
        // GuiManager.submitInput removes the handler on the next chat line and runs it on the
        // server thread, so it fires once.
        plugin.getGuiManager().awaitInput(player, handler);
    }
}
