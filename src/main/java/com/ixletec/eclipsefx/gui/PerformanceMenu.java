/*
 * Shows a read-only snapshot of aura load and server health, read when decorate runs from the aura
 * engine, performance budget and service, aura service, database usage counts and the JVM runtime.
 * Stat items carry the action none, so onClick ignores them; only the mode button, reload, back
 * and close do anything. After a mode change or reload the menu refreshes so the figures are read
 * again.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.service.PerformanceService;
import com.ixletec.eclipsefx.util.ItemBuilder;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** Live performance dashboard and performance-mode switcher. */
public class PerformanceMenu extends GuiMenu {

    public PerformanceMenu(EclipseFXPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    public String title() {
        return theme.colorize("primary", "Performance Dashboard");
    }

    @Override
    public int size() {
        return 45;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    protected void decorate() {
        fillBorder();
        PerformanceService perf = plugin.getPerformanceService();
        // Read once, so the dye colour and the displayed number come from the same reading.
        double tps = perf.currentTps();

        set(10, stat(Material.PLAYER_HEAD, "<aqua>Active Aura Players",
                "" + plugin.getAuraEngine().getActivePlayers()));
        set(11, stat(Material.BLAZE_POWDER, "<aqua>Active Layers",
                "" + plugin.getAuraEngine().getActiveLayers()));
        set(12, stat(Material.NETHER_STAR, "<aqua>Particles / sec",
                "" + plugin.getPerformanceBudget().lastGlobalPointsPerSecond()));

        // The thresholds pick the indicator dye: 19.5 shows lime, 17.0 yellow and 15.9 red.
        Material tpsMaterial = tps >= 19.0 ? Material.LIME_DYE
                : tps >= 16.0 ? Material.YELLOW_DYE : Material.RED_DYE;
        set(13, stat(tpsMaterial, "<aqua>Server TPS", String.format("%.1f", tps)));

        set(14, stat(Material.REDSTONE, "<aqua>Memory Used",
                usedMemoryMb() + " MB / " + maxMemoryMb() + " MB"));
        set(15, stat(Material.MAP, "<aqua>Loaded Auras", "" + plugin.getAuraService().size()));
        set(16, stat(Material.BARRIER, "<aqua>Rendering",
                perf.isRenderingSuspended() ? "<red>Suspended (low TPS)" : "<green>Active"));

        set(22, button(Material.COMPARATOR, "<gold>Performance Mode: <white>" + perf.getMode().name(),
                "cycle_mode", null,
                "<gray>Visual \u2192 Balanced \u2192 Safe \u2192 Minimal",
                "<gray>Density scale: <white>" + String.format("%.2f", perf.densityScale()),
                "<gray>Max layers/player: <white>" + perf.getMaxLayersPerPlayer(),
                "<gray>Global limit: <white>" + perf.getGlobalParticleLimit() + " /s",
                "<yellow>Click to cycle"));

        // Top-used auras row.
        int slot = 28;
        // Up to seven entries fill slots 28 to 34 in the map's iteration order; the slot check
        // stops the loop if more come back.
        Map<String, Integer> top = plugin.getDatabaseManager().topUsage(7);
        for (Map.Entry<String, Integer> entry : top.entrySet()) {
            if (slot > 34) break;
            set(slot++, stat(Material.EXPERIENCE_BOTTLE, "<light_purple>" + entry.getKey(),
                    entry.getValue() + " equips"));
        }
        // The placeholder sits in slot 31, the middle of the same row.
        if (top.isEmpty()) {
            set(31, stat(Material.EXPERIENCE_BOTTLE, "<gray>No usage data yet", "-"));
        }

        set(36, backButton("back"));
        set(40, button(Material.SUNFLOWER, "<green>Reload Config", "reload", null,
                "<gray>Reload EclipseFX configuration"));
        set(44, closeButton());
    }

    private ItemStack stat(Material material, String name, String value) {
        return plugin.getGuiManager().tag(ItemBuilder.of(material)
                .name(name).addLore("<white>" + value).hideAttributes().build(), "none", null);
    }

    private long usedMemoryMb() {
        Runtime rt = Runtime.getRuntime();
        // Used heap is allocated minus free, not the maximum. Integer division truncates, so
        // 1,572,863 bytes reads as 1 MB.
        return (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
    }

    /**
     * The most memory the JVM will try to use, in whole megabytes.
     */
    private long maxMemoryMb() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        String action = action(event);
        if (action == null) {
            return;
        }
        switch (action) {
            case "cycle_mode" -> {
                PerformanceService.Mode[] modes = PerformanceService.Mode.values();
                // Moves to the next mode by ordinal and wraps from the last back to the first.
                PerformanceService.Mode next = modes[(plugin.getPerformanceService().getMode().ordinal() + 1) % modes.length];
                plugin.getPerformanceService().setMode(next);
                plugin.getSoundService().click(player);
                refresh();
            }
            case "reload" -> {
                // Reload runs before refresh so the redraw shows the reloaded settings and
                // figures.
                plugin.reloadAll();
                plugin.getMessageManager().send(player, "reloaded");
                plugin.getSoundService().success(player);
                refresh();
            }
            case "back" -> plugin.getGuiManager().open(new AdminDashboardMenu(plugin, player));
            case "close" -> player.closeInventory();
            default -> { }
        }
    }
}
