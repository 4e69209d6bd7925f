// Stand-in for PlaceholderAPI: the built-in plugin named PlaceholderAPI that holds the expansions.
package com.ixletec.standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderApiStandin extends JavaPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    // The enabled PlaceholderAPI stand-in of the running server, or null.
    public static PlaceholderApiStandin running() {
        Server server = Bukkit.getServer();
        if (server == null) return null;
        Plugin plugin = server.getPluginManager().getPlugin("PlaceholderAPI");
        return plugin instanceof PlaceholderApiStandin papi && papi.isEnabled() ? papi : null;
    }

    // False when the identifier is already taken.
    public boolean register(PlaceholderExpansion expansion) {
        String id = expansion.getIdentifier();
        if (id == null || id.isEmpty()) return false;
        return expansions.putIfAbsent(id.toLowerCase(Locale.ROOT), expansion) == null;
    }

    public PlaceholderExpansion expansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }
}
