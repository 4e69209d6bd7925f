package com.ixletec.eclipsefx;

import com.ixletec.standin.StandinPlayer;
import com.ixletec.standin.StandinServer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Boots the stand-in server in a temporary folder and enables the plugin from the class path, as
 * the server does with the jar. Tests then act as players through the server's own calls.
 */
public abstract class ServerTest {

    @TempDir
    protected Path dir;
    protected StandinServer server;
    protected EclipseFXPlugin plugin;

    @BeforeEach
    void boot() {
        start(true);
    }

    @AfterEach
    void shutdown() {
        if (server != null) server.stop();
    }

    /** Starts the server on {@link #dir} (keeping its files) and enables the plugin. */
    protected void start(boolean placeholderApi) {
        server = StandinServer.start(dir.toFile(), placeholderApi, line -> { });
        plugin = (EclipseFXPlugin) server.loadPluginFromClasspath();
    }

    /** Stops the server, then starts it again on the same folder. */
    protected void restart() {
        server.stop();
        start(true);
    }

    /** A player joins and one tick runs, so their data is loaded and the join trigger is flagged. */
    protected StandinPlayer join(String name, boolean op) {
        StandinPlayer player = server.join(name, op);
        server.tick(1);
        return player;
    }

    protected void cmd(String sender, String line) {
        server.dispatch(sender, line);
    }

    /** True when any line the player was sent contains the text. */
    protected static boolean received(StandinPlayer player, String text) {
        return player.messages().stream().anyMatch(m -> m.contains(text));
    }

    protected static void assertReceived(StandinPlayer player, String text) {
        assertTrue(received(player, text), () -> "no message containing '" + text + "' in " + player.messages());
    }

    /** The open inventory as printed: the title, then a line a filled slot. */
    protected List<String> inv(String name) {
        return server.describeOpenInventory(name);
    }

    /** The printed line of one slot of the open inventory, or null when it is empty. */
    protected String slot(String name, int slot) {
        String prefix = "  " + slot + " ";
        return inv(name).stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
    }

    /** Particles sent to the player since the last call, summed over all kinds. */
    protected int particles(String name) {
        return server.particles().getOrDefault(name, java.util.Map.of()).values().stream()
                .mapToInt(Integer::intValue).sum();
    }
}
