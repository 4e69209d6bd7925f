// Stand-in for the Paper server API: a metadata value that never changes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {

    private final Plugin owningPlugin;
    private final Object value;

    // The stand-in server may pass a null plugin for values it sets itself.
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        // Bukkit rejects a null owning plugin.
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public int asInt() {
        if (value instanceof Number n) {
            return n.intValue();
        }
        // Booleans give 1 or 0 here; Bukkit reads them as text and so gives 0.
        if (value instanceof Boolean b) {
            return b ? 1 : 0;
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean asBoolean() {
        if (value instanceof Boolean b) {
            return b;
        }
        if (value instanceof Number n) {
            return n.intValue() != 0;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    @Override
    public String asString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
