/*
 * Draws aura particles once per server tick from a single repeating scheduler task. Each cycle
 * advances the tick counter and passes it to the trigger manager and the budget. Then, for each
 * online player, it picks the previewed or equipped aura and resolves who nearby may see it. It
 * renders each eligible layer through the shape renderer while budget points remain. Layer
 * eligibility depends on the layer's tick interval, trigger, permission and the per-player layer
 * cap. start begins the loop, stop ends it, and getters expose the last cycle's counts.
 */
package com.ixletec.eclipsefx.engine;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraTrigger;
import com.ixletec.eclipsefx.model.PlayerAuraData;
import com.ixletec.eclipsefx.service.PerformanceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Core render loop. Each server tick the engine decides which auras should be
 * drawn, how many particle budget points each may consume, and asks the
 * {@link ShapeRenderer} to render them for the nearby viewer set.
 *
 * <p>Design notes:
 * <ul>
 *     <li>One repeating task, no per-player tasks.</li>
 *     <li>Particle cost is estimated up front; budget is consulted before any
 *         layer is rendered so saturated servers degrade gracefully.</li>
 *     <li>Viewer resolution uses real nearby players and honours the
 *         "see others auras" setting.</li>
 * </ul>
 */
public class AuraEngine {

    private final EclipseFXPlugin plugin;
    private final ShapeRenderer shapeRenderer;
    private final TriggerManager triggers;
    private final PerformanceBudget budget;

    /**
     * Non-null exactly while scheduled; start and stop check it to avoid double scheduling.
     */
    private BukkitTask task;
    /**
     * Incremented once per cycle and never reset by stop, so intervals continue counting after a
     * restart.
     */
    private long tick;
    /**
     * Counts from the last completed cycle, read through the getters.
     */
    private int activePlayers;
    private int activeLayers;

    public AuraEngine(EclipseFXPlugin plugin, ShapeRenderer shapeRenderer, TriggerManager triggers,
            PerformanceBudget budget) {
        this.plugin = plugin;
        this.shapeRenderer = shapeRenderer;
        this.triggers = triggers;
        this.budget = budget;
    }

    public void start() {
        if (task != null) {
            return;
        }
        // The first run comes after 20 ticks, then the task repeats every tick.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::cycle, 20L, 1L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void cycle() {
        // Incremented before use, so the first cycle sees tick 1.
        tick++;
        triggers.setTick(tick);
        budget.tick(tick);
        plugin.getPreviewService().tick();

        PerformanceService perf = plugin.getPerformanceService();
        boolean suspended = perf.isRenderingSuspended();
        double baseScale = perf.densityScale();
        int players = 0;
        int layersRendered = 0;

        for (Player owner : plugin.getServer().getOnlinePlayers()) {
            // Movement is tracked for every online player, even when rendering is suspended or the
            // world is disabled, so trigger state stays current.
            triggers.updateMovement(owner);
            if (suspended || perf.isWorldDisabled(owner.getWorld())) {
                continue;
            }

            PlayerAuraData data = plugin.getPlayerDataService().get(owner.getUniqueId());
            if (data == null) {
                continue;
            }

            boolean previewing = plugin.getPreviewService().isPreviewing(owner.getUniqueId());
            // A preview replaces the equipped aura and ignores the owner's visibility setting.
            String auraId = previewing ? plugin.getPreviewService().activeAura(owner.getUniqueId())
                    : data.getEquippedAuraId();
            if (auraId == null || (!previewing && !data.getSettings().isAuraVisible())) {
                continue;
            }

            Optional<Aura> auraOpt = plugin.getAuraService().get(auraId);
            if (auraOpt.isEmpty() || !auraOpt.get().isEnabled()) {
                continue;
            }
            Aura aura = auraOpt.get();

            // Owners with no eligible viewer are skipped before counting. activePlayers therefore
            // counts owners who have viewers, even if none of their layers then renders.
            List<Player> viewers = resolveViewers(owner, data, previewing, perf);
            if (viewers.isEmpty()) {
                continue;
            }

            // Reduced density cuts the scale to 60%, so a base of 1.0 becomes 0.6.
            double scale = data.getSettings().isReducedDensity() ? baseScale * 0.6 : baseScale;
            Location base = owner.getLocation();
            int layerCount = 0;
            players++;

            for (AuraLayer layer : aura.activeLayers()) {
                // The cap counts rendered layers only; skipped layers do not use a slot.
                if (layerCount >= perf.getMaxLayersPerPlayer()) {
                    break;
                }
                // A layer with interval 5 renders on ticks 5, 10, 15 and so on.
                if (tick % layer.getTickInterval() != 0) {
                    continue;
                }
                // Previews show every layer regardless of trigger, but the permission check below
                // still applies.
                if (!previewing && !isTriggerActive(owner, layer.getTrigger())) {
                    continue;
                }
                if (layer.getPermission() != null && !owner.hasPermission(layer.getPermission())) {
                    continue;
                }

                // The cost is the scaled density, rounded and at least 1, times the particle
                // amount. Density 10 at scale 0.6 gives 6, and with amount 2 the estimate is 12.
                int estimate = Math.max(1, (int) Math.round(layer.getDensity() * scale))
                        * layer.getParticleAmount();
                // Only this layer is skipped when rejected, so a later, cheaper layer may still
                // fit.
                if (!budget.tryConsume(owner.getUniqueId(), estimate)) {
                    continue;
                }

                shapeRenderer.render(viewers, base, layer, aura.getRarity(), tick, scale);
                layerCount++;
                layersRendered++;
            }
        }
        // These are published only after the loop, so the fields hold full-cycle totals.
        activePlayers = players;
        activeLayers = layersRendered;
    }

    private boolean isTriggerActive(Player owner, AuraTrigger trigger) {
        return triggers.isActive(owner, trigger);
    }

    /**
     * The owner is added whenever returned among the nearby players. Other players are left out
     * when the owner is vanished or invisible and the matching config toggle is on, or when their
     * own loaded data turns seeOthers off. Players with no loaded data still count as viewers.
     */
    private List<Player> resolveViewers(Player owner, PlayerAuraData ownerData,
            boolean previewing, PerformanceService perf) {
        double radius = perf.getMaxRenderDistance();
        List<Player> viewers = new ArrayList<>();
        boolean ownerHidden = perf.isHideVanished() && isVanished(owner);
        boolean ownerInvisible = perf.isHideInvisible() && owner.hasPotionEffect(PotionEffectType.INVISIBILITY);
        for (Player viewer : owner.getWorld().getNearbyPlayers(owner.getLocation(), radius)) {
            if (viewer.equals(owner)) {
                viewers.add(owner);
                continue;
            }
            if (ownerHidden || ownerInvisible) {
                continue;
            }
            PlayerAuraData viewerData = plugin.getPlayerDataService().get(viewer.getUniqueId());
            if (viewerData != null && !viewerData.getSettings().isSeeOthers()) {
                continue;
            }
            viewers.add(viewer);
        }
        return viewers;
    }

    /**
     * True if any metadata value under the key vanished reads as true.
     */
    private boolean isVanished(Player player) {
        for (MetadataValue meta : player.getMetadata("vanished")) {
            if (meta.asBoolean()) {
                return true;
            }
        }
        return false;
    }

    public long getTick() {
        return tick;
    }

    public int getActivePlayers() {
        return activePlayers;
    }

    public int getActiveLayers() {
        return activeLayers;
    }

    /**
     * Reflects only whether a task reference is held.
     */
    public boolean isRunning() {
        return task != null;
    }
}
