/*
 * Tests the admin command end to end on the server booted by ServerTest: each test joins players,
 * dispatches command lines as a player or as the console, then checks chat lines, console lines,
 * placeholder values, open menus and files in the plugin's data folder. The private helpers
 * resolve data-folder paths and read the console history. lastCode depends on export writing its
 * header line and then the code on the very next line. Several tests call restart on the same
 * folder to show that a change was written to disk and is loaded back, and some rewrite config
 * files before acting.
 */
package com.ixletec.eclipsefx.commands;

import com.ixletec.eclipsefx.ServerTest;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.standin.StandinPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 9–20 and 22–24: the admin command /eclipsefx (job 21, awaken, has its own class). */
class AdminCommandTest extends ServerTest {

    /**
     * Resolves against the plugin's own data folder, so a path such as auras/x.yml names the file
     * the plugin reads and writes.
     */
    private File file(String path) {
        return new File(plugin.getDataFolder(), path);
    }

    /**
     * The console's whole message history in order, from server start to now.
     */
    private List<String> console() {
        return server.console().messages();
    }

    /**
     * Matches a whole console line exactly, not a substring; on failure it prints every console
     * line.
     */
    private void assertConsole(String text) {
        assertTrue(console().contains(text), () -> "no console line '" + text + "' in " + console());
    }

    /** The share code the console was sent last, on the line after the export message. */
    private String lastCode() {
        // lastIndexOf finds the most recent export header, so after several exports the code of
        // the latest one is taken from the line that follows it.
        List<String> lines = console();
        return lines.get(lines.lastIndexOf("[EclipseFX] Share code (copy the line below):") + 1);
    }

    @Test
    void nonAdminIsRefused() {
        // bob joins without op, and the unlocked count staying at 0 shows the give never ran, not
        // only that a refusal was sent.
        StandinPlayer bob = join("bob", false);
        cmd("bob", "eclipsefx give bob void_monarch");
        assertReceived(bob, "I'm sorry, but you do not have permission to perform this command.");
        assertEquals("0", server.papi("bob", "%eclipsefx_auras_unlocked%"));
    }

    @Test
    void job09_reloadReadsConfigMessagesAndAurasAgain() throws Exception {
        StandinPlayer alice = join("alice", true);
        // Three files are changed on disk before the reload (a message text, a new aura and the
        // preview duration), and each assertion after it proves one of them was read again.
        Path messages = file("messages.yml").toPath();
        Files.writeString(messages, Files.readString(messages)
                .replace("reloaded: \"<green>Configuration reloaded.\"", "reloaded: \"<green>All fresh.\""));
        // A minimal aura file with only a display name and one layer; equipping it right after the
        // reload shows the auras folder was scanned again.
        Files.writeString(file("auras/fresh_glow.yml").toPath(), "display-name: Fresh Glow\nlayers:\n  - id: a\n");
        Path config = file("config.yml").toPath();
        // The replace changes nothing unless config.yml holds exactly "duration-seconds: 8"; the
        // later "for 5s" reply confirms it did.
        Files.writeString(config, Files.readString(config).replace("duration-seconds: 8", "duration-seconds: 5"));

        cmd("alice", "eclipsefx reload");
        assertReceived(alice, "[EclipseFX] All fresh.");
        cmd("alice", "aura equip fresh_glow");
        assertReceived(alice, "[EclipseFX] Equipped fresh_glow.");
        cmd("alice", "aura preview void_monarch");
        assertReceived(alice, "[EclipseFX] Previewing void_monarch for 5s.");
    }

    @Test
    void job10_debug() {
        join("alice", true);
        // Equipping and running 25 ticks gives the plugin one active player to report; the
        // expected counts also assume the 20 auras the plugin starts with.
        cmd("alice", "aura equip frost_warden");
        server.tick(25);
        cmd("console", "eclipsefx debug");
        assertConsole("EclipseFX Debug");
        assertConsole("Auras loaded: 20");
        assertConsole("Active players: 1");
        assertConsole("Database connected: true");
        assertConsole("PlaceholderAPI: true");
    }

