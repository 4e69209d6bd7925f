/*
 * Drives /eclipsefx awaken from the console and advances the server a given number of ticks to
 * follow the awakening as it plays out. dragon_soul shows a title at once, buildup sounds and
 * particles within 40 ticks, and by tick 100 a finale that strikes lightning, unlocks and equips
 * the aura and broadcasts. The other tests check that an aura with no lightning or broadcast still
 * gets equipped, and that awakening.enabled and awakening.require-unlock make the plugin refuse.
 * The config helper saves and reloads the setting so it applies in the middle of a test.
 */
package com.ixletec.eclipsefx.commands;

import com.ixletec.eclipsefx.ServerTest;
import com.ixletec.standin.StandinPlayer;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 21: /eclipsefx awaken <player> <aura>, and the awakening settings it honours. */
class AwakenCommandTest extends ServerTest {

    /**
     * Writes the value, saves config.yml and reloads the config manager, in that order, before the
     * awakening runs.
     */
    private void config(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        plugin.getConfigManager().reload();
    }

    /**
     * Strikes counted in the world named world; the dragon_soul finale is expected to add exactly
     * one.
     */
    private int lightning() {
        return server.world("world").lightningStrikes();
    }

    /**
     * True as soon as any server output line starts with the broadcast prefix.
     */
    private boolean broadcastSent() {
        return server.output().stream().anyMatch(l -> l.startsWith("[broadcast]"));
    }

    @Test
    void job21_awakenPlaysTheSequenceThenUnlocksEquipsAndBroadcasts() {
        StandinPlayer alice = join("alice", true);
        cmd("console", "eclipsefx awaken alice dragon_soul");
        assertTrue(server.console().messages().contains("[EclipseFX] Awakening dragon_soul for alice."));
        assertReceived(alice, "title: DRAGON SOUL / The ancient one awakens within");

        // The waits add up: 5 ticks give the first growl and DRAGON_BREATH particles, 40 in total
        // give the flap, and 100 in total reach the finale.
        server.tick(5);
        assertReceived(alice, "sound entity.ender_dragon.growl 0.8 1.0");
        assertFalse(received(alice, "sound entity.ender_dragon.flap"));
        Map<String, Integer> buildup = server.particles().get("alice");
        assertTrue(buildup != null && buildup.getOrDefault("DRAGON_BREATH", 0) > 0, () -> "buildup: " + buildup);

        server.tick(35);
        assertReceived(alice, "sound entity.ender_dragon.flap 0.8 0.8");
        assertFalse(received(alice, "sound entity.ender_dragon.growl 1.0 0.6"));
        // The finale has not come yet.
        assertEquals(0, lightning());
        // Unlock and equip happen only at the finale, so both still show nothing after 40 ticks.
        assertEquals("0", server.papi("alice", "%eclipsefx_auras_unlocked%"));
        assertEquals("None", server.papi("alice", "%eclipsefx_equipped_aura%"));

        server.tick(60);
        assertReceived(alice, "sound entity.ender_dragon.growl 1.0 0.6");
        assertEquals(1, lightning());
        assertEquals("1", server.papi("alice", "%eclipsefx_auras_unlocked%"));
        assertEquals("Dragon Soul", server.papi("alice", "%eclipsefx_equipped_aura%"));
        assertTrue(server.output().contains(
                "[broadcast] [EclipseFX] A dragon roars across the world... alice has bound Dragon Soul!"),
                () -> server.output().toString());
    }

    @Test
    void job21_noLightningOrBroadcastWhenTheAuraHasNone() {
        join("alice", true);
        // heavenly_ascension completes within 90 ticks and is equipped, yet it adds no lightning
        // and no broadcast line.
        cmd("console", "eclipsefx awaken alice heavenly_ascension");
        server.tick(90);
        assertEquals("Heavenly Ascension", server.papi("alice", "%eclipsefx_equipped_aura%"));
        assertEquals(0, lightning());
        assertFalse(broadcastSent());
    }

    @Test
    void job21_awakeningDisabledInConfigRefuses() {
        // The setting is changed before alice joins, and the 100 ticks that follow show that no
        // delayed sequence starts either.
        config("awakening.enabled", false);
        StandinPlayer alice = join("alice", true);
        cmd("console", "eclipsefx awaken alice dragon_soul");
        assertTrue(server.console().messages().contains("[EclipseFX] Could not awaken dragon_soul for alice."));
        assertReceived(alice, "[EclipseFX] Awakenings are disabled.");
        server.tick(100);
        assertFalse(received(alice, "title:"));
        assertEquals("None", server.papi("alice", "%eclipsefx_equipped_aura%"));
        assertEquals(0, lightning());
    }

    @Test
    void job21_requireUnlockRefusesALockedAuraUnlessSwitchedOff() {
        StandinPlayer bob = join("bob", false);
        // bob has not unlocked dragon_soul, so the default require-unlock refuses him and the
        // console gets the failure line.
        cmd("console", "eclipsefx awaken bob dragon_soul");
        assertReceived(bob, "[EclipseFX] Unlock dragon_soul before awakening it.");
        assertTrue(server.console().messages().contains("[EclipseFX] Could not awaken dragon_soul for bob."));
        server.tick(100);
        assertEquals("None", server.papi("bob", "%eclipsefx_equipped_aura%"));

        // With require-unlock off, the same awakening runs to the end and both unlocks and equips
        // the aura for bob.
        config("awakening.require-unlock", false);
        cmd("console", "eclipsefx awaken bob dragon_soul");
        server.tick(100);
        assertEquals("1", server.papi("bob", "%eclipsefx_auras_unlocked%"));
        assertEquals("Dragon Soul", server.papi("bob", "%eclipsefx_equipped_aura%"));
    }
}
