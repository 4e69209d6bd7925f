/*
 * Checks the plugin's life on the test server from ServerTest. A normal start must write the
 * default YAML files, the database and exactly 20 aura files, and log the enabled line. A start
 * without PlaceholderAPI must leave the plugin enabled but unhooked. A stop must save changes held
 * only in the player cache and close the database. A database path that cannot be opened must
 * leave the plugin disabled and its commands unhandled.
 */
package com.ixletec.eclipsefx.commands;

import com.ixletec.eclipsefx.ServerTest;
import com.ixletec.standin.StandinPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1–3: enable, disable and a database that cannot open. */
class ServerLifeTest extends ServerTest {

    /**
     * Reads the plugin field on every call, so after start() it gives the folder of whichever
     * plugin instance the field then holds.
     */
    private File data() {
        return plugin.getDataFolder();
    }

    @Test
    void job01_enableWritesFilesHooksPlaceholderApiAndLogs() {
        for (String name : new String[] {"config.yml", "messages.yml", "themes.yml", "classes.yml",
                "performance.yml", "data/eclipsefx.db"}) {
            assertTrue(new File(data(), name).isFile(), name + " missing");
        }
        // The filter counts only names ending in .yml, so other files in the auras folder do not
        // change the expected 20.
        File[] auras = new File(data(), "auras").listFiles((d, n) -> n.endsWith(".yml"));
        assertEquals(20, auras.length);
        // The supplier builds the message only on failure, and then prints all server output for
        // diagnosis.
        assertTrue(server.output().contains("[INFO] [EclipseFX] EclipseFX enabled — 20 auras ready."),
                () -> String.valueOf(server.output()));
        join("alice", false);
        // Reading a value through a PlaceholderAPI placeholder proves the hook was made on the
        // first start.
        assertEquals("BALANCED", server.papi("alice", "%eclipsefx_performance_mode%"));

        server.stop();
        // The second start passes false, and the next two assertions expect no PlaceholderAPI hook
        // and no hook log line.
        start(false);
        assertFalse(plugin.isPlaceholderApiEnabled());
        assertFalse(server.output().stream().anyMatch(l -> l.contains("Hooked into PlaceholderAPI")));
        assertTrue(plugin.isEnabled());
    }

    @Test
    void job02_disableSavesEveryCachedPlayerAndClosesTheDatabase() {
        StandinPlayer alice = join("alice", false);
        StandinPlayer bob = join("bob", false);
        // Changed in the cache only, with no save of their own: only the save at disable keeps them.
        plugin.getPlayerDataService().get(alice.getUniqueId()).getUnlocked().add("frost_warden");
        plugin.getPlayerDataService().get(bob.getUniqueId()).getSettings().setAuraVisible(false);
        // Kept from the old instance before stopping, so the check after stop looks at the manager
        // that was actually shut down.
        var database = plugin.getDatabaseManager();

        server.stop();
        assertFalse(database.isConnected());

        // After the restart, only what the stop wrote to the database can explain the two values
        // below: "1" is the count for the single unlocked frost_warden, and "Hidden" reflects aura
        // visibility set to false.
        start(true);
        join("alice", false);
        join("bob", false);
        assertEquals("1", server.papi("alice", "%eclipsefx_auras_unlocked%"));
        assertEquals("Hidden", server.papi("bob", "%eclipsefx_aura_visibility%"));
    }

    @Test
    void job03_databaseThatCannotOpenDisablesThePlugin() throws Exception {
        server.stop();
        // Deleting the database file and putting a directory at the same path makes the next
        // connection attempt fail.
        File db = new File(data(), "data/eclipsefx.db");
        Files.delete(db.toPath());
        assertTrue(db.mkdir());

        start(true);
        assertFalse(plugin.isEnabled());
        assertTrue(server.output().stream().anyMatch(
                l -> l.startsWith("[SEVERE] [EclipseFX] Failed to connect to database — disabling.")),
                () -> String.valueOf(server.output()));
        // The enabled line must be absent, not just preceded by the error.
        assertFalse(server.output().stream().anyMatch(l -> l.contains("EclipseFX enabled")));
        server.join("alice", true);
        // With the plugin disabled, dispatching /aura is expected to return false, meaning no
        // command handled it.
        assertFalse(server.dispatch("alice", "aura"));
    }
}