    @Test
    void job11_performanceDashboard() {
        join("alice", true);
        cmd("alice", "eclipsefx performance");
        assertEquals("Performance Dashboard", inv("alice").get(0));
        // The console gets a refusal, since the dashboard is a menu and needs a player to open it
        // on.
        cmd("console", "eclipsefx performance");
        assertConsole("[EclipseFX] Only players can do that.");
    }

    @Test
    void job12_commandPalette() {
        join("alice", true);
        cmd("alice", "eclipsefx palette");
        assertEquals("Command Palette", inv("alice").get(0));
        cmd("console", "eclipsefx palette");
        assertConsole("[EclipseFX] Only players can do that.");
    }

    @Test
    void job13_giveToOnlineAndOfflinePlayers() {
        join("bob", false);
        // dave joins and quits with no tick in between, so he is known to the server but offline
        // when the give runs.
        server.join("dave", false);
        server.quit("dave");

        cmd("console", "eclipsefx give bob void_monarch");
        assertConsole("[EclipseFX] Gave void_monarch to bob.");
        assertEquals("1", server.papi("bob", "%eclipsefx_auras_unlocked%"));

        // The id is typed as Frost_Warden yet the reply names frost_warden, so aura ids are
        // matched without regard to case.
        cmd("console", "eclipsefx give dave Frost_Warden");
        assertConsole("[EclipseFX] Gave frost_warden to dave.");
        cmd("console", "eclipsefx give nobody_ever void_monarch");
        assertConsole("[EclipseFX] Player not found.");
        cmd("console", "eclipsefx give bob no_such_aura");
        assertConsole("[EclipseFX] No aura with that id exists.");

        // Rejoining dave shows the grant made while he was offline was stored and loaded on join;
        // the restart then shows bob's grant survives on disk.
        join("dave", false);
        assertEquals("1", server.papi("dave", "%eclipsefx_auras_unlocked%"));
        restart();
        join("bob", false);
        assertEquals("1", server.papi("bob", "%eclipsefx_auras_unlocked%"));
    }

    @Test
    void job14_takeFromOnlineAndOfflinePlayers() {
        StandinPlayer bob = join("bob", false);
        server.join("dave", false);
        server.quit("dave");
        cmd("console", "eclipsefx give bob void_monarch");
        cmd("console", "eclipsefx give dave void_monarch");

        // Taking from an online player relocks the aura at once, which the refused equip confirms.
        cmd("console", "eclipsefx take bob void_monarch");
        assertConsole("[EclipseFX] Took void_monarch from bob.");
        cmd("bob", "aura equip void_monarch");
        assertReceived(bob, "[EclipseFX] void_monarch is locked.");

        // The take runs while dave is offline; his count after rejoining shows it was stored.
        cmd("console", "eclipsefx take dave void_monarch");
        join("dave", false);
        assertEquals("0", server.papi("dave", "%eclipsefx_auras_unlocked%"));
    }

    @Test
    void job15_create() {
        StandinPlayer alice = join("alice", true);
        // The id Star_Glow is saved as star_glow.yml, and the remaining words become the display
        // name, as the placeholder after the restart shows.
        cmd("alice", "eclipsefx create Star_Glow Star Glow");
        assertReceived(alice, "[EclipseFX] Aura created.");
        assertTrue(file("auras/star_glow.yml").isFile());
        // star_glow clashes with Star_Glow, so the check for an existing id also ignores case.
        cmd("alice", "eclipsefx create star_glow Other");
        assertReceived(alice, "[EclipseFX] An aura with that id already exists.");

        restart();
        alice = join("alice", true);
        cmd("alice", "aura equip star_glow");
        assertEquals("Star Glow", server.papi("alice", "%eclipsefx_equipped_aura%"));
        assertEquals("1", server.papi("alice", "%eclipsefx_active_layers%"));
    }

