// Stand-in for the Paper server API: who has a declared permission by default.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    // Reads a plugin.yml value: true, false, op, not op (null when unknown).
    public static PermissionDefault getByName(String name) {
        if (name == null) return null;
        return switch (name.trim().toLowerCase(Locale.ROOT).replace('_', ' ')) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op" -> OP;
            case "not op", "!op" -> NOT_OP;
            default -> null;
        };
    }
}
