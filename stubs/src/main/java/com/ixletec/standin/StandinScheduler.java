// Stand-in for the Paper server API: ticks on the caller's (main) thread, async tasks on one worker thread.
package com.ixletec.standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Imitates the Bukkit scheduler using a tick counter that the caller advances. runTask,
 * runTaskLater and runTaskTimer record a due tick, and tick() runs the tasks that are due in
 * scheduling order. Async tasks wait in a queue until waitForAsync hands them, one at a time, to a
 * single daemon worker. Unlike Paper, where async tasks run concurrently on a thread pool, they
 * never overlap each other or the caller.
 */
public final class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-async");
        t.setDaemon(true);
        return t;
    });
    // Tasks by id, in the order they were scheduled; guarded by this.
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Deque<Task> pending = new ArrayDeque<>();
    private int nextId = 1;
    private long currentTick;

    StandinScheduler(StandinServer server) {
        this.server = server;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1 here, so a period of -1 or less repeats every tick.
        // CraftBukkit maps 0 to 1 but treats -1 or less as a task that does not repeat.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    // Queued here; the worker runs it when the main thread next waits (end of a verb, start of a tick),
    // so a scripted session prints the same lines every time.
    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        check(plugin, runnable);
        Task task = new Task(nextId++, plugin, runnable, false);
        tasks.put(task.id, task);
        pending.add(task);
        return task;
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        check(plugin, runnable);
        Task task = new Task(nextId++, plugin, runnable, true);
        task.due = currentTick + Math.max(1, delay);
        task.period = period;
        tasks.put(task.id, task);
        return task;
    }

    private static void check(Plugin plugin, Runnable runnable) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) task.cancelled = true;
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.owner == plugin) cancelTask(task.id);
        }
    }

    // Runs, one after another on the worker, every async task queued so far (and those they queue).
    public void waitForAsync() {
        while (true) {
            Task next;
            synchronized (this) {
                next = pending.poll();
            }
            if (next == null) return;
            if (!next.cancelled) {
                try {
                    worker.submit(() -> run(next)).get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (ExecutionException e) {
                    // run() logs task failures already
                }
            }
            synchronized (this) {
                tasks.remove(next.id);
            }
        }
    }

    // One server tick: waits for async work, then runs the due main-thread tasks in scheduling order.
    public void tick() {
        waitForAsync();
        List<Task> due = new ArrayList<>();
        long now;
        synchronized (this) {
            now = ++currentTick;
            for (Task task : tasks.values()) {
                if (task.sync && task.due <= now) due.add(task);
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            run(task);
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) task.due = now + task.period;
                else tasks.remove(task.id);
            }
        }
    }

    public synchronized long currentTick() {
        return currentTick;
    }

    void shutdown() {
        waitForAsync();
        worker.shutdownNow();
    }

    private void run(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable t) {
            server.getLogger().log(Level.WARNING, "Task #" + task.id + " for "
                    + task.owner.getDescription().getFullName() + " generated an exception", t);
        }
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        long due;
        long period = -1;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
