package com.ixletec.eclipsefx.event;

import com.ixletec.eclipsefx.model.Aura;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a timed aura preview starts. Listeners may change its length in seconds or
 * cancel it.
 */
public class AuraPreviewEvent extends Event implements Cancellable {

    /**
     * One handler list per event class, returned by both getHandlers and the static
     * getHandlerList, as for AuraUnequipEvent.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Aura aura;
    private int seconds;
    private boolean cancelled;

    public AuraPreviewEvent(Player player, Aura aura, int seconds) {
        this.player = player;
        this.aura = aura;
        this.seconds = seconds;
    }

    public Player getPlayer() {
        return player;
    }

    public Aura getAura() {
        return aura;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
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
