/*
 * Shows one aura in a six-row menu: its card, up to seven layer summaries, and preview, equip and
 * favorite buttons, plus an awaken button when allowed, each tagged with the aura id. The aura is
 * looked up by id on every decorate, so a removed aura yields a not-found screen rather than old
 * data. Clicks go through the plugin API, player data, awakening and sound services. Back reopens
 * AuraLibraryMenu with the scope and category this menu was built with.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraCategory;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.util.ItemBuilder;
import com.ixletec.eclipsefx.util.MiniMessageUtil;
import com.ixletec.eclipsefx.util.TextUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The detail view for a single aura: a large card, layer summary, and preview,
 * equip, favorite and awaken actions.
 */
public class AuraDetailMenu extends GuiMenu {

    private final String auraId;
    /**
     * These two fields are used only to rebuild the library view on back; they play no part in
     * drawing this menu.
     */
    private final AuraLibraryMenu.Scope backScope;
    private final AuraCategory backCategory;

    public AuraDetailMenu(EclipseFXPlugin plugin, Player player, String auraId,
                          AuraLibraryMenu.Scope backScope, AuraCategory backCategory) {
        super(plugin, player);
        this.auraId = auraId;
        this.backScope = backScope;
        this.backCategory = backCategory;
    }

    @Override
    public String title() {
        return theme.colorize("primary", "Aura Details");
    }

    @Override
    public int size() {
        return 54;
    }

    @Override
    protected void decorate() {
        fillBorder();
        // The aura is looked up again on each redraw rather than held, so changes or removal show
        // on refresh. With no match, only a back-tagged barrier and a close button are placed.
        Aura aura = plugin.getAuraService().get(auraId).orElse(null);
        if (aura == null) {
            set(22, button(Material.BARRIER, "<red>Aura not found", "back", null));
            set(49, closeButton());
            return;
        }

        // large card
        set(13, AuraItems.card(plugin, player, aura));

        // layer summaries
        int slot = 28;
        int index = 1;
        // Layers fill slots 28 to 34, seven in all, and any layer after the seventh is not shown.
        // The label counts from 1.
        for (AuraLayer layer : aura.getLayers()) {
            if (slot > 34) {
                break;
            }
            set(slot++, layerItem(layer, index++));
        }

        // actions
        set(38, button(Material.ENDER_EYE, "<light_purple>Preview", "preview", auraId,
                "<gray>Preview for " + plugin.getConfigManager().getPreviewSeconds() + "s"));
        set(40, button(Material.NETHER_STAR, "<green>Equip", "equip", auraId, "<gray>Equip this aura"));
        set(42, button(Material.GOLDEN_APPLE, "<gold>Favorite", "favorite", auraId, "<gray>Toggle favorite"));
        // The awaken button appears only when the aura has awakening enabled and the viewer holds
        // eclipsefx.awaken. It sits below the card, clear of the layer row.
        if (aura.getAwakening().isEnabled() && player.hasPermission("eclipsefx.awaken")) {
            set(22, button(Material.DRAGON_EGG, "<gradient:#a855f7:#ffd700>Awaken</gradient>", "awaken",
                    auraId, "<gray>Play the awakening cinematic"));
        }

        set(45, backButton("back"));
        set(53, closeButton());
    }

    private ItemStack layerItem(AuraLayer layer, int index) {
        ItemBuilder b = ItemBuilder.of(Material.PAPER)
                .name("<aqua>Layer " + index + ": <white>" + layer.getDisplayName())
                .addLore("<gray>Shape: <white>" + TextUtil.pretty(layer.getShape()))
                .addLore("<gray>Particle: <white>" + layer.getParticle())
                .addLore("<gray>Animation: <white>" + TextUtil.pretty(layer.getAnimation()))
                .addLore("<gray>Trigger: <white>" + TextUtil.pretty(layer.getTrigger()))
                .addLore("<gray>Color mode: <white>" + TextUtil.pretty(layer.getColorMode()))
                .addLore("<gray>Weight: <white>" + TextUtil.pretty(layer.getPerformanceWeight()))
                .hideAttributes();
        // Tagged with action "none", which onClick has no case for, so clicking a layer row does
        // nothing.
        return plugin.getGuiManager().tag(b.build(), "none", null);
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        String action = action(event);
        if (action == null) {
            return;
        }
        switch (action) {
            case "equip" -> {
                // equipAura reports failure with false, and that is answered with the locked
                // message; refresh runs either way so the card's glow and equipped line are
                // rebuilt.
                if (plugin.getApi().equipAura(player, auraId)) {
                    plugin.getMessageManager().send(player, "aura-equipped", MiniMessageUtil.placeholder("aura", auraId));
                } else {
                    plugin.getMessageManager().send(player, "aura-locked", MiniMessageUtil.placeholder("aura", auraId));
                    plugin.getSoundService().error(player);
                }
                refresh();
            }
            case "preview" -> {
                int seconds = plugin.getConfigManager().getPreviewSeconds();
                // The inventory closes only when the preview starts, so a refused preview keeps
                // the menu open and plays an error sound.
                if (plugin.getApi().previewAura(player, auraId, seconds)) {
                    plugin.getMessageManager().send(player, "aura-previewing",
                            MiniMessageUtil.placeholder("aura", auraId),
                            MiniMessageUtil.placeholder("seconds", String.valueOf(seconds)));
                    player.closeInventory();
                } else {
                    plugin.getSoundService().error(player);
                }
            }
            case "favorite" -> {
                // toggleFavorite returns the new state, which picks the added or removed message.
                boolean fav = plugin.getPlayerDataService().toggleFavorite(player, auraId);
                plugin.getMessageManager().send(player, fav ? "favorite-added" : "favorite-removed",
                        MiniMessageUtil.placeholder("aura", auraId));
                plugin.getSoundService().click(player);
            }
            // The aura is fetched again; if it no longer exists nothing happens and the menu stays
            // open.
            case "awaken" -> plugin.getAuraService().get(auraId).ifPresent(aura -> {
                player.closeInventory();
                plugin.getAwakeningService().awaken(player, aura);
            });
            case "back" ->
                    plugin.getGuiManager().open(new AuraLibraryMenu(plugin, player, backScope, backCategory));
            case "close" -> player.closeInventory();
            default -> {
            }
        }
    }
}
