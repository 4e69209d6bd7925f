package com.ixletec.eclipsefx.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Chainable builder for menu items. Names and lore lines are MiniMessage text.
 */
public final class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;
    /**
     * Lore lines in the order added; written to the meta only in build().
     */
    private final List<Component> lore = new ArrayList<>();

    private ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        // getItemMeta hands out a copy, so build() writes it back onto the item.
        this.meta = item.getItemMeta();
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(material);
    }

    public ItemBuilder name(String miniMessage) {
        meta.displayName(text(miniMessage));
        return this;
    }

    public ItemBuilder addLore(String miniMessage) {
        lore.add(text(miniMessage));
        return this;
    }

    /** An empty lore line, used as a spacer between groups of lines. */
    public ItemBuilder blankLine() {
        lore.add(Component.empty());
        return this;
    }

    public ItemBuilder hideAttributes() {
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        return this;
    }

    /** Adds the enchantment shine when {@code glow} is true; false leaves the item as it is. */
    public ItemBuilder glow(boolean glow) {
        if (glow) {
            meta.setEnchantmentGlintOverride(true);
        }
        return this;
    }

    public ItemStack build() {
        if (!lore.isEmpty()) {
            meta.lore(new ArrayList<>(lore));
        }
        item.setItemMeta(meta);
        return item;
    }

    private static Component text(String miniMessage) {
        // Item names and lore are drawn in italics unless told otherwise, so it is switched off.
        return MiniMessageUtil.parse(miniMessage).decoration(TextDecoration.ITALIC, false);
    }
}
