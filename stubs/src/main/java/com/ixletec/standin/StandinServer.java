// Stand-in for the Paper server API: the server, and the Java API the console and the plugin's tests drive.
package com.ixletec.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

/**
 * Imitates the Bukkit server for scripted sessions and tests. start() prepares the folder and
 * installs the instance in Bukkit. The load methods order plugin jars by depend/softdepend and
 * call onLoad on each before any onEnable. The public action methods, such as join, chat, click,
 * damage and tick, fire the matching events through the plugin manager. Each action runs inside
 * verb(), whose outermost call finishes queued async tasks and prints inventories that were opened
 * or changed, so output comes in a fixed order. Players are keyed by lower-case name, and each new
 * name is appended to known-players.txt so later starts treat it as having played before.
 */
public final class StandinServer implements Server {
    private static final String NO_PERMISSION = "I'm sorry, but you do not have permission to perform this command.";

    private final File folder;
    private final File pluginsFolder;
    private final Consumer<String> out;
    private final List<String> output = new ArrayList<>();
    private final Logger logger;
    private final StandinPluginManager pluginManager;
    private final StandinScheduler scheduler;
    private final StandinConsole console;
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    // Online players by lower-case name, in join order.
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    // Everyone who ever joined, by lower-case name; kept in known-players.txt.
    private final Map<String, String> known = new LinkedHashMap<>();
    private final File knownFile;
    private volatile double tps = 20;
    private int verbDepth;
    private boolean stopped;

