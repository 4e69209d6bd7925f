/*
 * Drives the plugin end to end through inherited scene helpers. Players join and quit, run
 * commands, click menu slots and let ticks pass. The tests then read the cached and stored player
 * data, the SQLite file, placeholder text, sound lines and config files. They cover persistence
 * across restarts, usage and awakening records, class-scoped listings, themes from themes.yml, the
 * sound switch, cancellable API events, placeholders and bStats start-up. Veto is one shared
 * listener whose public fields a test sets to cancel or reshape each plugin event as it passes.
 */
package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.event.AuraAwakenEvent;
import com.ixletec.eclipsefx.event.AuraEquipEvent;
import com.ixletec.eclipsefx.event.AuraPreviewEvent;
import com.ixletec.eclipsefx.event.AuraTriggerEvent;
import com.ixletec.eclipsefx.event.AuraUnequipEvent;
import com.ixletec.eclipsefx.event.AuraUnlockEvent;
import com.ixletec.eclipsefx.model.AuraTrigger;
import com.ixletec.eclipsefx.model.PlayerAuraData;
import com.ixletec.standin.StandinInventory;
import com.ixletec.standin.StandinPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 39, 40, 42-44 and 46-48: stored data, classes, themes, sounds, the API, placeholders, bStats. */
class DataApiJobsTest extends SceneTest {

