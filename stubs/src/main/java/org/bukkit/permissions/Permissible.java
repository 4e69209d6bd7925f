// Stand-in for the Paper server API: something that holds permissions.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String node);
    boolean isOp();
}