    private StandinServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.pluginsFolder = new File(folder, "plugins");
        this.out = out;
        this.logger = OutputHandler.logger(this, null);
        this.pluginManager = new StandinPluginManager(this);
        this.scheduler = new StandinScheduler(this);
        this.console = new StandinConsole(this);
        this.knownFile = new File(folder, "known-players.txt");
    }

    // ================================================================== start and plugins

    // Makes folder/plugins, writes the bStats config when absent, installs itself in Bukkit and
    // registers the PlaceholderAPI stand-in when asked.
    public static StandinServer start(File folder, boolean placeholderApi, Consumer<String> out) {
        StandinServer server = new StandinServer(folder, out == null ? line -> { } : out);
        try {
            server.pluginsFolder.mkdirs();
            File bstats = new File(server.pluginsFolder, "bStats/config.yml");
            if (!bstats.exists()) {
                bstats.getParentFile().mkdirs();
                Files.writeString(bstats.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID()
                        + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n");
            }
            if (server.knownFile.exists()) {
                for (String name : Files.readAllLines(server.knownFile.toPath(), StandardCharsets.UTF_8)) {
                    if (!name.isBlank()) server.known.put(name.trim().toLowerCase(Locale.ROOT), name.trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.setServer(server);
        server.world("world");
        if (placeholderApi) {
            PlaceholderApiStandin papi = new PlaceholderApiStandin();
            PluginDescriptionFile desc = new PluginDescriptionFile("PlaceholderAPI", "2.11-standin",
                    PlaceholderApiStandin.class.getName());
            papi.standinInit(server, desc, new File(server.pluginsFolder, "PlaceholderAPI"),
                    StandinServer.class.getClassLoader(), OutputHandler.logger(server, "PlaceholderAPI"));
            server.pluginManager.add(papi);
            server.pluginManager.enable(papi);
        }
        return server;
    }

    private record Candidate(PluginDescriptionFile description, ClassLoader loader, String source) {
    }

    // Loads, then enables, the plugin in the jar; throws when it cannot be loaded.
    public Plugin loadPlugin(File jar) {
        return verb(() -> load(List.of(jarCandidate(jar)), true).get(0));
    }

    // Loads the jars in depend/softdepend order; a jar that fails is logged and left out.
    public List<Plugin> loadPlugins(List<File> jars) {
        return verb(() -> {
            List<Candidate> candidates = new ArrayList<>();
            for (File jar : jars) {
                try {
                    candidates.add(jarCandidate(jar));
                } catch (RuntimeException e) {
                    logger.severe("Could not load '" + jar + "': " + e.getMessage());
                }
            }
            return load(candidates, false);
        });
    }

    // Loads the plugin whose plugin.yml the context class loader finds (tests).
    public Plugin loadPluginFromClasspath() {
        return verb(() -> {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL yml = loader.getResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException("No plugin.yml on the class path");
            try (InputStream in = yml.openStream()) {
                return load(List.of(new Candidate(new PluginDescriptionFile(in), loader, yml.toString())), true).get(0);
            } catch (IOException | InvalidDescriptionException e) {
                throw new IllegalArgumentException("Cannot read " + yml + ": " + e.getMessage(), e);
            }
        });
    }

    private Candidate jarCandidate(File jar) {
        try (JarFile jf = new JarFile(jar)) {
            ZipEntry entry = jf.getEntry("plugin.yml");
            if (entry == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
            PluginDescriptionFile desc;
            try (InputStream in = jf.getInputStream(entry)) {
                desc = new PluginDescriptionFile(in);
            }
            return new Candidate(desc, new PluginClassLoader(jar.toURI().toURL(), StandinServer.class.getClassLoader(),
                    pluginManager), jar.getPath());
        } catch (MalformedURLException | InvalidDescriptionException e) {
            throw new IllegalArgumentException(jar + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + jar + ": " + e.getMessage(), e);
        }
    }

    // Orders by depend/softdepend, constructs and onLoads each, then enables each.
    private List<Plugin> load(List<Candidate> candidates, boolean strict) {
        List<Candidate> remaining = new ArrayList<>(candidates);
        List<JavaPlugin> loaded = new ArrayList<>();
        while (!remaining.isEmpty()) {
            Candidate next = remaining.get(0);
            for (Candidate c : remaining) {
                if (dependsOnNone(c, remaining)) {
                    next = c;
                    break;
                }
            }
            remaining.remove(next);
            try {
                loaded.add(construct(next, remaining));
            } catch (Exception e) {
                if (strict) throw new IllegalStateException("Could not load '" + next.source + "': " + e.getMessage(), e);
                logger.log(Level.SEVERE, "Could not load '" + next.source + "'", e);
            }
        }
        for (JavaPlugin plugin : loaded) pluginManager.enable(plugin);
        return new ArrayList<>(loaded);
    }

    private static boolean dependsOnNone(Candidate c, List<Candidate> others) {
        Set<String> wanted = new HashSet<>(c.description.getDepend());
        wanted.addAll(c.description.getSoftDepend());
        for (Candidate o : others) {
            if (o != c && wanted.contains(o.description.getName())) return false;
        }
        return true;
    }

    private JavaPlugin construct(Candidate c, List<Candidate> stillToLoad) throws Exception {
        PluginDescriptionFile desc = c.description;
        if (pluginManager.getPlugin(desc.getName()) != null) {
            throw new IllegalStateException("a plugin named " + desc.getName() + " is already loaded");
        }
        for (String dep : desc.getDepend()) {
            boolean coming = stillToLoad.stream().anyMatch(o -> o.description.getName().equals(dep));
            if (pluginManager.getPlugin(dep) == null && !coming) {
                throw new IllegalStateException("Unknown dependency " + dep);
            }
        }
        Class<?> main = Class.forName(desc.getMain(), true, c.loader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalStateException("main class " + desc.getMain() + " does not extend JavaPlugin");
        }
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.standinInit(this, desc, new File(pluginsFolder, desc.getName()), c.loader,
                OutputHandler.logger(this, desc.getName()));
        pluginManager.add(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while loading " + desc.getFullName(), t);
        }
        return plugin;
    }

    PermissionDefault permissionDefault(String node) {
        return pluginManager.permissionDefault(node);
    }

    // ================================================================== output

    // Prints a line (to the out consumer) and keeps it for output().
    public synchronized void print(String line) {
        output.add(line);
        out.accept(line);
    }

    // Every line printed so far.
    public synchronized List<String> output() {
        return new ArrayList<>(output);
    }

    public synchronized void clearOutput() {
        output.clear();
    }

    // Runs one verb; at the end of the outermost one, async work finishes and each player's
    // inventory that opened or changed is printed once.
    private <T> T verb(Supplier<T> body) {
        verbDepth++;
        try {
            return body.get();
        } finally {
            if (--verbDepth == 0) {
                scheduler.waitForAsync();
                printChangedInventories();
            }
        }
    }

    private void verb(Runnable body) {
        verb(() -> {
            body.run();
            return null;
        });
    }

    private void printChangedInventories() {
        for (StandinPlayer p : onlinePlayers()) {
            boolean opened = p.takeJustOpened();
            if (p.openTop() instanceof StandinInventory inv && (inv.takeChanged() | opened)) {
                inv.describe().forEach(this::print);
            }
        }
    }

    // ================================================================== players

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private List<StandinPlayer> onlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    // The online player; IllegalArgumentException when nobody of that name is online.
    public StandinPlayer player(String name) {
        StandinPlayer p;
        synchronized (players) {
            p = players.get(name.toLowerCase(Locale.ROOT));
        }
        if (p == null) throw new IllegalArgumentException("Unknown player: " + name);
        return p;
    }

    public StandinConsole console() {
        return console;
    }

    // A player joins in world "world" at 0 64 0, on the ground (PlayerJoinEvent).
    public StandinPlayer join(String name, boolean op) {
        return verb(() -> {
            if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) {
                throw new IllegalArgumentException("Invalid player name: " + name);
            }
            String key = name.toLowerCase(Locale.ROOT);
            boolean playedBefore;
            synchronized (players) {
                if (players.containsKey(key)) throw new IllegalArgumentException(name + " is already online");
                playedBefore = known.containsKey(key);
            }
            StandinPlayer p = new StandinPlayer(this, name, new Location(world("world"), 0, 64, 0), op, playedBefore);
            synchronized (players) {
                players.put(key, p);
                if (!playedBefore) known.put(key, name);
            }
            if (!playedBefore) {
                try {
                    Files.writeString(knownFile.toPath(), name + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    logger.warning("Could not remember " + name + ": " + e.getMessage());
                }
            }
            pluginManager.callEvent(new PlayerJoinEvent(p));
            return p;
        });
    }

    // Closes the player's inventory, fires PlayerQuitEvent, then removes the player.
    public void quit(String name) {
        verb(() -> {
            StandinPlayer p = player(name);
            p.closeInventory();
            pluginManager.callEvent(new PlayerQuitEvent(p));
            p.setOffline();
            synchronized (players) {
                players.remove(name.toLowerCase(Locale.ROOT));
            }
        });
    }

    public void op(String name) {
        verb(() -> player(name).setOp(true));
    }

    public void perm(String name, String node, boolean value) {
        verb(() -> player(name).grant(node, value));
    }

    // ================================================================== commands

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : player(name);
    }

    // Runs a command line (no slash needed) as a player or "console"; false for an unknown command.
    public boolean dispatch(String senderName, String line) {
        return verb(() -> {
            CommandSender sender = sender(senderName);
            String text = line.trim();
            if (text.startsWith("/")) text = text.substring(1);
            String[] parts = text.split("\\s+");
            String label = parts[0];
            PluginCommand command = getPluginCommand(label);
            if (command == null || !command.getPlugin().isEnabled()) {
                sender.sendMessage("Unknown command.");
                return false;
            }
            if (!command.testPermissionSilent(sender)) {
                String message = command.getPermissionMessage();
                sender.sendMessage(message == null || message.isEmpty() ? NO_PERMISSION : message);
                return true;
            }
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            try {
                CommandExecutor executor = command.getExecutor();
                if (executor == null || !executor.onCommand(sender, command, label, args)) {
                    if (!command.getUsage().isEmpty()) {
                        for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                            sender.sendMessage(usage);
                        }
                    }
                }
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                        + command.getPlugin().getDescription().getFullName(), t);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return true;
        });
    }

    // Completions for a partial command line; with no completer, online player names.
    public List<String> tabComplete(String senderName, String line) {
        return verb(() -> {
            CommandSender sender = sender(senderName);
            String text = line.startsWith("/") ? line.substring(1) : line;
            String[] parts = text.split(" ", -1);
            if (parts.length == 1) {
                Set<String> labels = new TreeSet<>();
                for (String label : pluginManager.labels()) {
                    PluginCommand c = pluginManager.command(label);
                    if (label.startsWith(parts[0].toLowerCase(Locale.ROOT)) && c.getPlugin().isEnabled()
                            && c.testPermissionSilent(sender)) {
                        labels.add(label);
                    }
                }
                return new ArrayList<>(labels);
            }
            PluginCommand command = getPluginCommand(parts[0]);
            if (command == null || !command.getPlugin().isEnabled() || !command.testPermissionSilent(sender)) {
                return new ArrayList<>();
            }
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            TabCompleter completer = command.getTabCompleter();
            if (completer == null && command.getExecutor() instanceof TabCompleter t) completer = t;
            List<String> result = null;
            if (completer != null) {
                try {
                    result = completer.onTabComplete(sender, command, parts[0], args);
                } catch (Throwable t) {
                    logger.log(Level.SEVERE, "Unhandled exception during tab completion of '" + parts[0] + "'", t);
                    return new ArrayList<>();
                }
            }
            // This fallback skips Bukkit's visibility filter. Bukkit offers only players the
            // sending player can see, while here every online player whose name starts with the
            // last argument is offered.
            if (result == null) {
                String last = args[args.length - 1].toLowerCase(Locale.ROOT);
                Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (StandinPlayer p : onlinePlayers()) {
                    if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
                }
                result = new ArrayList<>(names);
            }
            return new ArrayList<>(result);
        });
    }

    // ================================================================== inventories

    // InventoryClickEvent on the player's open view (their own inventory when none is open);
    // slots past the top inventory lie in the player's own inventory; -999 is outside the window.
    public void click(String name, int slot, ClickType type) {
        verb(() -> {
            StandinPlayer p = player(name);
            InventoryView view = p.openTop() != null ? p.getOpenInventory()
                    : new InventoryView(p.getInventory(), p.getInventory(), p);
            int size = view.getTopInventory().getSize() + (p.openTop() != null ? p.getInventory().getSize() : 0);
            if (slot != -999 && (slot < 0 || slot >= size)) {
                throw new IllegalArgumentException("Slot " + slot + " is outside the view (0.." + (size - 1) + ")");
            }
            pluginManager.callEvent(new InventoryClickEvent(view, slot, type));
        });
    }

    public void close(String name) {
        verb(() -> player(name).closeInventory());
    }

    // The open inventory's title and "  SLOT MATERIAL name | lore" lines; empty when none is open.
    public List<String> describeOpenInventory(String name) {
        return player(name).openTop() instanceof StandinInventory inv ? inv.describe() : new ArrayList<>();
    }

    // The player's open (top) inventory, or null.
    public Inventory openInventory(String name) {
        return player(name).openTop();
    }

    // ================================================================== player actions

    // AsyncPlayerChatEvent (on this thread); when not cancelled, everyone gets "<NAME> TEXT".
    public void chat(String name, String text) {
        verb(() -> {
            StandinPlayer p = player(name);
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, p, text, new HashSet<>(getOnlinePlayers()));
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            // The line ignores the event's format and recipient set, and every online player
            // receives it. Bukkit formats with getFormat() and sends only to getRecipients().
            String line = "<" + p.getName() + "> " + event.getMessage();
            for (StandinPlayer online : onlinePlayers()) online.record(line);
            print(line);
        });
    }

    // PlayerMoveEvent, then (unless cancelled) the player stands at the event's destination.
    public void move(String name, double x, double y, double z) {
        verb(() -> {
            StandinPlayer p = player(name);
            Location from = p.getLocation();
            Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
            PlayerMoveEvent event = new PlayerMoveEvent(p, from, to);
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            p.setLocation(event.getTo());
            p.setOnGround(true);
        });
    }

    // PlayerMoveEvent rising 0.42 from the ground while still on the ground; the player lands again.
    public void jump(String name) {
        verb(() -> {
            StandinPlayer p = player(name);
            Location from = p.getLocation();
            p.setOnGround(true);
            pluginManager.callEvent(new PlayerMoveEvent(p, from, from.clone().add(0, 0.42, 0)));
        });
    }

    // Moves the player to 0 64 0 in the world (made on first use); PlayerChangedWorldEvent when it differs.
    public void changeWorld(String name, String worldName) {
        verb(() -> {
            StandinPlayer p = player(name);
            World from = p.getWorld();
            StandinWorld to = world(worldName);
            p.setLocation(new Location(to, 0, 64, 0));
            p.setOnGround(true);
            if (from != to) pluginManager.callEvent(new PlayerChangedWorldEvent(p, from));
        });
    }

    // state: sneaking, sprinting, flying, gliding or swimming.
    public void setState(String name, String state, boolean value) {
        verb(() -> player(name).setState(state, value));
    }

    public void setHealth(String name, double hp) {
        verb(() -> player(name).setHealth(hp));
    }

    public void setInvisible(String name, boolean invisible) {
        verb(() -> player(name).setPotionEffect(PotionEffectType.INVISIBILITY, invisible));
    }

    // Metadata "vanished" (true), or none.
    public void setVanished(String name, boolean vanished) {
        verb(() -> {
            StandinPlayer p = player(name);
            if (vanished) p.setMetadata("vanished", new FixedMetadataValue(null, true));
            else p.removeMetadata("vanished", null);
        });
    }

    // EntityDamageEvent, or EntityDamageByEntityEvent when attacker is an online player or "mob";
    // unless cancelled, health drops (not below 0).
    public void damage(String name, double amount, String attackerOrMobOrNull) {
        verb(() -> {
            StandinPlayer p = player(name);
            EntityDamageEvent event;
            if (attackerOrMobOrNull == null) {
                event = new EntityDamageEvent(p, amount);
            } else {
                Entity damager = attackerOrMobOrNull.equalsIgnoreCase("mob")
                        ? new StandinMob(p.getLocation()) : player(attackerOrMobOrNull);
                event = new EntityDamageByEntityEvent(damager, p, amount);
            }
            pluginManager.callEvent(event);
            if (!event.isCancelled()) p.setHealth(p.getHealth() - event.getDamage());
        });
    }

    // EntityDeathEvent of an online player or a new mob ("mob"), killed by the online player killer.
    public void kill(String killer, String victimOrMob) {
        verb(() -> {
            StandinPlayer k = player(killer);
            StandinEntity victim = victimOrMob.equalsIgnoreCase("mob")
                    ? new StandinMob(k.getLocation()) : player(victimOrMob);
            victim.setKiller(k);
            pluginManager.callEvent(new EntityDeathEvent(victim));
        });
    }

    public void breakBlock(String name) {
        verb(() -> pluginManager.callEvent(new BlockBreakEvent(player(name))));
    }

    public void interact(String name, Action action) {
        verb(() -> pluginManager.callEvent(new PlayerInteractEvent(player(name), action)));
    }

    // PlayerLevelChangeEvent(old, level), then the player is at that level.
    public void level(String name, int level) {
        verb(() -> {
            StandinPlayer p = player(name);
            pluginManager.callEvent(new PlayerLevelChangeEvent(p, p.getLevel(), level));
            p.setLevel(level);
        });
    }

    // ================================================================== time, particles, placeholders

    // What getTPS answers from now on.
    public void setTps(double value) {
        tps = value;
    }

    public void tick(int n) {
        verb(() -> {
            for (int i = 0; i < n; i++) scheduler.tick();
        });
    }

    // Per online player with any: particle name -> count since the last call; resets.
    public Map<String, Map<String, Integer>> particles() {
        Map<String, Map<String, Integer>> result = new LinkedHashMap<>();
        for (StandinPlayer p : onlinePlayers()) {
            Map<String, Integer> counts = p.takeParticles();
            if (!counts.isEmpty()) result.put(p.getName(), counts);
        }
        return result;
    }

    // The text after PlaceholderAPI.setPlaceholders for that (online or offline) player.
    public String papi(String name, String text) {
        return verb(() -> PlaceholderAPI.setPlaceholders(getOfflinePlayer(name), text));
    }

    // Waits for async tasks, disables plugins in reverse load order, stops the worker.
    public void stop() {
        if (stopped) return;
        stopped = true;
        scheduler.waitForAsync();
        pluginManager.disableAll();
        scheduler.shutdown();
    }

    // The world of that name, made on first use.
    public StandinWorld world(String name) {
        synchronized (worlds) {
            return worlds.computeIfAbsent(name, n -> new StandinWorld(this, n));
        }
    }

    public File getFolder() {
        return folder;
    }

    // ================================================================== org.bukkit.Server

    @Override
    public String getName() {
        return "Stand-in";
    }

    @Override
    public String getVersion() {
        return "1.0.0 (MC: 1.21)";
    }

    /**
     * Fixed at false, while a real server reports its online-mode setting.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return onlinePlayers();
    }

    /**
     * All three entries are the single value given to setTps. Paper reports separate 1-, 5- and
     * 15-minute averages measured from real ticks.
     */
    @Override
    public double[] getTPS() {
        return new double[] {tps, tps, tps};
    }

    // Every online player gets it; "[broadcast] text" prints once.
    @Override
    public int broadcast(Component message) {
        // Paper's broadcast(Component) reaches only holders of bukkit.broadcast.user plus the
        // console. No permission is checked here, and the console line is printed directly.
        String text = StandinPlayer.plain(message);
        List<StandinPlayer> all = onlinePlayers();
        for (StandinPlayer p : all) p.record(text);
        print("[broadcast] " + text);
        return all.size();
    }

    @Override
    public Player getPlayerExact(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    // Exact name, else the first online player whose name starts with it.
    @Override
    public Player getPlayer(String name) {
        // After the exact lookup, this returns the first prefix match in join order. CraftBukkit
        // instead picks the prefix match whose name length is closest to the given string.
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        for (StandinPlayer p : onlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) return p;
        }
        return null;
    }

    // The online player with that UUID, or null.
    @Override
    public Player getPlayer(UUID id) {
        for (StandinPlayer p : onlinePlayers()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return null;
    }

    // Always an OfflinePlayer: the online Player, or one that knows whether it ever joined.
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        String knownName;
        synchronized (players) {
            knownName = known.get(name.toLowerCase(Locale.ROOT));
        }
        String n = knownName != null ? knownName : name;
        return new StandinOfflinePlayer(offlineUuid(n), n, knownName != null);
    }

    @Override
    public World getWorld(String name) {
        synchronized (worlds) {
            return worlds.get(name);
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.command(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new StandinInventory(holder, size, title);
    }
}