    /**
     * Checks that what a player sets through commands and the menu is written on quit and read
     * back after a restart. It also checks a rejoin where another listener acts before the stored
     * record has loaded.
     */
    @Test
    void job39_playerDataSavedOnQuitSurvivesRestart() {
        StandinPlayer dee = join("Dee", false);
        cmd("console", "eclipsefx give Dee spirit_fox");
        cmd("console", "eclipsefx class set Dee rogue");
        cmd("Dee", "aura equip spirit_fox");
        cmd("Dee", "aura");
        // Slots 15, 32 and 33 of the player menu toggle showing the aura, seeing other players and
        // lower particle density. After the restart the assertions expect the first two off and
        // the third on.
        for (int toggle : new int[] {15, 32, 33}) server.click("Dee", toggle, LEFT);
        // Slot 19 opens All Auras, where a shift-left click on a card adds that aura to the
        // favorites.
        server.click("Dee", 19, LEFT);
        server.click("Dee", slotOf("Dee", "Spirit Fox"), SHIFT_LEFT);
        server.quit("Dee");
        assertFalse(plugin.getPlayerDataService().isLoaded(dee.getUniqueId()), "quitting unloads the data");
        // restart reloads the plugin, so the values read below must come from the stored record
        // and not from the cache.
        restart();
        join("Dee", false);
        PlayerAuraData data = plugin.getPlayerDataService().get(dee.getUniqueId());
        assertEquals("spirit_fox", data.getEquippedAuraId());
        assertEquals("rogue", data.getPlayerClass());
        assertEquals(Set.of("spirit_fox"), data.getUnlocked());
        assertEquals(Set.of("spirit_fox"), data.getFavorites());
        assertFalse(data.getSettings().isAuraVisible());
        assertFalse(data.getSettings().isSeeOthers());
        assertTrue(data.getSettings().isReducedDensity());

        // Add-ons act on join, before the stored record has loaded: one unequips Dee, one kicks Eve.
        server.quit("Dee");
        // Registered only after the first round, so it affects just the rejoin below. For the
        // rejoining player it unequips through the API during the join event. For the second
        // player it quits them straight away.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler public void on(PlayerJoinEvent e) {
                if (e.getPlayer().getName().equals("Eve")) server.quit("Eve");
                else plugin.getApi().unequipAura(e.getPlayer());
            }
        }, plugin);
        join("Dee", false);
        // The early unequip shows in the cached record, while the database row still lists the
        // unlock, so the change made before loading did not wipe the stored data.
        assertNull(plugin.getPlayerDataService().get(dee.getUniqueId()).getEquippedAuraId());
        assertEquals(Set.of("spirit_fox"), plugin.getDatabaseManager().loadPlayer(dee.getUniqueId()).getUnlocked());
        StandinPlayer eve = server.join("Eve", false);
        // One tick lets the pending load callback run. The player has already left, so its data
        // must not end up cached.
        server.tick(1);
        assertFalse(plugin.getPlayerDataService().isLoaded(eve.getUniqueId()), "a player who left is not cached");
    }

    /**
     * Checks the equip counts and the awakening history that the database keeps.
     */
    @Test
    void job40_usageCountsAndAwakeningsAreRecorded() throws Exception {
        join("Alex", true);
        // Two equips of one aura and one of another give counts of 2 and 1. The awaken command
        // adds one count for the awakened aura.
        cmd("Alex", "aura equip mana_overload");
        cmd("Alex", "aura equip starfall_sage");
        cmd("Alex", "aura equip mana_overload");
        cmd("console", "eclipsefx awaken Alex void_monarch");
        // 85 ticks gives the awakening sequence time to finish before the counts are read.
        server.tick(85);
        assertEquals(Map.of("mana_overload", 2, "starfall_sage", 1, "void_monarch", 1),
                plugin.getDatabaseManager().topUsage(7));
        // The server is stopped before the file is opened directly, so the query sees what the
        // plugin wrote.
        server.stop();
        Path db = dir.resolve("plugins/EclipseFX/data/eclipsefx.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery("SELECT aura_id FROM awakening_history")) {
            // Exactly one row is expected, holding the awakened aura's id.
            assertTrue(rs.next());
            assertEquals("void_monarch", rs.getString(1));
            assertFalse(rs.next());
        }
    }

    /**
     * Checks the Class Auras scope, which is opened with slot 22 of the player menu.
     */
    @Test
    void job42_theClassScopeListsTheClassAuras() {
        join("Dee", false);
        // Only class permissions are granted, with no class set by command. The scope then lists
        // four auras, sorted by display name as the expected list shows.
        server.perm("Dee", "eclipsefx.class.rogue", true);
        server.perm("Dee", "eclipsefx.class.mage", true);
        cmd("Dee", "aura");
        server.click("Dee", 22, LEFT);
        assertEquals(List.of("Arcane Spellblade", "Mana Overload", "Rune Architect", "Starfall Sage"), cards("Dee"));
        // With classes switched off in config.yml, the same scope shows no cards.
        reloadWith("config.yml", "classes.enabled", false);
        cmd("Dee", "aura");
        server.click("Dee", 22, LEFT);
        assertEquals(List.of(), cards("Dee"));
    }

    @Test
    void job43_themeFromThemesYml() {
        StandinPlayer alex = join("Alex", true);
        // Sounds are written as key;volume;pitch. The assertions expect "my.open;0.5;2" to play as
        // my.open at 0.5 and 2.0. A bare "MY_CLICK" plays as my.click at 1.0 and 1.0, lower-cased
        // with underscores read as dots.
        edit("themes.yml", "themes.ember.border-material", "RED_STAINED_GLASS_PANE",
                "themes.ember.colors.primary", "<red>",
                "themes.ember.border-cycle", List.of("ORANGE_STAINED_GLASS_PANE", "YELLOW_STAINED_GLASS_PANE"),
                "themes.ember.sounds.open", "my.open;0.5;2", "themes.ember.sounds.click", "MY_CLICK");
        // The config names the theme Ember while the section is themes.ember, so the theme name is
        // matched without regard to case.
        reloadWith("config.yml", "general.theme", "Ember");
        cmd("Alex", "aura");
        assertReceived(alex, "sound my.open 0.5 2.0");
        assertEquals("  0 RED_STAINED_GLASS_PANE", slot("Alex", 0));
        String title = MiniMessage.miniMessage().serialize(((StandinInventory) server.openInventory("Alex")).getTitle());
        assertTrue(title.startsWith("<red>EclipseFX"), title);
        // After five ticks the theme's border cycle colours show and the default purple pane does
        // not.
        server.tick(5);
        assertTrue(inv("Alex").stream().anyMatch(l -> l.contains("ORANGE_STAINED_GLASS_PANE")));
        assertFalse(inv("Alex").stream().anyMatch(l -> l.contains("PURPLE_STAINED_GLASS_PANE")));
        server.click("Alex", 15, LEFT);
        assertReceived(alex, "sound my.click 1.0 1.0");
    }

    /**
     * Checks the default menu sound and that sounds.enabled false silences every cue.
     */
    @Test
    void job44_soundCuesSilencedBySetting() {
        StandinPlayer alex = join("Alex", true);
        cmd("Alex", "aura");
        assertReceived(alex, "sound block.amethyst_block.chime 0.6 1.2");
        // After the reload, opening the menu, a toggle click, a good equip and a bad equip must
        // all run with no sound line, while the chat reply still arrives.
        reloadWith("config.yml", "sounds.enabled", false);
        alex.clearMessages();
        cmd("Alex", "aura");
        server.click("Alex", 15, LEFT);
        cmd("Alex", "aura equip mana_overload");
        cmd("Alex", "aura equip no_such_aura");
        assertReceived(alex, "Equipped mana_overload.");
        assertFalse(received(alex, "sound "), alex.messages().toString());
    }

    /** Cancels or changes the plugin's events as the test asks. */
    public static class Veto implements Listener {
        /**
         * Each boolean, when true, cancels its matching event. trigger cancels only trigger events
         * carrying that constant, and null lets them all through.
         */
        boolean equip;
        boolean preview;
        boolean unlock;
        boolean awaken;
        AuraTrigger trigger;
        /**
         * -1 leaves the preview length as it is, while zero or more replaces it.
         */
        int seconds = -1;
        /**
         * The id of the aura that the last unequip event reported as the previous one.
         */
        String unequipped;

        @EventHandler public void on(AuraEquipEvent e) { e.setCancelled(equip); }
        @EventHandler public void on(AuraUnlockEvent e) { e.setCancelled(unlock); }
        @EventHandler public void on(AuraAwakenEvent e) { e.setCancelled(awaken); }
        @EventHandler public void on(AuraTriggerEvent e) { e.setCancelled(e.getTrigger() == trigger); }
        @EventHandler public void on(AuraUnequipEvent e) { unequipped = e.getPrevious().getId(); }

        @EventHandler
        public void on(AuraPreviewEvent e) {
            e.setCancelled(preview);
            if (seconds >= 0) e.setSeconds(seconds);
        }
    }

    /**
     * Checks that each plugin event can be vetoed and that a preview's length can be changed.
     */
    @Test
    void job46_apiEventsCanBeCancelledAndChanged() {
        Veto veto = new Veto();
        server.getPluginManager().registerEvents(veto, plugin);
        StandinPlayer alex = join("Alex", true);
        StandinPlayer bo = join("Bo", false);
        // Chained assignment switches on all four vetoes at once.
        veto.equip = veto.preview = veto.unlock = veto.awaken = true;
        veto.trigger = AuraTrigger.JUMPING;
        cmd("Alex", "aura equip mana_overload");
        // A cancelled equip is reported to the player the same way as a locked aura.
        assertReceived(alex, "mana_overload is locked.");
        assertNull(plugin.getApi().getEquippedAura(alex));
        cmd("Alex", "aura preview mana_overload");
        assertEquals("No", server.papi("Alex", "%eclipsefx_previewing%"));
        cmd("console", "eclipsefx give Bo spirit_fox");
        // The cancelled unlock is reported on the console, and the aura stays locked for the
        // player.
        assertTrue(server.console().messages().contains("[EclipseFX] Unlocking spirit_fox for Bo was cancelled."));
        assertFalse(plugin.getApi().hasAuraUnlocked(bo, "spirit_fox"));
        cmd("console", "eclipsefx awaken Alex void_monarch");
        // No title is sent, because the awakening was cancelled.
        assertFalse(received(alex, "title:"));
        // Sets up an aura with id leap that shows HEART particles on the JUMPING trigger, as the
        // assertions below read it.
        probe("leap", "HEART", AuraTrigger.JUMPING);
        veto.equip = false;
        cmd("Alex", "aura equip leap");
        server.tick(21);
        server.jump("Alex");
        server.tick(1);
        // While JUMPING is vetoed a jump shows no particles. Clearing the veto lets the next jump
        // show HEART.
        assertEquals(Set.of(), kinds("Alex"));
        veto.trigger = null;
        server.jump("Alex");
        server.tick(1);
        assertEquals(Set.of("HEART"), kinds("Alex"));
        cmd("Alex", "aura unequip");
        assertEquals("leap", veto.unequipped);

        veto.preview = false;
        // The veto stretches the preview to 100 seconds. The second preview then meets a cooldown
        // that the assertion expects at 103 or 104 seconds, with either number accepted to allow
        // for rounding.
        veto.seconds = 100;
        cmd("Alex", "aura preview mana_overload");
        assertEquals("Yes", server.papi("Alex", "%eclipsefx_previewing%"));
        cmd("Alex", "aura preview mana_overload");
        assertTrue(received(alex, "Preview is on cooldown for 103s more.")
                || received(alex, "Preview is on cooldown for 104s more."), alex.messages().toString());
    }

    /**
     * Checks every placeholder the plugin answers, before and after the player's state changes.
     */
    @Test
    void job47_placeholders() {
        join("Dee", false);
        String all = "%eclipsefx_equipped_aura%/%eclipsefx_aura_rarity%/%eclipsefx_auras_unlocked%/"
                + "%eclipsefx_aura_visibility%/%eclipsefx_player_class%/%eclipsefx_active_layers%/"
                + "%eclipsefx_performance_mode%/%eclipsefx_previewing%";
        // A fresh player reads as no aura, no rarity, zero unlocked, visible, no class, zero
        // layers, BALANCED mode and no preview.
        assertEquals("None/None/0/Visible/None/0/BALANCED/No", server.papi("Dee", all));
        cmd("console", "eclipsefx give Dee void_monarch");
        cmd("console", "eclipsefx give Dee spirit_fox");
        cmd("Dee", "aura equip void_monarch");
        server.perm("Dee", "eclipsefx.class.mage", true);
        cmd("Dee", "aura");
        // Slot 15 toggles showing the aura, so the visibility placeholder turns to Hidden.
        server.click("Dee", 15, LEFT);
        cmd("Dee", "aura preview spirit_fox");
        assertEquals("Void Monarch/Awakened/2/Hidden/mage/2/BALANCED/Yes", server.papi("Dee", all));
        // Turning off the second layer in memory drops the active layer count from 2 to 1.
        plugin.getAuraService().get("void_monarch").get().getLayers().get(1).setEnabled(false);
        assertEquals("1", server.papi("Dee", "%eclipsefx_active_layers%"), "a disabled layer is not active");
        // An unknown placeholder comes back unchanged.
        assertEquals("%eclipsefx_unknown%", server.papi("Dee", "%eclipsefx_unknown%"));
        server.quit("Dee");
        // Once the player has left, the placeholder gives an empty string.
        assertEquals("", server.papi("Dee", "%eclipsefx_equipped_aura%"));
    }

    /**
     * Checks that the bStats config is touched only when general.metrics is on.
     */
    @Test
    void job48_bStatsStartsOnlyWithMetricsOn() throws Exception {
        Path bstats = dir.resolve("plugins/bStats/config.yml");
        // The bStats config is written beforehand with enabled false. With metrics off the file
        // must stay exactly as written.
        Files.writeString(bstats, "enabled: false\n");
        edit("config.yml", "general.metrics", false);
        restart();
        assertTrue(plugin.isEnabled());
        assertEquals("enabled: false\n", Files.readString(bstats));
        edit("config.yml", "general.metrics", true);
        restart();
        assertTrue(plugin.isEnabled());
        // With metrics on, the file gains a serverUuid while enabled keeps the false that was
        // already set, and the plugin still enables.
        YamlConfiguration written = YamlConfiguration.loadConfiguration(bstats.toFile());
        assertTrue(written.isSet("serverUuid"));
        assertFalse(written.getBoolean("enabled"));
    }
}
