/*
 * Builds a six-row chest menu for one player that shows their profile, their equipped aura and
 * three setting toggles, with buttons into the aura library, and routes clicks by the action
 * string each button is tagged with. decorate reads the player's stored record, which may be null,
 * and each helper falls back to a default display in that case. onClick instead uses getOrCreate,
 * so a toggle always has a record to flip. Toggle clicks flip one setting, save it asynchronously
 * and call refresh so the redraw shows the new state. Search and editor entries close the
 * inventory and hand the next step to a callback that runs on the player's typed input.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraCategory;
import com.ixletec.eclipsefx.model.PlayerAuraData;
import com.ixletec.eclipsefx.util.ItemBuilder;
import com.ixletec.eclipsefx.util.MiniMessageUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/** The main player-facing menu — profile, equip state and the library entry points. */
public class PlayerAuraMenu extends GuiMenu {

    public PlayerAuraMenu(EclipseFXPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    public String title() {
        return theme.colorize("primary", "EclipseFX") + " <dark_gray>| <gray>Aura Menu";
    }

    @Override
    public int size() {
        // 54 slots are six rows of nine, numbered 0 to 53, so slot 49 is the bottom-middle slot
        // and slot 53 is the bottom-right slot.
        return 54;
    }

    @Override
    protected void decorate() {
        fillBorder();

        // Uses plain get rather than getOrCreate, so opening the menu does not create a record;
        // every helper below accepts a null record.
        PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());

        // Profile head and currently equipped aura.
        set(11, profileHead(data));
        set(13, equippedItem(data));
        set(15, visibilityToggle(data));

        // Library entry points.
        set(19, button(Material.NETHER_STAR, "<light_purple>All Auras", "lib_all",
                null, "<gray>Browse every aura", "<yellow>Click to open"));
        set(20, button(Material.CHEST, "<green>Unlocked Auras", "lib_unlocked",
                null, "<gray>Auras you can equip", "<yellow>Click to open"));
        set(21, button(Material.GOLDEN_APPLE, "<gold>Favorites", "lib_favorites",
                null, "<gray>Your favorited auras", "<yellow>Click to open"));
        set(22, button(Material.IRON_SWORD, "<aqua>Class Auras", "lib_class",
                null, "<gray>Auras for your class", "<yellow>Click to open"));
        set(23, button(Material.BLAZE_POWDER, "<light_purple>Anime", "cat_ANIME",
                null, "<gray>Anime-style auras", "<yellow>Click to open"));
        set(24, button(Material.DIAMOND_SWORD, "<aqua>RPG Class", "cat_RPG_CLASS",
                null, "<gray>RPG class auras", "<yellow>Click to open"));
        set(25, button(Material.SUNFLOWER, "<green>Seasonal", "cat_SEASONAL",
                null, "<gray>Seasonal auras", "<yellow>Click to open"));
        set(29, button(Material.DRAGON_BREATH, "<yellow>Cultivation", "cat_CULTIVATION",
                null, "<gray>Cultivation auras", "<yellow>Click to open"));
        set(30, button(Material.SKELETON_SKULL, "<dark_aqua>Dungeon", "cat_DUNGEON",
                null, "<gray>Dungeon auras", "<yellow>Click to open"));
        set(31, button(Material.NAME_TAG, "<aqua>Search", "search",
                null, "<gray>Search auras by name", "<yellow>Click to type"));
        set(32, seeOthersToggle(data));
        set(33, densityToggle(data));

        // The button appears only when the player has the permission and the editor is enabled in
        // config; promptEditor checks the permission again, because a click only carries an action
        // string.
        if (player.hasPermission("eclipsefx.editor") && plugin.getConfigManager().isEditorEnabled()) {
            set(39, button(Material.WRITABLE_BOOK, "<gold>Aura Editor", "open_editor",
                    null, "<gray>Create and edit auras", "<yellow>Click to open"));
        }
        set(41, button(Material.REDSTONE, "<red>Unequip Aura", "unequip",
                null, "<gray>Remove your active aura"));
        set(49, closeButton());
        // The click handler checks this permission again before opening the dashboard.
        if (player.hasPermission("eclipsefx.admin")) {
            set(53, button(Material.COMMAND_BLOCK, "<red>Admin Dashboard", "open_admin",
                    null, "<gray>Open the admin dashboard"));
        }
    }

    private ItemStack profileHead(PlayerAuraData data) {
        // A player with no stored record is shown 0 unlocked auras.
        int unlocked = data == null ? 0 : data.getUnlocked().size();
        String clazz = plugin.getClassManager().resolve(player);
        ItemStack head = ItemBuilder.of(Material.PLAYER_HEAD)
                .name("<gradient:#a855f7:#8df5ff>" + player.getName() + "</gradient>")
                .addLore("<gray>Unlocked auras: <white>" + unlocked)
                .addLore("<gray>Class: <white>" + (clazz == null ? "None" : clazz))
                .addLore("<gray>Total auras: <white>" + plugin.getAuraService().size())
                .hideAttributes()
                .build();
        // The skin owner has to be set on the meta and then written back with setItemMeta, because
        // Bukkit's getItemMeta hands out a copy.
        if (head.getItemMeta() instanceof SkullMeta skull) {
            skull.setOwningPlayer(player);
            head.setItemMeta(skull);
        }
        // The "none" action falls through onClick's switch to the default branch, and it is
        // ignored there because it does not start with "cat_".
        return plugin.getGuiManager().tag(head, "none", null);
    }

