/*
 * Starts and stops the plugin. onEnable first writes default resource files and builds the config,
 * message, theme and performance managers, then connects the database. If that connection throws,
 * it disables the plugin and returns early; otherwise it builds the aura catalogue, player data,
 * rendering engine, preview, sound, unlock, awakening, import/export, API and GUI objects, with
 * anything passed into a constructor created first. Only then does it register listeners,
 * commands, the PlaceholderAPI hook and metrics, queue data loads for online players, and start
 * the engine and GUI. onDisable stops those two, saves player data synchronously, then closes the
 * database, while the static instance and the getters give other classes a way to reach every
 * service.
 */
package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.api.EclipseFXAPI;
import com.ixletec.eclipsefx.command.AuraCommand;
import com.ixletec.eclipsefx.command.AuraTabCompleter;
import com.ixletec.eclipsefx.command.EclipseFXCommand;
import com.ixletec.eclipsefx.command.EclipseFXTabCompleter;
import com.ixletec.eclipsefx.config.ConfigManager;
import com.ixletec.eclipsefx.config.MessageManager;
import com.ixletec.eclipsefx.config.ThemeManager;
import com.ixletec.eclipsefx.database.DatabaseManager;
import com.ixletec.eclipsefx.engine.AuraEngine;
import com.ixletec.eclipsefx.engine.PerformanceBudget;
import com.ixletec.eclipsefx.engine.ShapeRenderer;
import com.ixletec.eclipsefx.engine.TriggerManager;
import com.ixletec.eclipsefx.gui.GuiManager;
import com.ixletec.eclipsefx.listener.InventoryClickListener;
import com.ixletec.eclipsefx.listener.PlayerChatListener;
import com.ixletec.eclipsefx.listener.PlayerCombatListener;
import com.ixletec.eclipsefx.listener.PlayerInteractListener;
import com.ixletec.eclipsefx.listener.PlayerJoinListener;
import com.ixletec.eclipsefx.listener.PlayerMoveListener;
import com.ixletec.eclipsefx.listener.PlayerQuitListener;
import com.ixletec.eclipsefx.placeholder.EclipseFXExpansion;
import com.ixletec.eclipsefx.service.AuraService;
import com.ixletec.eclipsefx.service.AwakeningService;
import com.ixletec.eclipsefx.service.ClassManager;
import com.ixletec.eclipsefx.service.ImportExportService;
import com.ixletec.eclipsefx.service.ParticleService;
import com.ixletec.eclipsefx.service.PerformanceService;
import com.ixletec.eclipsefx.service.PlayerDataService;
import com.ixletec.eclipsefx.service.PreviewService;
import com.ixletec.eclipsefx.service.SoundService;
import com.ixletec.eclipsefx.service.UnlockService;
import com.ixletec.eclipsefx.util.MiniMessageUtil;

