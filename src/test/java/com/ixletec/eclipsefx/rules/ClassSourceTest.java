/*
 * Tests the three ways a player's class is found: stored only (manual), from eclipsefx.class.<id>
 * permission nodes, or from a placeholder's output matched against class ids and display names.
 * The class is read through the player_class placeholder, or from the menu when PlaceholderAPI is
 * absent. Config changes are made either through the config() helper or by editing files before a
 * start, followed by a reload or restart.
 */
package com.ixletec.eclipsefx.rules;

import com.ixletec.eclipsefx.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** How a player's class is found: classes.source manual, permission or placeholder. */
class ClassSourceTest extends ServerTest {

    /**
     * Sets the value, writes config.yml and reloads the config manager, in that order, so the
     * change is both on disk and in the manager. PreviewCooldownTest uses the same three steps.
     */
    private void config(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        plugin.getConfigManager().reload();
    }

    private String classOf(String player) {
        return server.papi(player, "%eclipsefx_player_class%");
    }

    @Test
    void manualSourceUsesTheStoredClassOnly() {
        config("classes.source", "manual");
        join("bob", false);
        server.perm("bob", "eclipsefx.class.warrior", true);
        // Under manual, a class permission node alone gives no class.
        assertEquals("None", classOf("bob"));
        cmd("console", "eclipsefx class set bob rogue");
        assertEquals("rogue", classOf("bob"));
        restart();
        join("bob", false);
        // The stored class is still there after restart(), so it is kept outside the in-memory
        // cache.
        assertEquals("rogue", classOf("bob"));
    }

    @Test
    void permissionSourceTakesTheFirstClassInFileOrder() {
        join("bob", false);
        server.perm("bob", "eclipsefx.class.rogue", true);
        assertEquals("rogue", classOf("bob"));

        join("carol", false);
        server.perm("carol", "eclipsefx.class.rogue", true);
        server.perm("carol", "eclipsefx.class.mage", true);
        // Carol holds both nodes and gets mage, so mage comes before rogue in classes.yml.
        assertEquals("mage", classOf("carol"));

        join("dave", false);
        cmd("console", "eclipsefx class set dave warrior");
        // Under the permission source, a class set from the console is ignored.
        assertEquals("None", classOf("dave"));
    }

    @Test
    void placeholderSourceMatchesIdOrDisplayName() throws Exception {
        Path classes = new File(plugin.getDataFolder(), "classes.yml").toPath();
        // Renames two classes' display names so that the match at the end can only be made by
        // display name.
        Files.writeString(classes, Files.readString(classes)
                .replace("display-name: Mage", "display-name: Arcanist")
                .replace("display-name: Warrior", "display-name: Vanguard"));
        config("classes.source", "placeholder");
        // The console reload is what picks up the edited classes.yml; the config() call above
        // reloads only the config manager.
        cmd("console", "eclipsefx reload");
        join("alice", true);

        config("classes.placeholder", " WARRIOR ");
        // " WARRIOR " resolves to warrior, so the output is trimmed and compared with ids
        // regardless of case.
        assertEquals("warrior", classOf("alice"));
        config("classes.placeholder", "%eclipsefx_performance_mode%");
        // The performance-mode placeholder gives a value that matches no class id or display name,
        // hence None.
        assertEquals("None", classOf("alice"));

        // An expansion's output that names a class by its display name.
        cmd("alice", "eclipsefx create arcanist_aura Arcanist");
        cmd("alice", "aura equip arcanist_aura");
        config("classes.placeholder", "%eclipsefx_equipped_aura%");
        // The equipped aura's display name, Arcanist, equals mage's renamed display name, so the
        // class is found through its display name.
        assertEquals("mage", classOf("alice"));
    }

    @Test
    void placeholderSourceWithoutPlaceholderApiResolvesToNone() throws Exception {
        server.stop();
        Path config = new File(plugin.getDataFolder(), "config.yml").toPath();
        // Edits config.yml while the server is stopped, setting the placeholder to a plain word
        // that needs no expansion.
        Files.writeString(config, Files.readString(config)
                .replace("source: permission", "source: placeholder")
                .replace("placeholder: '%player_class%'", "placeholder: warrior"));
        start(false);
        join("bob", false);
        cmd("bob", "aura");
        // Even a plain-word placeholder gives no class when the server started without
        // PlaceholderAPI, so the menu in slot 11 shows None.
        assertTrue(slot("bob", 11).contains("Class: None"), () -> slot("bob", 11));

        restart();
        join("bob", false);
        // After restart() the same setting resolves to warrior, so the earlier None came from the
        // start without PlaceholderAPI, not from the value.
        assertEquals("warrior", classOf("bob"));
    }
}
