package com.ixletec.eclipsefx.event;

import com.ixletec.eclipsefx.model.AuraTrigger;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a trigger is flagged through EclipseFXAPI.triggerAuraEffect. Cancelling it keeps
 * the trigger from being flagged.
 */
public class AuraTriggerEvent extends Event implements Cancellable {

    /**
     * One handler list per event class, returned by both getHandlers and the static
     * getHandlerList, as for AuraUnequipEvent.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final AuraTrigger trigger;
    private boolean cancelled;

    public AuraTriggerEvent(Player player, AuraTrigger trigger) {
        this.player = player;
        this.trigger = trigger;
    }

    public Player getPlayer() {
        return player;
    }

    public AuraTrigger getTrigger() {
        return trigger;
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
