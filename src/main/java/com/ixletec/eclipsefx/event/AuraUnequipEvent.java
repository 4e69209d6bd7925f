package com.ixletec.eclipsefx.event;

import com.ixletec.eclipsefx.model.Aura;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player removes their equipped aura. The previous aura is {@code null}
 * if nothing was equipped.
 */
public class AuraUnequipEvent extends Event {

    /**
     * Bukkit expects each event class to expose one handler list through both getHandlers and the
     * static getHandlerList. Both must return this same shared instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Aura previous;

    public AuraUnequipEvent(Player player, @Nullable Aura previous) {
        this.player = player;
        this.previous = previous;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * @return the previously equipped aura, or {@code null} if none
     */
    public @Nullable Aura getPrevious() {
        return previous;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
