// Stand-in for the Paper server API: an object an inventory belongs to (menus use it to recognise their own).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