    private ItemStack equippedItem(PlayerAuraData data) {
        // The equipped aura comes from the API, not from the data parameter, which this helper
        // does not read.
        Aura equipped = plugin.getApi().getEquippedAura(player);
        if (equipped == null) {
            return button(Material.GLASS_PANE, "<gray>No Aura Equipped", "none", null,
                    "<gray>Pick one from the library");
        }
        return plugin.getGuiManager().tag(AuraItems.card(plugin, player, equipped), "none", null);
    }

    private ItemStack visibilityToggle(PlayerAuraData data) {
        // Defaults with no record: visibility shows ON here, and see-others also shows ON below,
        // while reduced density shows OFF because that helper uses && instead of ||.
        boolean visible = data == null || data.getSettings().isAuraVisible();
        return button(visible ? Material.LIME_DYE : Material.GRAY_DYE,
                "<aqua>Aura Visibility", "toggle_visibility", null,
                "<gray>Show your aura: " + (visible ? "<green>ON" : "<red>OFF"),
                "<yellow>Click to toggle");
    }

    private ItemStack seeOthersToggle(PlayerAuraData data) {
        boolean see = data == null || data.getSettings().isSeeOthers();
        return button(see ? Material.ENDER_EYE : Material.ENDER_PEARL,
                "<aqua>See Others' Auras", "toggle_see_others", null,
                "<gray>See other players: " + (see ? "<green>ON" : "<red>OFF"),
                "<yellow>Click to toggle");
    }

    private ItemStack densityToggle(PlayerAuraData data) {
        boolean reduced = data != null && data.getSettings().isReducedDensity();
        return button(reduced ? Material.GRAY_DYE : Material.MAGENTA_DYE,
                "<aqua>Reduced Density", "toggle_density", null,
                "<gray>Lower particle density: " + (reduced ? "<green>ON" : "<red>OFF"),
                "<yellow>Click to toggle");
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // A null action means the clicked item has no action tag, so the click is ignored.
        String action = action(event);
        if (action == null) return;
        // getOrCreate guarantees a record for the toggles, even when decorate was drawn from a
        // null record.
        PlayerAuraData data = plugin.getPlayerDataService().getOrCreate(player.getUniqueId());
        switch (action) {
            case "lib_all" -> plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.ALL, null));
            case "lib_unlocked" -> plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.UNLOCKED, null));
            case "lib_favorites" -> plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.FAVORITES, null));
            case "lib_class" -> plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.CLASS, null));
            // Each toggle flips the current value, persists it, plays a click and calls refresh,
            // so the dye material and the ON/OFF lore are rebuilt from the new value.
            case "toggle_visibility" -> { data.getSettings().setAuraVisible(!data.getSettings().isAuraVisible());
                plugin.getPlayerDataService().saveAsync(player.getUniqueId()); plugin.getSoundService().click(player); refresh(); }
            case "toggle_see_others" -> { data.getSettings().setSeeOthers(!data.getSettings().isSeeOthers());
                plugin.getPlayerDataService().saveAsync(player.getUniqueId()); plugin.getSoundService().click(player); refresh(); }
            case "toggle_density" -> { data.getSettings().setReducedDensity(!data.getSettings().isReducedDensity());
                plugin.getPlayerDataService().saveAsync(player.getUniqueId()); plugin.getSoundService().click(player); refresh(); }
            // Unequipping goes through the API rather than the data record, and refresh then
            // redraws slot 13 as the empty pane.
            case "unequip" -> { plugin.getApi().unequipAura(player);
                plugin.getMessageManager().send(player, "aura-unequipped"); plugin.getSoundService().click(player); refresh(); }
            case "search" -> promptSearch();
            case "open_editor" -> promptEditor();
            case "open_admin" -> { if (player.hasPermission("eclipsefx.admin"))
                plugin.getGuiManager().open(new AdminDashboardMenu(plugin, player)); }
            case "close" -> player.closeInventory();
            default -> {
                // Category buttons encode the enum name after a four-character prefix; for
                // example, "cat_RPG_CLASS" gives substring(4) = "RPG_CLASS", and a name that does
                // not resolve falls back to CUSTOM.
                if (action.startsWith("cat_")) {
                    AuraCategory cat = AuraCategory.fromString(action.substring(4), AuraCategory.CUSTOM);
                    plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.CATEGORY, cat));
                }
            }
        }
    }

    private void promptSearch() {
        // The library menu is built before the inventory closes, so the input callback can set its
        // search text and then open that same instance.
        AuraLibraryMenu menu = new AuraLibraryMenu(plugin, player, AuraLibraryMenu.Scope.ALL, null);
        // The inventory is closed so the player can type the search text.
        player.closeInventory();
        plugin.getMessageManager().send(player, "search-prompt");
        plugin.getGuiManager().awaitInput(player, input -> {
            menu.setSearch(input);
            plugin.getGuiManager().open(menu);
        });
    }

    private void promptEditor() {
        if (!player.hasPermission("eclipsefx.editor")) return;
        player.closeInventory();
        plugin.getMessageManager().send(player, "editor-prompt");
        // The lookup id is the trimmed and lowercased input, so " Fire " looks up "fire"; when
        // nothing matches, the error message shows the raw input as typed.
        plugin.getGuiManager().awaitInput(player, input ->
                plugin.getAuraService().get(input.trim().toLowerCase()).ifPresentOrElse(
                        aura -> plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura)),
                        () -> plugin.getMessageManager().send(player, "aura-not-found",
                                MiniMessageUtil.placeholder("aura", input))));
    }
}
