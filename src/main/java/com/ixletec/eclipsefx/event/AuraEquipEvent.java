package com.ixletec.eclipsefx.event;

import com.ixletec.eclipsefx.model.Aura;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a player equips an aura. Cancelling it leaves the equipped aura unchanged.
 */
public class AuraEquipEvent extends Event implements Cancellable {

    /**
     * One handler list per event class, returned by both getHandlers and the static
     * getHandlerList, as for AuraUnequipEvent.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Aura aura;
    private boolean cancelled;

    public AuraEquipEvent(Player player, Aura aura) {
        this.player = player;
        this.aura = aura;
    }

    public Player getPlayer() {
        return player;
    }

    public Aura getAura() {
        return aura;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
