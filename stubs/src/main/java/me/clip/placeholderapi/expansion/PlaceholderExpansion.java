// Stand-in for PlaceholderAPI: a set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import com.ixletec.standin.PlaceholderApiStandin;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    // Whether the expansion stays through a PlaceholderAPI reload.
    public boolean persist() {
        return false;
    }

    // The value for %identifier_params%, or null to leave it as is.
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    // False when PlaceholderAPI is not running or the identifier is taken.
    public boolean register() {
        PlaceholderApiStandin papi = PlaceholderApiStandin.running();
        return papi != null && papi.register(this);
    }
}
