/*
 * Builds a six-row paged chest of aura cards. Its source list, filters and order come from the
 * scope, an optional rarity filter, a sort mode and a lowercased search text. Each decorate call
 * recomputes the filtered list through compute, clamps the page to the last one, places up to 28
 * cards and redraws the control row with the current state. Clicks change that state and call
 * refresh to redraw in place. The search button hands off to chat input and reopens this same
 * instance, so all settings persist.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraCategory;
import com.ixletec.eclipsefx.model.AuraRarity;
import com.ixletec.eclipsefx.model.PlayerAuraData;
import com.ixletec.eclipsefx.util.MiniMessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Shared searchable / filterable / sortable / paginated aura browser. It backs
 * the full library, the unlocked-only collection, favorites, class-specific
 * pool, and category views. Pagination uses the centred 7-column content area
 * on rows 1-4 of the chest.
 */
public class AuraLibraryMenu extends GuiMenu {

    /**
     * Label shown in the title. CATEGORY's own label is used only when no category is set.
     */
    public enum Scope {
        ALL("All Auras"),
        UNLOCKED("Unlocked Auras"),
        FAVORITES("Favorite Auras"),
        CLASS("Class Auras"),
        CATEGORY("Category");

        final String label;

        Scope(String label) {
            this.label = label;
        }
    }
    public enum Sort { RARITY, NAME }

    /** The 28 content slots available per page (rows 1-4, columns 1-7). */
    private static final int[] CONTENT = buildContentSlots();

    /**
     * This view state is kept across refreshes and across the search prompt, because the same
     * instance is reopened afterwards.
     */
    private Scope scope;
    private AuraCategory category;
    private AuraRarity rarityFilter;
    private Sort sort = Sort.RARITY;
    /**
     * Null means no search. Otherwise the text has already been lowercased by setSearch.
     */
    private String search;
    /**
     * Zero-based. The next button can push it past the last page, and decorate clamps it back.
     */
    private int page;

    public AuraLibraryMenu(EclipseFXPlugin plugin, Player player, Scope scope, AuraCategory category) {
        super(plugin, player);
        this.scope = scope;
        this.category = category;
    }

    /**
     * Null or blank input clears the search. Lowercasing with Locale.ROOT matches the lowercased
     * display names in compute whatever the server locale.
     */
    public void setSearch(String search) {
        this.search = (search == null || search.isBlank()) ? null : search.toLowerCase(Locale.ROOT);
    }

    @Override
    public String title() {
        // A CATEGORY scope with no category falls back to the plain scope label.
        String name = scope == Scope.CATEGORY && category != null
                ? category.getDisplayName()
                : scope.label;
        return theme.colorize("primary", "EclipseFX") + " <dark_gray>| <gray>" + name;
    }

    @Override
    public int size() {
        return 6 * 9;
    }

    @Override
    protected void decorate() {
        fillBorder();
        List<Aura> list = compute();
        int perPage = CONTENT.length;
        // Example: 0 auras gives (-1)/28 = 0 in integer division, so there is one empty page. 28
        // auras also gives 0. 29 gives 1, a second page holding one card.
        int maxPage = Math.max(0, (list.size() - 1) / perPage);
        // Clamping keeps a page past the end on the last page. This covers repeated next clicks
        // and a list that shrank after a filter or favorite change.
        page = Math.min(page, maxPage);

        int start = page * perPage;
        for (int i = 0; i < perPage; i++) {
            int index = start + i;
            // The last page is usually only partly filled, so the remaining content slots stay
            // empty.
            if (index >= list.size()) break;
            set(CONTENT[i], AuraItems.card(plugin, player, list.get(index)));
        }

        set(45, backButton("back"));
        set(47, button(Material.SPECTRAL_ARROW, "<yellow>Previous Page", "prev", null,
                "<gray>Page " + (page + 1) + " / " + (maxPage + 1)));
        set(48, button(Material.HOPPER, "<aqua>Rarity Filter", "rarity", null,
                "<gray>Current: " + (rarityFilter == null ? "<white>Any" : rarityFilter.colorize(rarityFilter.getDisplayName())),
                "<yellow>Click to cycle"));
        set(49, button(Material.OAK_SIGN, "<aqua>Sort", "sort", null,
                "<gray>Current: <white>" + sort.name(), "<yellow>Click to toggle"));
        set(50, button(Material.NAME_TAG, "<aqua>Search", "search", null,
                "<gray>Current: <white>" + (search == null ? "none" : search),
                "<yellow>Click to type a query"));
        set(51, button(Material.TIPPED_ARROW, "<yellow>Next Page", "next", null,
                "<gray>Page " + (page + 1) + " / " + (maxPage + 1)));
        set(53, closeButton());
    }

    /**
     * Filters apply in sequence, and an aura is kept only if it passes every one. CLASS scope
     * draws from the player's class pool instead of the full sorted list. RARITY sort keeps the
     * source order, while NAME sorts case-insensitively by display name.
     */
    private List<Aura> compute() {
        List<Aura> base = new ArrayList<>();
        PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());
        List<Aura> source = scope == Scope.CLASS
                ? plugin.getClassManager().aurasForPlayer(player)
                : plugin.getAuraService().sorted();

