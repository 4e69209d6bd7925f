package com.ixletec.eclipsefx.event;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before an aura is unlocked for a player, who may be offline. The aura id is already
 * lower-cased. Cancelling it leaves the unlocks unchanged.
 */
public class AuraUnlockEvent extends Event implements Cancellable {

    /**
     * One handler list per event class, returned by both getHandlers and the static
     * getHandlerList, as for AuraUnequipEvent.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final OfflinePlayer player;
    private final String auraId;
    private boolean cancelled;

    public AuraUnlockEvent(OfflinePlayer player, String auraId) {
        this.player = player;
        this.auraId = auraId;
    }

    public OfflinePlayer getPlayer() {
        return player;
    }

    public String getAuraId() {
        return auraId;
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
