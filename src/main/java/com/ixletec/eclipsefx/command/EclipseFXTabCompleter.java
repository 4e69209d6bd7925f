/*
 * Suggests completions for the plugin's command from the arguments typed so far. The first
 * argument is matched against a fixed subcommand list. Later positions are matched, depending on
 * the lowercased subcommand, against online player names, loaded aura ids, the words set/clear, or
 * class ids. Every call builds its candidate lists fresh from the server, the aura service and the
 * class manager, so suggestions track current state. Any unknown subcommand or position yields an
 * empty list.
 */
package com.ixletec.eclipsefx.command;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

public class EclipseFXTabCompleter implements TabCompleter {

    /**
     * Candidates for the first argument; copyPartialMatches keeps this order for whichever entries
     * match the typed prefix, ignoring case.
     */
    private static final List<String> SUBS = Arrays.asList(
            "reload", "debug", "performance", "palette",
            "give", "take", "create", "clone", "delete", "import", "export",
            "preview", "awaken", "class", "editor");

    private final EclipseFXPlugin plugin;

    public EclipseFXTabCompleter(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String alias, @NotNull String[] args) {
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], SUBS, out);
        }
        // Lowercased so that a typed "GIVE" routes the same way as "give" in both switches below.
        String sub = args[0].toLowerCase();
        if (args.length == 2) {
            switch (sub) {
                // These subcommands take a player second, so "give Al" offers every online player
                // whose name starts with "al" in any case.
                case "give", "take", "preview", "awaken" -> {
                    return StringUtil.copyPartialMatches(args[1], onlineNames(), out);
                }
                case "clone", "delete", "export", "editor" -> {
                    return StringUtil.copyPartialMatches(args[1], allAuras(), out);
                }
                case "class" -> {
                    return StringUtil.copyPartialMatches(args[1], Arrays.asList("set", "clear"), out);
                }
                default -> {
                    return out;
                }
            }
        }
        if (args.length == 3) {
            switch (sub) {
                // After the player comes an aura id, e.g. "give Alex fl" offers the aura ids
                // starting with "fl".
                case "give", "take", "preview", "awaken" -> {
                    return StringUtil.copyPartialMatches(args[2], allAuras(), out);
                }
                case "class" -> {
                    return StringUtil.copyPartialMatches(args[2], onlineNames(), out);
                }
                default -> {
                    return out;
                }
            }
        }
        // Only "class set <player> <class>" has a fourth argument; "set" is compared ignoring
        // case, and "class clear" offers nothing at this position.
        if (args.length == 4 && sub.equals("class") && args[1].equalsIgnoreCase("set")) {
            return StringUtil.copyPartialMatches(args[3], classIds(), out);
        }
        return out;
    }

    private List<String> onlineNames() {
        List<String> names = new ArrayList<>();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            names.add(player.getName());
        }
        return names;
    }

    private List<String> allAuras() {
        List<String> ids = new ArrayList<>();
        for (Aura aura : plugin.getAuraService().all()) {
            ids.add(aura.getId());
        }
        return ids;
    }

    private List<String> classIds() {
        // Class ids are the keys of the class manager's map, copied so the match step works on its
        // own list.
        return new ArrayList<>(plugin.getClassManager().all().keySet());
    }
}