    @Test
    void job16_clone() {
        StandinPlayer alice = join("alice", true);
        // The new id is lowercased for the file and the reply while the display name keeps the
        // typed My_Void; rarity and layer count come from the source aura.
        cmd("alice", "eclipsefx clone void_monarch My_Void");
        assertReceived(alice, "[EclipseFX] Cloned as my_void.");
        assertTrue(file("auras/my_void.yml").isFile());
        cmd("alice", "aura equip my_void");
        assertEquals("My_Void", server.papi("alice", "%eclipsefx_equipped_aura%"));
        assertEquals("Awakened", server.papi("alice", "%eclipsefx_aura_rarity%"));
        assertEquals(String.valueOf(plugin.getAuraService().get("void_monarch").get().activeLayers().size()),
                server.papi("alice", "%eclipsefx_active_layers%"));

        // Both an unknown source and a taken id (MY_VOID matches my_void) give the same failure
        // line, which is why exactly two are counted.
        cmd("alice", "eclipsefx clone no_such_aura copy1");
        cmd("alice", "eclipsefx clone frost_warden MY_VOID");
        assertEquals(2, alice.messages().stream()
                .filter(m -> m.equals("[EclipseFX] Clone failed: the source aura is unknown or the new id is taken."))
                .count());
        assertFalse(file("auras/copy1.yml").exists());
    }

    @Test
    void job17_deleteConfirmedByAPlayerAndAtOnceFromTheConsole() {
        StandinPlayer alice = join("alice", true);
        // From a player, delete only opens a confirmation menu: slot 15 closes it and keeps the
        // file, and slot 11 deletes the aura.
        cmd("alice", "eclipsefx delete frost_warden");
        assertEquals("Confirm Action", inv("alice").get(0));
        assertTrue(slot("alice", 13).contains("Delete frost_warden?"), () -> slot("alice", 13));
        assertTrue(file("auras/frost_warden.yml").exists());
        server.click("alice", 15, ClickType.LEFT);
        assertTrue(inv("alice").isEmpty());
        assertTrue(file("auras/frost_warden.yml").exists());

        cmd("alice", "eclipsefx delete frost_warden");
        server.click("alice", 11, ClickType.LEFT);
        assertReceived(alice, "[EclipseFX] Deleted frost_warden.");
        assertTrue(inv("alice").isEmpty());
        assertFalse(file("auras/frost_warden.yml").exists());
        cmd("alice", "aura equip frost_warden");
        assertReceived(alice, "[EclipseFX] No aura with that id exists.");

        // From the console there is no menu, so the aura is deleted at once, both its file and its
        // registry entry.
        cmd("console", "eclipsefx delete mana_overload");
        assertConsole("[EclipseFX] Deleted mana_overload.");
        assertFalse(file("auras/mana_overload.yml").exists());
        assertFalse(plugin.getAuraService().exists("mana_overload"));
    }

    @Test
    void job18_importRegistersAndSavesTheAura() {
        StandinPlayer alice = join("alice", true);
        // Cloning, exporting and then deleting leaves gift_soul only in the share code, so the
        // import must recreate both the file and the registered aura; the two active layers come
        // from dragon_soul.
        cmd("console", "eclipsefx clone dragon_soul gift_soul");
        cmd("console", "eclipsefx export gift_soul");
        String code = lastCode();
        cmd("console", "eclipsefx delete gift_soul");

        cmd("alice", "eclipsefx import " + code);
        assertReceived(alice, "[EclipseFX] Aura imported.");
        assertTrue(file("auras/gift_soul.yml").isFile());
        cmd("alice", "aura equip gift_soul");
        assertEquals("2", server.papi("alice", "%eclipsefx_active_layers%"));

        // The EFX1: prefix alone is not enough; a body that does not decode is refused.
        cmd("alice", "eclipsefx import EFX1:not-a-share-code");
        assertReceived(alice, "[EclipseFX] That share code is not valid.");
    }

    @Test
    void job19_exportGivesAnEfx1Code() {
        cmd("console", "eclipsefx export Void_Monarch");
        assertConsole("[EclipseFX] Share code (copy the line below):");
        String code = lastCode();
        assertTrue(code.startsWith("EFX1:"), code);
        // The code is decoded through the service directly so its fields can be compared with the
        // registered original; the mixed-case Void_Monarch still exports as void_monarch.
        Aura aura = plugin.getImportExportService().importCode(code).orElseThrow();
        Aura original = plugin.getAuraService().get("void_monarch").orElseThrow();
        assertEquals("void_monarch", aura.getId());
        assertEquals(original.getDisplayName(), aura.getDisplayName());
        assertEquals(original.getLayers().size(), aura.getLayers().size());
    }

