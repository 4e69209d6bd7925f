// Stand-in for the Paper server API: a value a plugin attached to an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    Object value();

    int asInt();

    boolean asBoolean();

    String asString();

    Plugin getOwningPlugin();
}
