/*
 * Lets a viewer change an aura's rarity, category, enabled flag, awakening flag and layer list
 * through a six-row menu by changing the Aura object it was given. Each change plays a click sound
 * and redraws through refresh, but nothing is written until save or back calls AuraService.save.
 * Layer rows carry their zero-based list index as the tag value, which onClick parses to open
 * LayerEditorMenu on that layer or, on a drop click, remove it. Export sends the code from the
 * import/export service to the player as plain text.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraCategory;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraRarity;
import com.ixletec.eclipsefx.util.ItemBuilder;
import com.ixletec.eclipsefx.util.TextUtil;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The aura editor: edit an aura's metadata and manage its layers, save changes
 * to disk, or export a shareable code.
 */
public class AuraEditorMenu extends GuiMenu {

    private final Aura aura;

    public AuraEditorMenu(EclipseFXPlugin plugin, Player player, Aura aura) {
        super(plugin, player);
        this.aura = aura;
    }

    @Override
    public String title() {
        return theme.colorize("primary", "Editing: ") + "<white>" + aura.getId();
    }

    @Override
    public int size() {
        return 54;
    }

    @Override
    protected void decorate() {
        fillBorder();
        set(4, AuraItems.card(plugin, player, aura));

        // metadata controls
        set(19, button(Material.NETHER_STAR, "<gold>Rarity: " + aura.getRarity().colorize(aura.getRarity().getDisplayName()),
                "rarity", null, "<yellow>Left <dark_gray>» <gray>Next", "<yellow>Right <dark_gray>» <gray>Previous"));
        set(20, button(Material.BOOK, "<aqua>Category: <white>" + aura.getCategory().getDisplayName(),
                "category", null, "<yellow>Left <dark_gray>» <gray>Next", "<yellow>Right <dark_gray>» <gray>Previous"));
        set(21, button(aura.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                "<aqua>Enabled: " + (aura.isEnabled() ? "<green>Yes" : "<red>No"), "enabled", null, "<yellow>Click to toggle"));
        set(22, button(aura.getAwakening().isEnabled() ? Material.DRAGON_EGG : Material.DRAGON_BREATH,
                "<light_purple>Awakening: " + (aura.getAwakening().isEnabled() ? "<green>Enabled" : "<red>Disabled"),
                "awakening", null, "<yellow>Click to toggle"));

        // layers
        int slot = 28;
        // The index is zero-based here, matching the list position stored in each layer's tag;
        // layerItem adds 1 for the label.
        int index = 0;
        for (AuraLayer layer : aura.getLayers()) {
            if (slot > 34) {
                break;
            }
            set(slot++, layerItem(layer, index++));
        }
        // With seven layers shown, slot reaches 35 and the add button is left out, so no layer can
        // be added from this menu once seven or more exist.
        if (slot <= 34) {
            set(slot, button(Material.EMERALD, "<green>+ Add Layer", "add_layer", null, "<gray>Append a new blank layer"));
        }

        // actions
        set(45, backButton("back"));
        set(48, button(Material.WRITABLE_BOOK, "<green>Save Aura", "save", null, "<gray>Write changes to disk"));
        set(50, button(Material.MAP, "<yellow>Export Code", "export", null, "<gray>Get a shareable code"));
        set(53, closeButton());
    }

    private ItemStack layerItem(AuraLayer layer, int index) {
        ItemBuilder b = ItemBuilder.of(Material.PAPER)
                .name("<aqua>Layer " + (index + 1) + ": <white>" + layer.getDisplayName())
                .addLore("<gray>Shape: <white>" + TextUtil.pretty(layer.getShape()))
                .addLore("<gray>Trigger: <white>" + TextUtil.pretty(layer.getTrigger()))
                .addLore("<gray>Particle: <white>" + layer.getParticle())
                .blankLine()
                .addLore("<yellow>Click <dark_gray>» <gray>Edit layer")
                .addLore("<yellow>Drop (Q) <dark_gray>» <gray>Remove layer")
                .hideAttributes();
        // The value is the layer's list index as a string, later read back by parse in onClick.
        return plugin.getGuiManager().tag(b.build(), "layer", String.valueOf(index));
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        String action = action(event);
        if (action == null) {
            return;
        }
        // Only a plain left click or any shift click counts as forward; right, middle, drop and
        // other clicks step backward through rarity and category.
        boolean forward = event.getClick() == ClickType.LEFT || event.getClick().isShiftClick();
        switch (action) {
            case "rarity" -> {
                aura.setRarity(cycle(AuraRarity.values(), aura.getRarity().ordinal(), forward));
                click();
            }
            case "category" -> {
                aura.setCategory(cycle(AuraCategory.values(), aura.getCategory().ordinal(), forward));
                click();
            }
            case "enabled" -> {
                aura.setEnabled(!aura.isEnabled());
                click();
            }
            case "awakening" -> {
                aura.getAwakening().setEnabled(!aura.getAwakening().isEnabled());
                click();
            }
            case "layer" -> {
                int index = parse(value(event));
                // Rejects the -1 from parse and any index past the end of the current layer list.
                if (index < 0 || index >= aura.getLayers().size()) {
                    return;
                }
                // A drop (Q) click removes the layer in place; later layers shift down one
                // position and get new tag values on the refresh that follows.
                if (event.getClick() == ClickType.DROP) {
                    aura.getLayers().remove(index);
                    plugin.getSoundService().error(player);
                    refresh();
                } else {
                    plugin.getGuiManager().open(new LayerEditorMenu(plugin, player, aura, index));
                }
            }
            case "add_layer" -> {
                // The id starts from the current count: with 2 layers, the new one is "layer_3". A
                // dropped layer can leave that id in use, so the number goes up to the first free one.
                Set<String> ids = aura.getLayers().stream().map(AuraLayer::getId).collect(Collectors.toSet());
                int n = aura.getLayers().size() + 1;
                while (ids.contains("layer_" + n)) n++;
                AuraLayer layer = new AuraLayer("layer_" + n, "New Layer");
                aura.getLayers().add(layer);
                click();
            }
            case "save" -> {
                plugin.getAuraService().save(aura);
                plugin.getMessageManager().send(player, "aura-saved");
                plugin.getSoundService().success(player);
            }
            case "export" -> {
                // The code comes back as a string and is sent after the export-success message,
                // prefixed only with a gray colour tag.
                String code = plugin.getImportExportService().export(aura);
                plugin.getMessageManager().send(player, "export-success");
                plugin.getMessageManager().sendPlain(player, "<gray>" + code);
            }
            case "back" -> {
                // Going back saves first; holders of eclipsefx.admin return to the dashboard and
                // everyone else to PlayerAuraMenu.
                plugin.getAuraService().save(aura);
                plugin.getGuiManager().open(player.hasPermission("eclipsefx.admin")
                        ? new AdminDashboardMenu(plugin, player)
                        : new PlayerAuraMenu(plugin, player));
            }
            case "close" -> player.closeInventory();
            default -> {
            }
        }
    }

    private void click() {
        plugin.getSoundService().click(player);
        refresh();
    }

    private <E extends Enum<E>> E cycle(E[] values, int ordinal, boolean forward) {
        // The step wraps both ways. With five values, forward from ordinal 4 gives (4+1)%5 = 0 and
        // backward from 0 gives (0-1+5)%5 = 4; adding the length keeps the backward remainder from
        // going negative.
        int next = forward ? (ordinal + 1) % values.length : (ordinal - 1 + values.length) % values.length;
        return values[next];
    }

    private int parse(String value) {
        try {
            // A null or non-numeric value throws NumberFormatException and becomes -1, which the
            // caller's bounds check turns away.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
