package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.event.AuraAwakenEvent;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AwakeningSettings;
import com.ixletec.eclipsefx.util.MiniMessageUtil;

import java.time.Duration;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs the "Aura Awakening" cinematic for a player.
 *
 * <p>Timeline (the aura's configured duration in ticks):
 * <ol>
 *     <li>Awakening title and staged sound sequence.</li>
 *     <li>Rising, contracting ring of buildup particles.</li>
 *     <li>Expanding shockwave ring + optional client-side lightning flash.</li>
 *     <li>Unlock, equip and optional broadcast.</li>
 * </ol>
 */
public class AwakeningService {

    private final EclipseFXPlugin plugin;

    public AwakeningService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false when awakening is switched off, when awakening.require-unlock finds the aura
     * locked for the player, or when the event is cancelled; true means the sequence was
     * scheduled, not that it finished. The command, the details menu and the palette all start
     * here, so the settings hold on each path.
     */
    public boolean awaken(Player player, Aura aura) {
        if (!plugin.getConfigManager().isAwakeningEnabled()) {
            plugin.getMessageManager().send(player, "awakening-disabled");
            return false;
        }
        if (plugin.getConfigManager().isAwakeningRequireUnlock() && !plugin.getUnlockService().hasAccess(player, aura)) {
            plugin.getMessageManager().send(player, "awakening-locked", MiniMessageUtil.placeholder("aura", aura.getId()));
            return false;
        }
        AuraAwakenEvent event = new AuraAwakenEvent(player, aura);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        AwakeningSettings awk = aura.getAwakening();
        // A duration of zero or less makes the buildup end on its first tick and go straight to
        // the finale.
        int duration = awk.getDurationTicks();

        // Title at start of awakening
        Title.Times times = Title.Times.times(Duration.ofMillis(300), Duration.ofMillis(1600), Duration.ofMillis(600));
        Title title = Title.title(
                MiniMessageUtil.parse(awk.getTitle()),
                MiniMessageUtil.parse(awk.getSubtitle()),
                times);
        player.showTitle(title);

        // Schedule the staged sound sequence; the fourth ';' field is the delay in ticks
        for (String entry : awk.getSoundSequence()) {
            // A missing or non-numeric fourth field means no delay, and negative delays are
            // clamped to zero; the whole entry string is handed to the sound service.
            String[] parts = entry.split(";");
            long delay = 0L;
            if (parts.length > 3) delay = parseLong(parts[3]);
            plugin.getServer().getScheduler().runTaskLater(plugin,
                    () -> plugin.getSoundService().play(player, entry),
                    Math.max(0L, delay));
        }

        // Buildup animation runnable
        new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                // Logging out cancels before the finale, so the aura is then neither unlocked nor
                // equipped.
                if (!player.isOnline()) { cancel(); return; }
                if (t >= duration) {
                    cancel();
                    finale(player, aura);
                    return;
                }
                // Progress runs 0 to 1; e.g. radius 4, duration 40, t=20 gives radius
                // 4*0.5+0.3=2.3 and height 1.0. The ring shrinks to 0.3, rises to 1.8 and rotates
                // 0.2 rad per tick.
                double progress = t / (double) duration;
                double radius = awk.getShockwaveRadius() * (1.0 - progress) + 0.3;
                // Re-read each tick so the buildup ring follows the player.
                Location center = player.getLocation();
                int points = 24;
                for (int i = 0; i < points; i++) {
                    double angle = (2 * Math.PI) * i / points + t * 0.2;
                    double y = 0.2 + progress * 1.6;
                    Location loc = center.clone().add(radius * Math.cos(angle), y, radius * Math.sin(angle));
                    plugin.getParticleService().spawnPublic(center.getWorld(), loc,
                            awk.getBuildupParticle(), awk.getShockwaveColor(), awk.getShockwaveColor(), 1.2, 1, 0);
                }
                t++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Analytics
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> plugin.getDatabaseManager().recordAwakening(player.getUniqueId(), aura.getId()));
        return true;
    }

    /**
     * Final reveal: rapid expanding shockwave + optional lightning + equip.
     *
     * @param player player
     * @param aura   aura
     */
    private void finale(Player player, Aura aura) {
        AwakeningSettings awk = aura.getAwakening();
        // Captured once, so the shockwave stays where the player stood at the finale.
        Location center = player.getLocation();
        if (awk.isLightningVisual() && center.getWorld() != null) {
            center.getWorld().strikeLightningEffect(center);
        }
        // Rapid expanding ring
        new BukkitRunnable() {
            int step = 0;
            @Override
            public void run() {
                if (step >= 16 || !player.isOnline()) { cancel(); return; }
                // Sixteen steps grow from 0.5 to 0.5 + 15/16 of the radius; e.g. radius 8 ends at
                // 8.0.
                double radius = 0.5 + step * (awk.getShockwaveRadius() / 16.0);
                int points = 32;
                for (int i = 0; i < points; i++) {
                    double angle = (2 * Math.PI) * i / points;
                    Location loc = center.clone().add(radius * Math.cos(angle), 0.2, radius * Math.sin(angle));
                    plugin.getParticleService().spawnPublic(center.getWorld(), loc, "DUST",
                            awk.getShockwaveColor(), awk.getShockwaveColor(), 1.4, 1, 0);
                }
                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Unlock + equip the aura now that awakening completed
        plugin.getUnlockService().unlock(player, aura.getId());
        plugin.getApi().equipAura(player, aura.getId());
        plugin.getSoundService().success(player);

        if (awk.isBroadcast()) {
            TagResolver playerTag = MiniMessageUtil.placeholder("player", player.getName());
            TagResolver auraTag = MiniMessageUtil.parsed("aura", aura.getDisplayName());
            // The prefix is joined before parsing, so its tags are parsed together with the
            // message.
            plugin.getServer().broadcast(MiniMessageUtil.parse(
                    plugin.getMessageManager().prefix() + awk.getBroadcastMessage(), playerTag, auraTag));
        }
    }

    private long parseLong(String value) {
        try { return Long.parseLong(value.trim()); } catch (NumberFormatException ex) { return 0L; }
    }
}
