package com.ixletec.eclipsefx.command;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

/** Completes /aura: the subcommand first, then an aura id for equip and preview. */
public class AuraTabCompleter implements TabCompleter {

    private static final List<String> SUBS = Arrays.asList("equip", "unequip", "preview");

    private final EclipseFXPlugin plugin;

    public AuraTabCompleter(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String alias, @NotNull String[] args) {
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], SUBS, out);
        }
        String sub = args[0].toLowerCase();
        // Every aura id is offered, locked ones included; equip and preview report a locked one.
        if (args.length == 2 && (sub.equals("equip") || sub.equals("preview"))) {
            List<String> ids = new ArrayList<>();
            for (Aura aura : plugin.getAuraService().all()) {
                ids.add(aura.getId());
            }
            return StringUtil.copyPartialMatches(args[1], ids, out);
        }
        return out;
    }
}
