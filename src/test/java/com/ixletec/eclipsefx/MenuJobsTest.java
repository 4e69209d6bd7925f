/*
 * Exercises the plugin's menus by clicking inventory slots with different click types and
 * answering chat prompts. The tests then read window titles, slot text, chat replies, placeholders
 * and the aura YAML files on disk. A player joined with true sees admin and editor buttons that a
 * player joined with false does not. Prompt answers go through answer, which chats and then ticks
 * once, because the plugin handles the line on the next tick. The tests also pin slot layouts and
 * cycle orders, such as rarity and category wrapping, performance mode steps and border panes
 * moving every five ticks.
 */
package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.standin.StandinPlayer;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.DROP;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.MIDDLE;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 25-34: the menus, driven by clicks and chat answers. */
class MenuJobsTest extends SceneTest {

    /**
     * Shorthand for a plain left click.
     */
    private void click(String name, int slot) {
        server.click(name, slot, LEFT);
    }

    /** Answers the open prompt; the answer runs on the next tick. */
    private void answer(String name, String text) {
        // The tick must come before any assertion on the result of the answer.
        server.chat(name, text);
        server.tick(1);
    }

    /**
     * Reads the aura's file straight from the aura folder, so assertions see what reached disk and
     * not the aura held in memory.
     */
    private YamlConfiguration auraFile(String id) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getAuraService().getFolder(), id + ".yml"));
    }

    /**
     * Walks the player menu: setting toggles, unequip, each library button, the admin dashboard,
     * search and edit prompts. It ends with settings read back after a restart.
     */
    @Test
    void job25_playerMenuSettingsNavigationAndPrompts() {
        StandinPlayer alex = join("Alex", true);
        cmd("Alex", "aura equip mana_overload");
        cmd("Alex", "aura");
        // Slots 15, 32 and 33 toggle the three settings shown again after the restart below.
        for (int toggle : new int[] {15, 32, 33}) click("Alex", toggle);
        // Slot 41 unequips the current aura.
        click("Alex", 41);
        assertReceived(alex, "Your aura was unequipped.");
        assertTrue(slot("Alex", 13).contains("No Aura Equipped"));
        // Each pair is a main menu slot and the title suffix it opens, and slot 45 goes back to
        // the main menu after each one.
        String[][] buttons = {{"19", "All Auras"}, {"20", "Unlocked Auras"}, {"21", "Favorite Auras"},
                {"22", "Class Auras"}, {"23", "Anime"}, {"24", "RPG Class"}, {"25", "Seasonal"},
                {"29", "Cultivation"}, {"30", "Dungeon"}};
        for (String[] b : buttons) {
            click("Alex", Integer.parseInt(b[0]));
            assertEquals("EclipseFX | " + b[1], title("Alex"));
            click("Alex", 45);
        }
        // Slot 53 opens the admin dashboard for a player with admin access.
        click("Alex", 53);
        assertEquals("EclipseFX | Admin Dashboard", title("Alex"));
        // Slot 40 of the dashboard returns to the aura menu, where slot 31 closes the window and
        // asks for a search term.
        click("Alex", 40);
        click("Alex", 31);
        assertNull(title("Alex"));
        assertReceived(alex, "Type a search term in chat.");
        // The term fox matches only Spirit Fox.
        answer("Alex", "fox");
        assertEquals(List.of("Spirit Fox"), cards("Alex"));
        click("Alex", 45);
        // Slot 39 asks for an aura id to edit. An unknown id gets an error instead of an editor.
        click("Alex", 39);
        answer("Alex", "nothing_here");
        assertReceived(alex, "No aura with that id exists.");
        cmd("Alex", "aura");
        click("Alex", 39);
        // Mixed case and a trailing space still open frost_warden, so the answer is trimmed and
        // lower-cased.
        answer("Alex", "Frost_Warden ");
        assertEquals("Editing: frost_warden", title("Alex"));

        // A player joined with false gets no edit button at 39 and no dashboard at 53.
        join("Bo", false);
        cmd("Bo", "aura");
        assertNull(slot("Bo", 39));
        assertFalse(slot("Bo", 53).contains("Admin Dashboard"));

        // The toggles made above must survive the restart.
        restart();
        join("Alex", true);
        cmd("Alex", "aura");
        assertTrue(slot("Alex", 15).contains("Show your aura: OFF"));
        assertTrue(slot("Alex", 32).contains("See other players: OFF"));
        assertTrue(slot("Alex", 33).contains("Lower particle density: ON"));
    }

    /** The class scope is covered with the class sources in DataApiJobsTest (job 42). */
    @Test
    void job26_libraryScopesAndCardClicks() {
        // Checks the library scopes and what each click type does on a card.
        StandinPlayer bo = join("Bo", false);
        cmd("console", "eclipsefx give Bo spirit_fox");
        cmd("Bo", "aura");
        // Slot 20 lists only unlocked auras, here just the one given from the console.
        click("Bo", 20);
        assertEquals(List.of("Spirit Fox"), cards("Bo"));
        click("Bo", 45);
        click("Bo", 23);
        assertEquals(List.of("Shadow Clone Flicker", "Thunder Breathing", "Demon King Pressure", "Void Monarch"),
                cards("Bo"));
        click("Bo", 45);
        click("Bo", 19);
        // All Auras shows all 20 bundled auras, the same count the performance dashboard reports
        // as loaded.
        assertEquals(20, cards("Bo").size());

        int fox = slotOf("Bo", "Spirit Fox");
        // Shift-left adds a favorite and prefixes the card name with a star.
        server.click("Bo", fox, SHIFT_LEFT);
        assertReceived(bo, "Added spirit_fox to your favorites.");
        assertTrue(slot("Bo", fox).contains("★ Spirit Fox"));
        // Right click equips an unlocked aura and refuses a locked one.
        server.click("Bo", fox, RIGHT);
        assertReceived(bo, "Equipped spirit_fox.");
        assertTrue(slot("Bo", fox).contains("Currently equipped"));
        server.click("Bo", slotOf("Bo", "Void Monarch"), RIGHT);
        assertReceived(bo, "void_monarch is locked.");
        // Middle click opens the details, and back there returns to the list it came from.
        server.click("Bo", fox, MIDDLE);
        assertEquals("Aura Details", title("Bo"));
        click("Bo", 45);
        assertEquals("EclipseFX | All Auras", title("Bo"));
        // Left click starts an 8-second preview and closes the menu.
        server.click("Bo", fox, LEFT);
        assertReceived(bo, "Previewing spirit_fox for 8s.");
        assertNull(title("Bo"));
        cmd("Bo", "aura");
        click("Bo", 21);
        // The favorites scope lists the card with its star prefix.
        assertEquals(List.of("★ Spirit Fox"), cards("Bo"));
    }

    /**
     * Checks the details screen: when the awaken button is offered, and the favorite, equip,
     * preview and awaken actions.
     */
    @Test
    void job27_auraDetailsActions() {
        StandinPlayer alex = join("Alex", true);
        join("Bo", false);
        cmd("Bo", "aura");
        click("Bo", 19);
        server.click("Bo", slotOf("Bo", "Void Monarch"), MIDDLE);
        // The player joined with false gets no awaken button even on an aura that has an
        // awakening.
        assertNull(slot("Bo", 22), "no awaken button without eclipsefx.awaken");

        cmd("Alex", "aura");
        click("Alex", 19);
        server.click("Alex", slotOf("Alex", "Mana Overload"), MIDDLE);
        assertNull(slot("Alex", 22), "no awaken button for an aura without awakening");
        click("Alex", 45);
        server.click("Alex", slotOf("Alex", "Void Monarch"), MIDDLE);
        // Layers are listed from slot 28, one slot each.
        assertTrue(slot("Alex", 28).contains("Layer 1: Void Crown"));
        // In the details, slot 42 adds a favorite, slot 40 equips and slot 38 previews.
        click("Alex", 42);
        assertReceived(alex, "Added void_monarch to your favorites.");
        click("Alex", 40);
        assertReceived(alex, "Equipped void_monarch.");
        assertTrue(slot("Alex", 13).contains("★") && slot("Alex", 13).contains("Currently equipped"));
        click("Alex", 38);
        assertReceived(alex, "Previewing void_monarch for 8s.");
        assertNull(title("Alex"));

        cmd("Alex", "aura unequip");
        cmd("Alex", "aura");
        click("Alex", 23);
        // Adding two layers in memory makes four, and the fourth must still show at slot 31 next
        // to the awaken button at 22.
        plugin.getAuraService().get("void_monarch").get().getLayers()
                .addAll(List.of(new AuraLayer("l3", "Third"), new AuraLayer("l4", "Fourth")));
        server.click("Alex", slotOf("Alex", "Void Monarch"), MIDDLE);
        assertTrue(slot("Alex", 31).contains("Layer 4: Fourth"), "the awaken button leaves the fourth layer shown");
        // Awakening closes the menu and sends a title. The broadcast appears after 82 ticks, and
        // the aura ends up equipped.
        click("Alex", 22);
        assertNull(title("Alex"));
        assertReceived(alex, "title: ARISE / The void bows to its Monarch");
        server.tick(82);
        assertTrue(server.output().contains("[broadcast] [EclipseFX] Alex has claimed the throne of Void Monarch."));
        assertEquals("void_monarch", plugin.getPlayerDataService().get(alex.getUniqueId()).getEquippedAuraId());
        cmd("Alex", "aura");
        click("Alex", 23);
        server.click("Alex", slotOf("Alex", "Void Monarch"), MIDDLE);
        // Back from details opened through Anime returns to Anime and not to All Auras.
        click("Alex", 45);
        assertEquals("EclipseFX | Anime", title("Alex"));
    }

    /**
     * Checks the aura editor's cycling fields, layer add and delete, save, share code and the save
     * on leaving.
     */
    @Test
    void job28_auraEditor() {
        StandinPlayer alex = join("Alex", true);
        cmd("Alex", "eclipsefx editor mana_overload");
        assertEquals("Editing: mana_overload", title("Alex"));
        // Left click steps rarity forward and right click steps it back, wrapping at the ends.
        // Starting from Common, left gives Uncommon, then two rights give Common and then the last
        // rarity, Awakened.
        click("Alex", 19);
        assertTrue(slot("Alex", 19).contains("Rarity: Uncommon"));
        server.click("Alex", 19, RIGHT);
        server.click("Alex", 19, RIGHT);
        assertTrue(slot("Alex", 19).contains("Rarity: Awakened"));
        // Category starts at Basic, so right click wraps back to Custom, the last constant. Two
        // lefts then go Custom to Basic to Anime.
        server.click("Alex", 20, RIGHT);
        assertTrue(slot("Alex", 20).contains("Category: Custom"));
        click("Alex", 20);
        click("Alex", 20);
        assertTrue(slot("Alex", 20).contains("Category: Anime"));
        click("Alex", 21);
        assertTrue(slot("Alex", 21).contains("Enabled: No"));
        click("Alex", 22);
        assertTrue(slot("Alex", 22).contains("Awakening: Enabled"));
        // Slot 29 adds a second layer. Dropping the first one with DROP at 28 moves the new layer
        // to 28 and the add button to 29.
        click("Alex", 29);
        assertTrue(slot("Alex", 29).contains("Layer 2: New Layer"));
        server.click("Alex", 28, DROP);
        assertTrue(slot("Alex", 28).contains("Layer 1: New Layer"));
        assertTrue(slot("Alex", 29).contains("+ Add Layer"));
        click("Alex", 28);
        assertEquals("Layer Editor", title("Alex"));
        click("Alex", 45);
        // Slot 48 saves the aura to its file.
        click("Alex", 48);
        assertReceived(alex, "Aura saved.");
        YamlConfiguration saved = auraFile("mana_overload");
        assertEquals("AWAKENED", saved.getString("rarity"));
        assertEquals("ANIME", saved.getString("category"));
        assertFalse(saved.getBoolean("enabled"));
        assertTrue(saved.getBoolean("awakening.enabled"));
        assertEquals(1, saved.getList("layers").size());
        // Slot 50 prints a share code starting with EFX1:.
        click("Alex", 50);
        assertReceived(alex, "Share code (copy the line below):");
        assertTrue(alex.messages().stream().anyMatch(m -> m.startsWith("EFX1:")));
        // One more left click wraps Awakened round to Common. The file reads Common after leaving
        // through back, so that change reached disk without the save button.
        click("Alex", 19);
        click("Alex", 45);
        assertEquals("EclipseFX | Admin Dashboard", title("Alex"));
        assertEquals("COMMON", auraFile("mana_overload").getString("rarity"));
    }

    /**
     * Checks the layer editor's number, enum, toggle and colour fields, its save and its preview.
     */
    @Test
    void job29_layerEditorEnumsColoursTogglesAndActions() {
        StandinPlayer alex = join("Alex", true);
        cmd("Alex", "eclipsefx editor mana_overload");
        click("Alex", 28);
        // A left click raises the radius by 0.1, from 1.5 to 1.6. The expected text is built with
        // String.format so the decimal sign matches the menu's.
        assertTrue(slot("Alex", 10).contains("Radius: " + String.format("%.2f", 1.5)));
        click("Alex", 10);
        assertTrue(slot("Alex", 10).contains("Radius: " + String.format("%.2f", 1.6)));
        click("Alex", 28);
        assertTrue(slot("Alex", 28).contains("Shape: Shockwave"));
        // Particle steps forward on left and back on right. One left gives DUST_COLOR_TRANSITION,
        // and two rights from there give HEART.
        click("Alex", 32);
        assertTrue(slot("Alex", 32).contains("Particle: DUST_COLOR_TRANSITION"));
        server.click("Alex", 32, RIGHT);
        server.click("Alex", 32, RIGHT);
        assertTrue(slot("Alex", 32).contains("Particle: HEART"));
        click("Alex", 34);
        assertTrue(slot("Alex", 34).contains("Enabled: No"));
        click("Alex", 39);
        assertTrue(slot("Alex", 39).contains("Gradient: On"));
        // Slot 37 asks for the primary colour. #ff0000 is stored and shown in upper case with its
        // RGB channels 255, 0, 0.
        click("Alex", 37);
        assertReceived(alex, "Type a hex colour in chat");
        answer("Alex", "#ff0000");
        assertReceived(alex, "Colour set.");
        assertTrue(slot("Alex", 37).contains("Primary Color: #FF0000 | RGB: 255, 0, 0"));
        // A line that is not a colour is rejected, the layer editor reopens and the secondary
        // colour keeps its old value.
        click("Alex", 38);
        answer("Alex", "blue-ish");
        assertReceived(alex, "That is not a colour.");
        assertEquals("Layer Editor", title("Alex"));
        assertTrue(slot("Alex", 38).contains("Secondary Color: #8DF5FF"));
        // Slot 43 saves, and the first layer in the file then holds the particle, colour and
        // enabled flag set above.
        click("Alex", 43);
        assertReceived(alex, "Aura saved.");
        var layer = (java.util.Map<?, ?>) auraFile("mana_overload").getList("layers").get(0);
        assertEquals("HEART", layer.get("particle"));
        assertEquals("#FF0000", layer.get("primary-color"));
        assertEquals(false, layer.get("enabled"));
        click("Alex", 45);
        assertEquals("Editing: mana_overload", title("Alex"));
        click("Alex", 28);
        // Slot 41 starts a preview of the aura and closes the menu.
        click("Alex", 41);
        assertNull(title("Alex"));
        assertEquals("Yes", server.papi("Alex", "%eclipsefx_previewing%"));
    }

    /**
     * Walks every dashboard button: sub-menus and their back slots, reload, edit, create, import,
     * library, debug and close.
     */
    @Test
    void job30_adminDashboard() {
        StandinPlayer alex = join("Alex", true);
        cmd("Alex", "aura");
        click("Alex", 53);
        // Each pair is the dashboard slot that opens a sub-menu and that sub-menu's slot back to
        // the dashboard.
        int[][] routes = {{10, 36}, {14, 40}};
        String[] titles = {"Performance Dashboard", "Command Palette"};
        for (int i = 0; i < routes.length; i++) {
            click("Alex", routes[i][0]);
            assertEquals(titles[i], title("Alex"));
            click("Alex", routes[i][1]);
            assertEquals("EclipseFX | Admin Dashboard", title("Alex"));
        }
        click("Alex", 32);
        assertReceived(alex, "Configuration reloaded.");
        click("Alex", 16);
        answer("Alex", "void_monarch");
        assertEquals("Editing: void_monarch", title("Alex"));
        click("Alex", 45);
        // Slot 28 creates an aura from a typed name. Fire Ring becomes the id fire_ring,
        // lower-cased with the space as an underscore.
        click("Alex", 28);
        assertReceived(alex, "Type the name of the new aura in chat.");
        answer("Alex", "Fire Ring");
        assertReceived(alex, "Aura created.");
        assertEquals("Editing: fire_ring", title("Alex"));
        click("Alex", 45);
        click("Alex", 28);
        // fire ring maps to the same id, so it is refused as a duplicate.
        answer("Alex", "fire ring");
        assertReceived(alex, "An aura with that id already exists.");
        cmd("Alex", "aura");
        click("Alex", 53);
        // Slot 30 imports a share code pasted as the chat answer and opens the editor on the new
        // aura.
        click("Alex", 30);
        answer("Alex", plugin.getImportExportService().export(new Aura("shared_one", "Shared One")));
        assertReceived(alex, "Aura imported.");
        assertEquals("Editing: shared_one", title("Alex"));
        click("Alex", 45);
        click("Alex", 12);
        assertEquals("EclipseFX | All Auras", title("Alex"));
        cmd("Alex", "aura");
        click("Alex", 53);
        // Slot 34 closes the menu and reports 22 auras: the 20 bundled ones plus fire_ring and
        // shared_one made above.
        click("Alex", 34);
        assertNull(title("Alex"));
        assertReceived(alex, "Auras loaded: 22");
        cmd("Alex", "aura");
        click("Alex", 53);
        click("Alex", 40);
        assertEquals("EclipseFX | Aura Menu", title("Alex"));
        click("Alex", 53);
        click("Alex", 44);
        assertNull(title("Alex"));
    }

    /**
     * Drives each prompting palette slot with a good and a bad answer, then checks the palette's
     * routing slots.
     */
    @Test
    void job31_commandPalette() {
        StandinPlayer alex = join("Alex", true);
        // Each row holds a palette slot, the chat answer and either the expected window title or
        // the expected message. Clone needs two words, so one word gives the usage line.
        String[][] steps = {
                {"11", "Ice Ring", "Editing: ice_ring"},
                {"12", "ice_ring Ice_Two", "Editing: ice_two"},
                {"12", "ice_ring", "Usage: /eclipsefx clone <aura> <new id>"},
                {"13", plugin.getImportExportService().export(new Aura("shared_two", "Shared Two")), "Aura imported."},
                {"13", "EFX1:garbage", "That share code is not valid."},
                {"14", "ice_two", "Share code (copy the line below):"},
                {"14", "no_such", "No aura with that id exists."},
                {"31", "void_monarch", "title: ARISE"},
                {"33", "Alex", "Alex has 0 unlocked auras."},
                {"33", "Nobody", "Player not found."}};
        for (String[] step : steps) {
            alex.clearMessages();
            cmd("Alex", "eclipsefx palette");
            click("Alex", Integer.parseInt(step[0]));
            assertNull(title("Alex"));
            answer("Alex", step[1]);
            // A step passes when the title matches or the message was received, since some answers
            // open a menu and others only reply.
            assertTrue(step[2].equals(title("Alex")) || received(alex, step[2]), step[2]);
        }
        // The imported aura must really exist after the import step.
        assertTrue(plugin.getAuraService().exists("shared_two"));
        String[][] routes = {{"10", "EclipseFX | All Auras"}, {"15", "Performance Dashboard"},
                {"40", "EclipseFX | Admin Dashboard"}};
        for (String[] route : routes) {
            cmd("Alex", "eclipsefx palette");
            click("Alex", Integer.parseInt(route[0]));
            assertEquals(route[1], title("Alex"));
        }
        cmd("Alex", "eclipsefx palette");
        // Slot 16 reloads the configuration, and slot 29 prints the debug report and closes the
        // menu.
        click("Alex", 16);
        assertReceived(alex, "Configuration reloaded.");
        click("Alex", 29);
        assertReceived(alex, "EclipseFX Debug");
        assertNull(title("Alex"));
        cmd("Alex", "eclipsefx palette");
        click("Alex", 44);
        assertNull(title("Alex"));
    }

    /**
     * Checks the performance dashboard's figures, the mode cycle and rendering on low TPS.
     */
    @Test
    void job32_performanceDashboard() {
        StandinPlayer alex = join("Alex", true);
        // Two equips of mana_overload and one of starfall_sage give the "2 equips" and "1 equips"
        // rows at 28 and 29.
        cmd("Alex", "aura equip mana_overload");
        cmd("Alex", "aura equip starfall_sage");
        cmd("Alex", "aura equip mana_overload");
        server.tick(45);
        cmd("Alex", "eclipsefx performance");
        assertTrue(slot("Alex", 10).endsWith("Active Aura Players | 1"));
        assertFalse(slot("Alex", 12).endsWith("Particles / sec | 0"));
        // At 20 TPS the TPS row uses a lime dye.
        assertTrue(slot("Alex", 13).contains("LIME_DYE Server TPS | 20.0"));
        assertTrue(slot("Alex", 15).endsWith("Loaded Auras | 20"));
        assertTrue(slot("Alex", 16).endsWith("Rendering | Active"));
        assertTrue(slot("Alex", 28).endsWith("mana_overload | 2 equips"));
        assertTrue(slot("Alex", 29).endsWith("starfall_sage | 1 equips"));
        // Five clicks on slot 22 give SAFE, MINIMAL, VISUAL, BALANCED, SAFE, a cycle of four that
        // starts from BALANCED.
        for (String mode : new String[] {"SAFE", "MINIMAL", "VISUAL", "BALANCED", "SAFE"}) {
            click("Alex", 22);
            assertTrue(slot("Alex", 22).contains("Performance Mode: " + mode));
        }
        // At 15 TPS, reload through slot 40 brings the mode back to BALANCED, marks rendering as
        // suspended and shows a red dye.
        server.setTps(15);
        click("Alex", 40);
        assertReceived(alex, "Configuration reloaded.");
        assertTrue(slot("Alex", 22).contains("Performance Mode: BALANCED"));
        assertTrue(slot("Alex", 16).endsWith("Rendering | Suspended (low TPS)"));
        assertTrue(slot("Alex", 13).contains("RED_DYE Server TPS | 15.0"));
    }

    /**
     * Checks that the border panes move every five ticks in each menu while cards and buttons stay
     * put.
     */
    @Test
    void job33_liveBordersCycleAcrossMenus() {
        join("Alex", true);
        cmd("Alex", "aura");
        // A freshly opened menu starts with a black pane in slot 0.
        assertEquals("  0 BLACK_STAINED_GLASS_PANE", slot("Alex", 0));
        server.tick(5);
        assertTrue(inv("Alex").stream().anyMatch(l -> l.contains("PURPLE_STAINED_GLASS_PANE")));
        // A newly opened menu starts its border again without purple, and purple returns after
        // five ticks.
        click("Alex", 19);
        assertFalse(inv("Alex").stream().anyMatch(l -> l.contains("PURPLE_STAINED_GLASS_PANE")));
        server.tick(5);
        assertTrue(inv("Alex").stream().anyMatch(l -> l.contains("PURPLE_STAINED_GLASS_PANE")));
        String pane = slot("Alex", 1);
        String card = slot("Alex", 10);
        String back = slot("Alex", 45);
        server.tick(5);
        // The same pane slot changes after five more ticks, while the card at 10 and the back
        // button at 45 stay the same.
        assertFalse(pane.equals(slot("Alex", 1)), "the border moves on every 5 ticks");
        assertEquals(card, slot("Alex", 10));
        assertEquals(back, slot("Alex", 45));
    }

    /**
     * Checks that a line answering a prompt is kept from chat while later lines are broadcast as
     * usual.
     */
    @Test
    void job34_promptedChatLineIsNotBroadcast() {
        join("Alex", true);
        StandinPlayer bo = join("Bo", false);
        cmd("Alex", "aura");
        click("Alex", 31);
        // The search answer is neither printed to the console nor sent to the other player, and it
        // filters the list after one tick.
        server.chat("Alex", "frost");
        assertFalse(server.output().contains("<Alex> frost"));
        assertFalse(received(bo, "frost"));
        server.tick(1);
        assertEquals(List.of("Frost Warden"), cards("Alex"));
        // With the prompt used up, the next line is ordinary chat seen by everyone.
        server.chat("Alex", "hello");
        assertTrue(server.output().contains("<Alex> hello"));
        assertReceived(bo, "<Alex> hello");
        // Leaving drops a pending prompt, so the first line after rejoining is chat again.
        cmd("Alex", "aura");
        click("Alex", 31);
        server.quit("Alex");
        join("Alex", true);
        server.chat("Alex", "back again");
        assertTrue(server.output().contains("<Alex> back again"));
    }
}
