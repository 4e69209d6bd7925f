/*
 * Persists per-player aura settings, unlocked and favorite aura sets, per-aura usage counts and an
 * awakening log in one SQLite file under the plugin's data folder. connect must run before any
 * other call: it opens the single shared Connection and creates the five tables if they are
 * missing, and close releases it. Every public method is synchronized on this instance, so one
 * thread at a time uses the connection. Read and write failures are logged as warnings and turned
 * into defaults or false; only connect declares SQLException.
 */
package com.ixletec.eclipsefx.database;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.PlayerAuraData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Embedded SQLite persistence using prepared statements.
 */
public class DatabaseManager {

    /**
     * Supplies the data folder for the database file and the logger for every warning.
     */
    private final EclipseFXPlugin plugin;
    /**
     * Null until connect succeeds and again after close; isConnected reports this state.
     */
    private Connection connection;

    public DatabaseManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates data/eclipsefx.db under the plugin data folder. A failed mkdirs is only logged, so
     * the connection attempt still runs, and any SQLException it throws reaches the caller before
     * the schema step.
     */
    public synchronized void connect() throws SQLException {
        File dataDir = new File(plugin.getDataFolder(), "data");
        if (!dataDir.exists() && !dataDir.mkdirs()) {
            plugin.getLogger().warning("Could not create data directory.");
        }
        // A missing driver class is ignored. DriverManager must then find a driver already
        // registered for the jdbc:sqlite URL, or getConnection throws.
        try {
            Class.forName("com.ixletec.eclipsefx.libs.sqlite.JDBC");
        } catch (ClassNotFoundException ignored) {
            // Driver resolved via DriverManager if already loaded.
        }
        File dbFile = new File(dataDir, "eclipsefx.db");
        connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        try (Statement st = connection.createStatement()) {
            st.execute("PRAGMA foreign_keys = ON;");
        }
        createSchema();
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on each connect keeps existing tables
     * and rows. The two set tables key on (uuid, aura_id), so an aura appears at most once per
     * player in each list.
     */
    private void createSchema() throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS player_settings ("
                    + "uuid TEXT PRIMARY KEY, equipped TEXT, player_class TEXT, "
                    + "aura_visible INTEGER DEFAULT 1, see_others INTEGER DEFAULT 1, "
                    + "reduced_density INTEGER DEFAULT 0);");
            st.execute("CREATE TABLE IF NOT EXISTS player_unlocked_auras ("
                    + "uuid TEXT NOT NULL, aura_id TEXT NOT NULL, PRIMARY KEY (uuid, aura_id));");
            st.execute("CREATE TABLE IF NOT EXISTS player_favorites ("
                    + "uuid TEXT NOT NULL, aura_id TEXT NOT NULL, PRIMARY KEY (uuid, aura_id));");
            st.execute("CREATE TABLE IF NOT EXISTS aura_usage ("
                    + "aura_id TEXT PRIMARY KEY, uses INTEGER DEFAULT 0);");
            // The autoincrement id lets repeated awakenings of the same aura by one player each
            // keep their own row. ts holds the milliseconds written by recordAwakening.
            st.execute("CREATE TABLE IF NOT EXISTS awakening_history ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, "
                    + "aura_id TEXT NOT NULL, ts INTEGER NOT NULL);");
        }
    }

    /**
     * Does nothing when not connected. A close error is logged and the field is still cleared, so
     * isConnected returns false afterwards.
     */
    public synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                plugin.getLogger().warning("Error closing database: " + ex.getMessage());
            }
            connection = null;
        }
    }

    /**
     * An SQLException from isClosed is treated as disconnected.
     */
    public synchronized boolean isConnected() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException ex) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Player data
    // ------------------------------------------------------------------

    public synchronized PlayerAuraData loadPlayer(UUID uuid) {
        // Starts from a fresh object, so a player with no settings row, or one whose query fails,
        // gets PlayerAuraData's defaults. Values read before a failure stay applied.
        PlayerAuraData data = new PlayerAuraData(uuid);
        String id = uuid.toString();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT equipped, player_class, aura_visible, see_others, reduced_density "
                + "FROM player_settings WHERE uuid = ?;")) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String equipped = rs.getString("equipped");
                    // Null or empty columns leave the default equipped aura and class in place.
                    if (equipped != null && !equipped.isEmpty()) {
                        data.setEquippedAuraId(equipped);
                    }
                    String clazz = rs.getString("player_class");
                    if (clazz != null && !clazz.isEmpty()) {
                        data.setPlayerClass(clazz);
                    }
                    // Flags are stored as integers, and any nonzero value reads as true: 2 gives
                    // true and 0 gives false.
                    data.getSettings().setAuraVisible(rs.getInt("aura_visible") != 0);
                    data.getSettings().setSeeOthers(rs.getInt("see_others") != 0);
                    data.getSettings().setReducedDensity(rs.getInt("reduced_density") != 0);
                }
            }
            // The sets are loaded even when no settings row exists, into the collections the data
            // object returns.
            loadSet(id, "player_unlocked_auras", data.getUnlocked());
            loadSet(id, "player_favorites", data.getFavorites());
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to load player " + uuid + ": " + ex.getMessage());
        }
        return data;
    }

    /**
     * Adds each aura_id row for the player to out without clearing it first. table is one of the
     * two set table names passed by callers in this class.
     */
    private void loadSet(String uuid, String table, Set<String> out) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT aura_id FROM " + table + " WHERE uuid = ?;")) {
            ps.setString(1, uuid);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(rs.getString("aura_id"));
                }
            }
        }
    }

    /**
     * Writes the settings and both sets as one transaction. All three parts are committed, or on
     * any SQLException the rollback discards them and the previous rows stay.
     */
    public synchronized void savePlayer(PlayerAuraData data) {
        String id = data.getUuid().toString();
        try {
            // Auto-commit is turned off so the upsert and both delete/insert pairs form one unit.
            connection.setAutoCommit(false);
            // Upsert: a new uuid inserts a row, and an existing uuid has every column overwritten
            // with the bound values.
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO player_settings (uuid, equipped, player_class, aura_visible, see_others, "
                    + "reduced_density) VALUES (?, ?, ?, ?, ?, ?) "
                    + "ON CONFLICT(uuid) DO UPDATE SET equipped = excluded.equipped, "
                    + "player_class = excluded.player_class, aura_visible = excluded.aura_visible, "
                    + "see_others = excluded.see_others, reduced_density = excluded.reduced_density;")) {
                ps.setString(1, id);
                ps.setString(2, data.getEquippedAuraId());
                ps.setString(3, data.getPlayerClass());
                // Booleans are encoded as 1 or 0, matching the nonzero check in loadPlayer.
                ps.setInt(4, data.getSettings().isAuraVisible() ? 1 : 0);
                ps.setInt(5, data.getSettings().isSeeOthers() ? 1 : 0);
                ps.setInt(6, data.getSettings().isReducedDensity() ? 1 : 0);
                ps.executeUpdate();
            }
            replaceSet(id, "player_unlocked_auras", data.getUnlocked());
            replaceSet(id, "player_favorites", data.getFavorites());
            connection.commit();
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to save player " + data.getUuid() + ": " + ex.getMessage());
            rollbackQuietly();
        } finally {
            // Runs after either commit or rollback, so later single statements on the shared
            // connection commit on their own again.
            restoreAutoCommit();
        }
    }

    /**
     * Makes the table hold exactly values for this uuid by deleting all its rows and then
     * batch-inserting. An empty set leaves no rows. INSERT OR IGNORE drops repeats that hit the
     * (uuid, aura_id) key. Values are written as given, with no lowercasing.
     */
    private void replaceSet(String uuid, String table, Set<String> values) throws SQLException {
        try (PreparedStatement del = connection.prepareStatement(
                "DELETE FROM " + table + " WHERE uuid = ?;")) {
            del.setString(1, uuid);
            del.executeUpdate();
        }
        try (PreparedStatement ins = connection.prepareStatement(
                "INSERT OR IGNORE INTO " + table + " (uuid, aura_id) VALUES (?, ?);")) {
            for (String value : values) {
                ins.setString(1, uuid);
                ins.setString(2, value);
                ins.addBatch();
            }
            ins.executeBatch();
        }
    }

    // ------------------------------------------------------------------
    // Unlocks
    // ------------------------------------------------------------------

    public synchronized boolean addUnlock(UUID uuid, String auraId) {
        // Returns true only when a row was inserted. An aura that is already unlocked makes INSERT
        // OR IGNORE change 0 rows, which gives false.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR IGNORE INTO player_unlocked_auras (uuid, aura_id) VALUES (?, ?);")) {
            ps.setString(1, uuid.toString());
            // Lowercased with Locale.ROOT, so the stored id does not depend on the server's
            // default locale.
            ps.setString(2, auraId.toLowerCase(Locale.ROOT));
            return ps.executeUpdate() > 0;
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to add unlock: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Returns true when a matching row existed and was deleted. The id is lowercased the same way
     * as in addUnlock.
     */
    public synchronized boolean removeUnlock(UUID uuid, String auraId) {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM player_unlocked_auras WHERE uuid = ? AND aura_id = ?;")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, auraId.toLowerCase(Locale.ROOT));
            return ps.executeUpdate() > 0;
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to remove unlock: " + ex.getMessage());
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Analytics
    // ------------------------------------------------------------------

    public synchronized void incrementUsage(String auraId) {
        // The first use of an aura inserts uses = 1, and each later call hits the aura_id conflict
        // and adds one, so three calls leave 3.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO aura_usage (aura_id, uses) VALUES (?, 1) "
                + "ON CONFLICT(aura_id) DO UPDATE SET uses = uses + 1;")) {
            ps.setString(1, auraId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to record usage for " + auraId + ": " + ex.getMessage());
        }
    }

    public synchronized Map<String, Integer> topUsage(int limit) {
        // LinkedHashMap keeps the query's descending order of uses. limit caps the entry count, so
        // 5 gives at most five auras. On failure, whatever rows were already read are returned,
        // possibly none.
        Map<String, Integer> out = new LinkedHashMap<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT aura_id, uses FROM aura_usage ORDER BY uses DESC LIMIT ?;")) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.put(rs.getString("aura_id"), rs.getInt("uses"));
                }
            }
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to query usage: " + ex.getMessage());
        }
        return out;
    }

    public synchronized void recordAwakening(UUID uuid, String auraId) {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO awakening_history (uuid, aura_id, ts) VALUES (?, ?, ?);")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, auraId);
            // The timestamp is wall-clock milliseconds since the epoch.
            ps.setLong(3, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException ex) {
            plugin.getLogger().warning("Failed to record awakening: " + ex.getMessage());
        }
    }

    /**
     * Errors are swallowed because savePlayer has already logged the original failure.
     */
    private void rollbackQuietly() {
        try {
            connection.rollback();
        } catch (SQLException ignored) {
        }
    }

    /**
     * A failure here is ignored, leaving the connection in whatever commit mode it had.
     */
    private void restoreAutoCommit() {
        try {
            connection.setAutoCommit(true);
        } catch (SQLException ignored) {
        }
    }
}
