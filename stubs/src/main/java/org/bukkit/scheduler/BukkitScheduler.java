// Stand-in for the Paper server API: runs plugin code on ticks or on a worker thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    // Runs on the next tick.
    BukkitTask runTask(Plugin plugin, Runnable task);
    // Runs after delay ticks (0 means the next tick).
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    // Runs after delay ticks, then every period ticks.
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
    void cancelTask(int taskId);
    void cancelTasks(Plugin plugin);
}
