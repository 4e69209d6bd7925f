// Stand-in for the Paper server API: something that carries plugin metadata (players here).
package org.bukkit.metadata;

import java.util.List;

import org.bukkit.plugin.Plugin;

public interface Metadatable {

    void setMetadata(String key, MetadataValue value);

    // Every value stored under the key (one per plugin); empty when none.
    List<MetadataValue> getMetadata(String key);

    void removeMetadata(String key, Plugin owningPlugin);
}