        for (Aura aura : source) {
            // With a null category, the CATEGORY scope shows every aura.
            if (scope == Scope.CATEGORY && category != null && aura.getCategory() != category) continue;
            if (scope == Scope.UNLOCKED && !plugin.getUnlockService().hasAccess(player, aura)) continue;
            // Without loaded player data, the favorites view is empty.
            if (scope == Scope.FAVORITES && (data == null || !data.isFavorite(aura.getId()))) continue;
            if (rarityFilter != null && aura.getRarity() != rarityFilter) continue;
            // The search matches if the text is in either the lowercased display name or the id.
            if (search != null && !aura.getDisplayName().toLowerCase(Locale.ROOT).contains(search)
                    && !aura.getId().contains(search)) continue;
            base.add(aura);
        }
        if (sort == Sort.NAME) {
            base.sort((a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        }
        return base;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Border panes are tagged "none" and fall through to the default branch.
        String action = action(event);
        if (action == null) return;
        switch (action) {
            case "aura" -> handleAura(event);
            case "prev" -> { if (page > 0) { page--; plugin.getSoundService().click(player); refresh(); } }
            // There is no upper bound here; decorate clamps the page on redraw.
            case "next" -> { page++; plugin.getSoundService().click(player); refresh(); }
            // Resets to the first page because the filtered list size changes.
            case "rarity" -> { cycleRarity(); plugin.getSoundService().click(player); page = 0; refresh(); }
            // The page is not reset here; decorate clamps it if the list is now shorter.
            case "sort" -> { sort = sort == Sort.RARITY ? Sort.NAME : Sort.RARITY; plugin.getSoundService().click(player); refresh(); }
            case "search" -> promptSearch();
            case "back" -> plugin.getGuiManager().open(new PlayerAuraMenu(plugin, player));
            case "close" -> player.closeInventory();
            default -> { }
        }
    }

    /**
     * Card clicks carry the aura id as their tagged value. Middle-click opens the detail view,
     * passing scope and category along. Shift-click of either button toggles favorite. A plain
     * right-click equips, and a plain left-click previews and closes the GUI on success. Any other
     * click type does nothing.
     */
    private void handleAura(InventoryClickEvent event) {
        String id = value(event);
        if (id == null) return;
        ClickType click = event.getClick();
        if (click == ClickType.MIDDLE) {
            plugin.getGuiManager().open(new AuraDetailMenu(plugin, player, id, scope, category));
            return;
        }
        if (click.isShiftClick()) {
            boolean fav = plugin.getPlayerDataService().toggleFavorite(player, id);
            plugin.getMessageManager().send(player, fav ? "favorite-added" : "favorite-removed",
                    MiniMessageUtil.placeholder("aura", id));
            plugin.getSoundService().click(player);
            refresh();
            return;
        }
        if (click == ClickType.RIGHT) {
            if (plugin.getApi().equipAura(player, id)) {
                plugin.getMessageManager().send(player, "aura-equipped", MiniMessageUtil.placeholder("aura", id));
            } else {
                plugin.getMessageManager().send(player, "aura-locked", MiniMessageUtil.placeholder("aura", id));
                plugin.getSoundService().error(player);
            }
            // Redraws after either outcome so the cards reflect the new equip state.
            refresh();
            return;
        }
        if (click == ClickType.LEFT) {
            int seconds = plugin.getConfigManager().getPreviewSeconds();
            if (plugin.getApi().previewAura(player, id, seconds)) {
                plugin.getMessageManager().send(player, "aura-previewing",
                        MiniMessageUtil.placeholder("aura", id),
                        MiniMessageUtil.placeholder("seconds", String.valueOf(seconds)));
                player.closeInventory();
            } else {
                // A failed preview is reported as a cooldown, with the remaining seconds read from
                // the preview service.
                plugin.getMessageManager().send(player, "preview-cooldown",
                        MiniMessageUtil.placeholder("seconds",
                                String.valueOf(plugin.getPreviewService().remainingCooldownSeconds(player.getUniqueId()))));
                plugin.getSoundService().error(player);
            }
        }
    }

    /**
     * Steps through AuraRarity in declaration order, then back to null (any). With three values
     * the cycle is null, first, second, third, null.
     */
    private void cycleRarity() {
        AuraRarity[] values = AuraRarity.values();
        if (rarityFilter == null) {
            rarityFilter = values[0];
        } else if (rarityFilter.ordinal() + 1 >= values.length) {
            rarityFilter = null;
        } else {
            rarityFilter = values[rarityFilter.ordinal() + 1];
        }
    }

    /**
     * The same instance is reopened after input, keeping scope, sort and rarity filter. The page
     * returns to 0 for the new result set.
     */
    private void promptSearch() {
        player.closeInventory();
        plugin.getMessageManager().send(player, "search-prompt");
        plugin.getGuiManager().awaitInput(player, input -> {
            setSearch(input);
            page = 0;
            plugin.getGuiManager().open(this);
        });
    }

    /**
     * Each slot is row * 9 + col over rows 1-4 and columns 1-7. The first slot is 10 and the last
     * is 43, skipping border columns 0 and 8 and rows 0 and 5.
     */
    private static int[] buildContentSlots() {
        List<Integer> slots = new ArrayList<>();
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                slots.add(row * 9 + col);
            }
        }
        int[] arr = new int[slots.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = slots.get(i);
        return arr;
    }
}