import java.io.File;
import java.sql.SQLException;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EclipseFXPlugin extends JavaPlugin {

    // bStats plugin id (placeholder)
    private static final int BSTATS_PLUGIN_ID = 0;

    /**
     * Set as the first step of onEnable and cleared as the last step of onDisable, so getInstance
     * returns null before enable and after disable.
     */
    private static EclipseFXPlugin instance;

    private ConfigManager       configManager;
    private MessageManager      messageManager;
    private ThemeManager        themeManager;
    private PerformanceService  performanceService;
    private DatabaseManager     databaseManager;

    /**
     * This field and every one after it stays null when the database connection fails, because
     * onEnable returns before assigning them; the null checks in onDisable cover that case.
     */
    private AuraService         auraService;
    private ClassManager        classManager;
    private PlayerDataService   playerDataService;

    private ParticleService     particleService;
    private ShapeRenderer       shapeRenderer;
    private TriggerManager      triggerManager;
    private PerformanceBudget   performanceBudget;
    private AuraEngine          auraEngine;

    private PreviewService      previewService;
    private SoundService        soundService;

    private UnlockService       unlockService;
    private AwakeningService    awakeningService;

    private ImportExportService importExportService;

    private GuiManager          guiManager;

    private EclipseFXAPI        api;

    /**
     * Set to true only after the expansion registers without throwing; both the metrics pie and
     * the debug output read it.
     */
    private boolean placeholderApiEnabled = false;

    @Override
    public void onEnable() {
        // Assigned before any service is constructed, so getInstance already returns this plugin
        // while the services below are being built.
        instance = this;

        // saveDefaultConfig writes config.yml only when it is absent, and the next two calls do
        // the same for their files, so edits on disk are kept and the files exist before the
        // managers below are built.
        saveDefaultConfig();
        saveResourceIfMissing("storage.yml");
        saveResourceIfMissing("permissions.yml");

        configManager      = new ConfigManager(this);
        messageManager     = new MessageManager(this);
        themeManager       = new ThemeManager(this);
        performanceService = new PerformanceService(this);

        databaseManager = new DatabaseManager(this);
        // On SQLException the plugin logs the failure, asks the server to disable it (which runs
        // onDisable with most fields still null) and returns, so nothing below is built,
        // registered or started.
        try {
            databaseManager.connect();
        } catch (SQLException ex) {
            getLogger().severe("Failed to connect to database — disabling. " + ex.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        auraService = new AuraService(this);
        // Fills the catalogue once here; its size appears in the final enable log line and is
        // reloaded by reloadAll.
        auraService.loadAll();

        classManager      = new ClassManager(this);
        playerDataService = new PlayerDataService(this);

        // The engine is assembled bottom-up: particleService feeds shapeRenderer,
        // performanceBudget wraps performanceService, and AuraEngine receives the renderer,
        // trigger manager and budget built just before it.
        particleService   = new ParticleService();
        shapeRenderer     = new ShapeRenderer(particleService);
        triggerManager    = new TriggerManager(this);
        performanceBudget = new PerformanceBudget(performanceService);
        auraEngine        = new AuraEngine(this, shapeRenderer, triggerManager, performanceBudget);

        previewService = new PreviewService(this);
        soundService   = new SoundService(this);

        unlockService    = new UnlockService(this);
        awakeningService = new AwakeningService(this);

        // The only service here built without a reference to the plugin.
        importExportService = new ImportExportService();

        // Built after every other service, so anything they read through the plugin's getters has
        // already been assigned.
        api        = new EclipseFXAPI(this);
        guiManager = new GuiManager(this);

        // Registration waits until every service field is set, so a getter called from a handler,
        // command or expansion returns a built object.
        registerListeners();
        registerCommands();
        hookPlaceholderApi();
        setupMetrics();

        // Load data for players already online
        for (Player p : getServer().getOnlinePlayers()) {
            // Players already online when the plugin enables get no join event, so their data
            // loads are queued here, with null as the second argument.
            playerDataService.loadAsync(p.getUniqueId(), null);
        }

        // Ticking starts last, after the services and the data loads for online players have been
        // set up.
        auraEngine.start();
        guiManager.start();

        getLogger().info("EclipseFX enabled — " + auraService.size() + " auras ready.");
    }

    @Override
    public void onDisable() {
        // Each null check covers a disable after a failed or partial enable. The tasks are stopped
        // before the synchronous save, and the database is closed only once that save call has
        // returned.
        if (auraEngine != null) auraEngine.stop();
        if (guiManager != null) guiManager.stop();
        if (playerDataService != null) playerDataService.saveAllSync();
        if (databaseManager != null) databaseManager.close();
        instance = null;
    }

    /**
     * Each of the seven listeners is registered with this plugin as its owner, so Bukkit drops
     * them all when the plugin is disabled.
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this),     this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this),     this);
        getServer().getPluginManager().registerEvents(new PlayerMoveListener(this),     this);
        getServer().getPluginManager().registerEvents(new PlayerCombatListener(this),   this);
        getServer().getPluginManager().registerEvents(new PlayerInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryClickListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerChatListener(this),     this);
    }

    private void registerCommands() {
        bind("aura",      new AuraCommand(this),      new AuraTabCompleter(this));
        bind("eclipsefx", new EclipseFXCommand(this), new EclipseFXTabCompleter(this));
    }

    /**
     * getCommand returns null when the name is not declared in plugin.yml. In that case only a
     * warning is logged and the plugin keeps running without that command.
     */
    private void bind(String name, CommandExecutor exec, TabCompleter completer) {
        PluginCommand cmd = getCommand(name);
        if (cmd != null) { cmd.setExecutor(exec); cmd.setTabCompleter(completer); }
        else getLogger().warning("Command /" + name + " is not defined in plugin.yml");
    }

    /**
     * Does nothing when metrics are turned off in config. The two pie values are lambdas evaluated
     * when bStats collects data, so they report the performance mode and hook state current at
     * that moment.
     */
    private void setupMetrics() {
        if (!configManager.isMetricsEnabled()) return;
        Metrics metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        metrics.addCustomChart(new SimplePie("performance_mode", () -> performanceService.getMode().name()));
        metrics.addCustomChart(new SimplePie("placeholderapi_hooked", () -> placeholderApiEnabled ? "Yes" : "No"));
    }

    /**
     * The expansion is created only when a plugin named PlaceholderAPI is loaded. Catching
     * Throwable means linkage errors as well as exceptions only log a warning and leave the flag
     * false.
     */
    private void hookPlaceholderApi() {
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                new EclipseFXExpansion(this).register();
                placeholderApiEnabled = true;
                getLogger().info("Hooked into PlaceholderAPI.");
            } catch (Throwable t) {
                getLogger().warning("Failed to register PlaceholderAPI expansion: " + t.getMessage());
            }
        }
    }

    /**
     * saveResource is called with replace set to false. The IllegalArgumentException it throws
     * when the jar holds no resource of that name is swallowed, so a missing bundled file is
     * skipped without a message.
     */
    private void saveResourceIfMissing(String name) {
        File f = new File(getDataFolder(), name);
        if (!f.exists()) try { saveResource(name, false); } catch (IllegalArgumentException ignored) {}
    }

    // ---------------------------------------------------------------------
    // Public helpers
    // ---------------------------------------------------------------------

    public void reloadAll() {
        // Reloads the config-backed managers first, then the aura catalogue and classes. The
        // database, engine, player data, listeners and commands are left as they are.
        configManager.reload();
        messageManager.reload();
        themeManager.reload();
        performanceService.reload();
        auraService.loadAll();
        classManager.reload();
    }

    /**
     * Sends nine MiniMessage lines whose values are read live at call time. TPS is formatted to
     * one decimal, so 19.97 is shown as 20.0.
     */
    public void sendDebug(CommandSender sender) {
        sender.sendMessage(MiniMessageUtil.parse("<gradient:#a855f7:#8df5ff>EclipseFX Debug</gradient>"));
        sender.sendMessage(MiniMessageUtil.parse("<gray>Auras loaded: <white>"       + auraService.size()));
        sender.sendMessage(MiniMessageUtil.parse("<gray>Active players: <white>"    + auraEngine.getActivePlayers()));
        sender.sendMessage(MiniMessageUtil.parse("<gray>Active layers: <white>"     + auraEngine.getActiveLayers()));
        sender.sendMessage(MiniMessageUtil.parse("<gray>Particles/sec: <white>"     + performanceBudget.lastGlobalPointsPerSecond()));
        sender.sendMessage(MiniMessageUtil.parse("<gray>TPS: <white>"               + String.format("%.1f", performanceService.currentTps())));
        sender.sendMessage(MiniMessageUtil.parse("<gray>Performance mode: <white>"  + performanceService.getMode().name()));
        sender.sendMessage(MiniMessageUtil.parse("<gray>Database connected: <white>"+ databaseManager.isConnected()));
        sender.sendMessage(MiniMessageUtil.parse("<gray>PlaceholderAPI: <white>"    + placeholderApiEnabled));
    }

    // ---------------------------------------------------------------------
    // Getters
    // ---------------------------------------------------------------------

    public static EclipseFXPlugin getInstance()         { return instance; }
    /**
     * Each getter returns its field as it is, so any of them can be null before onEnable assigns
     * it or after a failed database connection.
     */
    public ConfigManager getConfigManager()             { return configManager; }
    public MessageManager getMessageManager()           { return messageManager; }
    public ThemeManager getThemeManager()               { return themeManager; }
    public PerformanceService getPerformanceService()   { return performanceService; }
    public DatabaseManager getDatabaseManager()         { return databaseManager; }
    public AuraService getAuraService()                 { return auraService; }
    public ClassManager getClassManager()               { return classManager; }
    public PlayerDataService getPlayerDataService()     { return playerDataService; }
    public ParticleService getParticleService()         { return particleService; }
    public TriggerManager getTriggerManager()           { return triggerManager; }
    public PerformanceBudget getPerformanceBudget()     { return performanceBudget; }
    public AuraEngine getAuraEngine()                   { return auraEngine; }
    public PreviewService getPreviewService()           { return previewService; }
    public SoundService getSoundService()               { return soundService; }
    public UnlockService getUnlockService()             { return unlockService; }
    public AwakeningService getAwakeningService()       { return awakeningService; }
    public ImportExportService getImportExportService() { return importExportService; }
    public GuiManager getGuiManager()                   { return guiManager; }
    public EclipseFXAPI getApi()                        { return api; }
    public boolean isPlaceholderApiEnabled()            { return placeholderApiEnabled; }
}
