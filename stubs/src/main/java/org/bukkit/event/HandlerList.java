// Stand-in for the Paper server API: an event type's handler list. The stand-in dispatches
// through the plugin manager's registered listeners, so this only marks the event type.
package org.bukkit.event;

public class HandlerList {
}
