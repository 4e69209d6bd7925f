// Stand-in for the Paper server API: the base of every event.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean async) {
        this.async = async;
    }

    // Each concrete event returns its own static list (also offered as static getHandlerList()).
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public boolean isAsynchronous() {
        return async;
    }
}
