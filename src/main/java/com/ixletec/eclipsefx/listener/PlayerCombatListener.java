package com.ixletec.eclipsefx.listener;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.AuraTrigger;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Flags the damage, kill and combat triggers. A player is in combat from a hit they deal or take
 * until the configured combat duration passes without another one.
 */
public class PlayerCombatListener implements Listener {

    private final EclipseFXPlugin plugin;
    /**
     * The pending leave-combat task of each player. A player is in combat while an entry exists.
     */
    private final Map<UUID, BukkitTask> combatTimers = new ConcurrentHashMap<>();

    public PlayerCombatListener(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Also receives EntityDamageByEntityEvent, so every kind of damage a player takes counts.
        if (event.getEntity() instanceof Player victim) {
            plugin.getApi().triggerAuraEffect(victim, AuraTrigger.TAKING_DAMAGE.name());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player attacker) {
            plugin.getApi().triggerAuraEffect(attacker, AuraTrigger.DEALING_DAMAGE.name());
            hit(attacker);
        }
        if (event.getEntity() instanceof Player victim) {
            hit(victim);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;
        AuraTrigger trigger = event.getEntity() instanceof Player ? AuraTrigger.KILL_PLAYER : AuraTrigger.KILL_MOB;
        plugin.getApi().triggerAuraEffect(killer, trigger.name());
    }

    /** Leaving the server ends combat, so the first hit after rejoining enters combat again. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        BukkitTask pending = combatTimers.remove(event.getPlayer().getUniqueId());
        if (pending != null) {
            pending.cancel();
        }
    }

    /** Records a hit, entering combat when the player was out of it. */
    private void hit(Player player) {
        UUID uuid = player.getUniqueId();
        // A new hit restarts the combat timer: the pending leave is cancelled and scheduled again
        // from now.
        BukkitTask pending = combatTimers.remove(uuid);
        if (pending != null) {
            pending.cancel();
        } else {
            plugin.getApi().triggerAuraEffect(player, AuraTrigger.ENTER_COMBAT.name());
        }
        combatTimers.put(uuid, plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            combatTimers.remove(uuid);
            plugin.getApi().triggerAuraEffect(player, AuraTrigger.LEAVE_COMBAT.name());
        }, plugin.getConfigManager().getCombatDurationTicks()));
    }
}
