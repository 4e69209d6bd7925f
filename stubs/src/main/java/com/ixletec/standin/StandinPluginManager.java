// Stand-in for the Paper server API: loaded plugins, their commands and permissions, and event dispatch.
package com.ixletec.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    // Command names and aliases (lower case) -> command; first plugin wins.
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    // Declared permission nodes (lower case) -> default.
    private final Map<String, PermissionDefault> permissions = new LinkedHashMap<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type,
                           EventPriority priority, boolean ignoreCancelled) {
    }

    StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    // Adds a constructed plugin with its plugin.yml commands and permissions.
    synchronized void add(JavaPlugin plugin) {
        plugins.add(plugin);
        PluginDescriptionFile desc = plugin.getDescription();
        for (Map.Entry<String, Map<String, Object>> e : desc.getCommands().entrySet()) {
            Map<String, Object> props = e.getValue();
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            command.setDescription(text(props.get("description")));
            command.setUsage(text(props.get("usage")));
            command.setPermission(text(props.get("permission")));
            command.setPermissionMessage(text(props.get("permission-message")));
            List<String> aliases = new ArrayList<>();
            if (props.get("aliases") instanceof List<?> list) list.forEach(a -> aliases.add(String.valueOf(a)));
            else if (props.get("aliases") != null) aliases.add(String.valueOf(props.get("aliases")));
            command.setAliases(aliases);
            // Taken labels are skipped silently and no "plugin:name" fallback label is registered,
            // unlike Paper's command map, which always adds that prefixed label.
            commands.putIfAbsent(e.getKey().toLowerCase(Locale.ROOT), command);
            for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        desc.getPermissionDefaults().forEach((node, def) -> permissions.putIfAbsent(node.toLowerCase(Locale.ROOT), def));
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    synchronized PluginCommand command(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    // Every label (name or alias) in registration order.
    synchronized List<String> labels() {
        return new ArrayList<>(commands.keySet());
    }

    synchronized PermissionDefault permissionDefault(String node) {
        return permissions.get(node.toLowerCase(Locale.ROOT));
    }

    // Sets the plugin enabled and runs onEnable; a failing onEnable disables it again.
    void enable(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            plugin.standinSetEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    // Disables every plugin, last loaded first.
    void disableAll() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) disablePlugin(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin jp) || !jp.isEnabled()) return;
        jp.getLogger().info("Disabling " + jp.getDescription().getFullName());
        try {
            jp.standinSetEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + jp.getDescription().getFullName(), t);
        }
        // Only scheduled tasks and event handlers are dropped; Paper also unregisters the plugin's
        // services and plugin messaging channels.
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Paper throws IllegalPluginAccessException here; this stub throws
            // IllegalStateException with the same message.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        List<Method> sorted = new ArrayList<>(methods);
        sorted.sort(Comparator.comparing(Method::getName));
        for (Method method : sorted) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method "
                        + method.toGenericString());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, params[0], annotation.priority(),
                    annotation.ignoreCancelled()));
        }
    }

    // Every handler whose parameter accepts the event, LOWEST to MONITOR; failures are logged.
    @Override
    public void callEvent(Event event) {
        // No thread check is made; Paper throws IllegalStateException when an asynchronous event
        // is fired on the main thread or a synchronous one off it.
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : handlers) {
                // Handlers match by parameter type alone, so one for an event class without a
                // HandlerList is accepted and called, where Paper refuses to register it.
                if (h.priority != priority || !h.type.isInstance(event) || !h.plugin.isEnabled()) continue;
                if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException e) {
                    logPassFailure(event, h, e.getCause());
                } catch (IllegalAccessException e) {
                    logPassFailure(event, h, e);
                }
            }
        }
    }

    private void logPassFailure(Event event, Handler h, Throwable t) {
        server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                + h.plugin.getDescription().getFullName(), t);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }
}