    @Test
    void job20_previewForAPlayer() {
        StandinPlayer bob = join("bob", false);
        // The console previews for bob with the default 8 s; bob hears the pickup sound and his
        // previewing placeholder turns to Yes.
        cmd("console", "eclipsefx preview bob void_monarch");
        assertConsole("[EclipseFX] Previewing void_monarch for bob for 8s.");
        assertReceived(bob, "sound entity.experience_orb.pickup");
        assertEquals("Yes", server.papi("bob", "%eclipsefx_previewing%"));

        cmd("console", "eclipsefx preview bob frost_warden");
        // A second preview while the first still runs is refused; only the prefix is checked,
        // since the seconds left can vary.
        assertTrue(console().stream().anyMatch(m -> m.startsWith("[EclipseFX] Preview is on cooldown for ")),
                () -> console().toString());
        cmd("console", "eclipsefx preview ghost void_monarch");
        assertConsole("[EclipseFX] Player not found.");
    }

    @Test
    void job22_classSetAndClear() {
        // Sets the class source to manual, saves it and reloads the config manager before bob
        // joins, so class set is accepted.
        plugin.getConfig().set("classes.source", "manual");
        plugin.saveConfig();
        plugin.getConfigManager().reload();
        join("bob", false);

        cmd("console", "eclipsefx class set bob Mage");
        assertConsole("[EclipseFX] Set the class of bob to mage.");
        assertEquals("mage", server.papi("bob", "%eclipsefx_player_class%"));

        // An unknown class is refused and bob keeps the class he had.
        cmd("console", "eclipsefx class set bob knight");
        assertConsole("[EclipseFX] No class knight in classes.yml.");
        assertEquals("mage", server.papi("bob", "%eclipsefx_player_class%"));

        cmd("console", "eclipsefx class clear bob");
        assertConsole("[EclipseFX] Cleared the class of bob.");
        assertEquals("None", server.papi("bob", "%eclipsefx_player_class%"));
    }

    @Test
    void job23_editorOpensTheAuraEditor() {
        join("alice", true);
        cmd("alice", "eclipsefx editor void_monarch");
        assertEquals("Editing: void_monarch", inv("alice").get(0));
        cmd("console", "eclipsefx editor void_monarch");
        assertConsole("[EclipseFX] Only players can do that.");
    }

    @Test
    void job24_tabCompletion() {
        join("alice", true);
        join("bob", false);
        // The list is given in full order for the op alice, while bob, who is not op, gets no
        // suggestions at all at the end.
        assertEquals(List.of("reload", "debug", "performance", "palette", "give", "take", "create", "clone",
                "delete", "import", "export", "preview", "awaken", "class", "editor"),
                server.tabComplete("alice", "eclipsefx "));
        // Filtering by the typed prefix keeps the order of the full list.
        assertEquals(List.of("clone", "class"), server.tabComplete("alice", "eclipsefx cl"));
        assertEquals(Set.of("alice", "bob"), new TreeSet<>(server.tabComplete("alice", "eclipsefx give ")));
        assertEquals(List.of("void_monarch"), server.tabComplete("alice", "eclipsefx awaken bob vo"));
        assertEquals(List.of("dragon_soul"), server.tabComplete("alice", "eclipsefx export dr"));
        assertEquals(List.of("set", "clear"), server.tabComplete("alice", "eclipsefx class "));
        assertEquals(List.of("bob"), server.tabComplete("alice", "eclipsefx class set b"));
        // The third argument of class set completes class names, while class clear takes no
        // further argument and gets nothing.
        assertEquals(List.of("warrior"), server.tabComplete("alice", "eclipsefx class set bob w"));
        assertEquals(List.of(), server.tabComplete("alice", "eclipsefx class clear bob w"));
        assertEquals(List.of(), server.tabComplete("bob", "eclipsefx "));
    }
}
