// Stand-in for the Paper server API: a numbered set of item slots.
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    // The stack in the slot, or null when empty.
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear();

    InventoryHolder getHolder();

    // One entry a slot (null for empty slots).
}
