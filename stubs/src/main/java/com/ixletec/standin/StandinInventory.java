// Stand-in for the Paper server API: a chest-like inventory with a title, printable as text lines.
package com.ixletec.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandinInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;
    // Set by setItem and clear; read and reset by takeChanged.
    private boolean changed;

    public StandinInventory(InventoryHolder holder, int size, Component title) {
        if (size < 0) {
            throw new IllegalArgumentException("size must not be negative: " + size);
        }
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title == null ? Component.empty() : title;
    }

    public Component getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    // Stores a copy of the stack (null empties the slot).
    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null ? null : item.clone();
        changed = true;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
        changed = true;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    // Whether the contents changed since the last call.
    public boolean takeChanged() {
        boolean was = changed;
        changed = false;
        return was;
    }

    // The title, then "  SLOT MATERIAL name | lore | lore" for each non-empty slot (trailing spaces dropped).
    public List<String> describe() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        List<String> lines = new ArrayList<>();
        lines.add(plain.serialize(title));
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = slots[i];
            if (item == null || item.getType().isAir()) {
                continue;
            }
            StringBuilder line = new StringBuilder("  ").append(i).append(' ').append(item.getType().name()).append(' ');
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            if (meta != null && meta.hasDisplayName()) {
                line.append(plain.serialize(meta.displayName()));
            }
            if (meta != null && meta.hasLore()) {
                for (Component loreLine : meta.lore()) {
                    line.append(" | ").append(plain.serialize(loreLine));
                }
            }
            lines.add(line.toString().stripTrailing());
        }
        return lines;
    }
}
