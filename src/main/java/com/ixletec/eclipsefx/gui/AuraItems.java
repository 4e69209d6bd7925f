/*
 * Builds the card item that menus show for an aura. It combines the viewer's access from the
 * unlock service, the favorite and equipped flags from stored player data, and aura fields such as
 * rarity, category, layer count, a trigger summary and a cost-based performance label. The
 * finished item is tagged with action "aura" and the aura id through the GUI manager, so a menu's
 * click handler can route on it.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.PlayerAuraData;
import com.ixletec.eclipsefx.util.ItemBuilder;
import com.ixletec.eclipsefx.util.TextUtil;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shared item constructors for aura presentation in GUIs.
 *
 * <p>The card shows the aura's icon together with its rarity, lock state,
 * equipped state and favorite state.</p>
 */
public final class AuraItems {

    private AuraItems() {
    }

    /**
     * Builds the standard player-facing aura card.
     *
     * @param plugin the plugin
     * @param player the viewing player
     * @param aura   the aura
     * @return the card item, tagged for click routing
     */
    public static ItemStack card(EclipseFXPlugin plugin, Player player, Aura aura) {
        boolean unlocked = plugin.getUnlockService().hasAccess(player, aura);
        PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());
        // With no stored player data both flags are false; equalsIgnoreCase also returns false
        // when no aura is equipped and the stored id is null.
        boolean favorite = data != null && data.isFavorite(aura.getId());
        boolean equipped = data != null && aura.getId().equalsIgnoreCase(data.getEquippedAuraId());

        ItemBuilder builder = ItemBuilder.of(aura.getIcon())
                .name((favorite ? "<gold>★ " : "") + aura.getRarity().colorize(aura.getDisplayName()))
                .hideAttributes()
                .glow(equipped);

        if (!aura.getDescription().isEmpty()) {
            builder.addLore("<gray>" + aura.getDescription());
        }
        builder.blankLine();
        builder.addLore("<gray>Rarity: " + aura.getRarity().colorize(aura.getRarity().getDisplayName()));
        builder.addLore("<gray>Category: " + aura.getCategory().getColorTag() + aura.getCategory().getDisplayName());
        builder.addLore("<gray>Layers: <white>" + aura.getLayers().size());
        builder.addLore("<gray>Triggers: <white>" + triggerSummary(aura));
        builder.addLore("<gray>Performance: " + performanceLabel(aura));
        builder.addLore("<gray>Unlocked: " + (unlocked ? "<green>Yes" : "<red>No"));
        // Only locked cards show the permission from defaultPermission as the requirement.
        if (!unlocked) {
            builder.addLore("<dark_gray>Requires: " + aura.defaultPermission());
        }
        builder.blankLine();
        if (equipped) {
            builder.addLore("<green>✔ Currently equipped");
        }
        builder.addLore("<yellow>Left Click <dark_gray>» <gray>Preview");
        builder.addLore("<yellow>Right Click <dark_gray>» <gray>Equip");
        builder.addLore("<yellow>Shift Click <dark_gray>» <gray>Favorite");
        builder.addLore("<yellow>Middle Click <dark_gray>» <gray>View Details");

        ItemStack item = builder.build();
        return plugin.getGuiManager().tag(item, "aura", aura.getId());
    }

    private static String triggerSummary(Aura aura) {
        // A LinkedHashSet drops repeated triggers while keeping the order they were first seen in.
        Set<String> triggers = new LinkedHashSet<>();
        for (AuraLayer layer : aura.getLayers()) {
            triggers.add(TextUtil.pretty(layer.getTrigger()));
        }
        StringJoiner joiner = new StringJoiner(", ");
        int shown = 0;
        for (String trigger : triggers) {
            // At most three triggers are listed, and a fourth ends the list with an ellipsis:
            // triggers A, B, A, C, D give "A, B, C, ...". An aura with no layers yields an empty
            // string.
            if (shown++ >= 3) {
                joiner.add("...");
                break;
            }
            joiner.add(trigger);
        }
        return joiner.toString();
    }

    private static String performanceLabel(Aura aura) {
        double cost = aura.totalCost();
        // Bands over totalCost: below 6 is Low, 6 up to 16 is Medium, 16 up to 32 is High, and 32
        // or more is Extreme, so a cost of 16 reads High.
        if (cost < 6) {
            return "<green>Low";
        }
        if (cost < 16) {
            return "<yellow>Medium";
        }
        if (cost < 32) {
            return "<gold>High";
        }
        return "<red>Extreme";
    }
}
