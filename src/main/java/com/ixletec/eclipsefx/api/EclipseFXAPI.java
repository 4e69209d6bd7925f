/*
 * Offers other plugins a facade over the services. Most calls first resolve the aura id through
 * the aura service and check access through the unlock service. They then fire a cancellable
 * Bukkit event and only afterwards change state through player data, preview, trigger or sound
 * services. A boolean result is false for an unknown id, missing access or a cancelled event,
 * while unlock and class calls delegate directly without firing any event.
 */
package com.ixletec.eclipsefx.api;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.event.AuraEquipEvent;
import com.ixletec.eclipsefx.event.AuraPreviewEvent;
import com.ixletec.eclipsefx.event.AuraTriggerEvent;
import com.ixletec.eclipsefx.event.AuraUnequipEvent;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraTrigger;
import com.ixletec.eclipsefx.model.PlayerAuraData;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * API entrypoint for addons and other plugins.
 * Accessed via {@code EclipseFXPlugin.getInstance().getApi()}.
 */
public class EclipseFXAPI {

    private final EclipseFXPlugin plugin;

    public EclipseFXAPI(EclipseFXPlugin plugin) { this.plugin = plugin; }

    @Nullable
    public Aura getEquippedAura(Player player) {
        // Returns null when the player has no data held, has nothing equipped, or has a stored id
        // that matches no loaded aura.
        PlayerAuraData data = plugin.getPlayerDataService().get(player.getUniqueId());
        if (data == null || data.getEquippedAuraId() == null) return null;
        return plugin.getAuraService().get(data.getEquippedAuraId()).orElse(null);
    }

    /**
     * An unknown id, missing access and a cancelled event each return false before any state
     * changes.
     */
    public boolean equipAura(Player player, String auraId) {
        Optional<Aura> opt = plugin.getAuraService().get(auraId);
        if (opt.isEmpty()) return false;
        Aura aura = opt.get();
        if (!plugin.getUnlockService().hasAccess(player, aura)) return false;

        AuraEquipEvent event = new AuraEquipEvent(player, aura);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        // Cancel any running preview (equip takes over)
        plugin.getPreviewService().cancel(player.getUniqueId());
        plugin.getPlayerDataService().equip(player, aura.getId());
        // The usage counter is incremented on an async task so the database write stays off the
        // calling thread, while the equip and sound happen immediately.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> plugin.getDatabaseManager().incrementUsage(aura.getId()));
        plugin.getSoundService().equip(player);
        return true;
    }

    /**
     * The event is fired even when nothing is equipped, carrying a null aura. Its result is not
     * checked, so listeners cannot stop the unequip.
     */
    public void unequipAura(Player player) {
        Aura prev = getEquippedAura(player);
        Bukkit.getPluginManager().callEvent(new AuraUnequipEvent(player, prev));
        plugin.getPlayerDataService().unequip(player);
    }

    /**
     * Without access, a preview is allowed only when the config permits previewing locked auras.
     * The duration comes from event.getSeconds(), read after listeners have run, and the sound
     * plays only when start succeeds.
     */
    public boolean previewAura(Player player, String auraId, int seconds) {
        Optional<Aura> opt = plugin.getAuraService().get(auraId);
        if (opt.isEmpty()) return false;
        Aura aura = opt.get();
        boolean access = plugin.getUnlockService().hasAccess(player, aura);
        if (!access && !plugin.getConfigManager().isPreviewLockedAuras()) return false;

        AuraPreviewEvent event = new AuraPreviewEvent(player, aura, seconds);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        boolean ok = plugin.getPreviewService().start(player.getUniqueId(), aura.getId(), event.getSeconds());
        if (ok) plugin.getSoundService().preview(player);
        return ok;
    }

    /**
     * A null result from fromString, which the null fallback argument allows, ends the call
     * silently with no event fired.
     */
    public void triggerAuraEffect(Player player, String trigger) {
        AuraTrigger t = AuraTrigger.fromString(trigger, null);
        if (t == null) return;
        AuraTriggerEvent event = new AuraTriggerEvent(player, t);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        plugin.getTriggerManager().flag(player, t);
    }

    /**
     * Delegates completely to the unlock service; no event is fired at this layer.
     */
    public boolean unlockAura(Player player, String auraId) {
        return plugin.getUnlockService().unlock(player, auraId);
    }

    /**
     * Returns false for an unknown id without consulting the unlock service.
     */
    public boolean hasAuraUnlocked(Player player, String auraId) {
        Optional<Aura> opt = plugin.getAuraService().get(auraId);
        return opt.isPresent() && plugin.getUnlockService().hasAccess(player, opt.get());
    }

    @Nullable
    public String getPlayerClass(Player player) {
        return plugin.getClassManager().resolve(player);
    }

    /**
     * The class id is passed by UUID to player data with no check or event at this layer.
     */
    public void setPlayerClass(Player player, String classId) {
        plugin.getPlayerDataService().setClass(player.getUniqueId(), classId);
    }
}
