/*
 * Tests the player command /aura for an op and a non-op player: the menu it opens, equip, unequip,
 * timed preview and tab completion. Results are read from chat lines, the sounds played,
 * placeholder values, menu slots and the usage counts kept by the database manager.
 */
package com.ixletec.eclipsefx.commands;

import com.ixletec.eclipsefx.ServerTest;
import com.ixletec.standin.StandinPlayer;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 4–8: the player command /aura. */
class AuraCommandTest extends ServerTest {

    @Test
    void job04_auraOpensThePlayerMenu() {
        join("bob", false);
        cmd("bob", "aura");
        assertEquals("EclipseFX | Aura Menu", inv("bob").get(0));
        // The menu shows the player's own head at slot 11 and the unequip button at slot 41.
        assertTrue(slot("bob", 11).contains("PLAYER_HEAD bob"), () -> slot("bob", 11));
        assertTrue(slot("bob", 41).contains("Unequip Aura"), () -> slot("bob", 41));
    }

    @Test
    void job05_equipCountsUsageAndRefusesLockedAndUnknown() {
        StandinPlayer alice = join("alice", true);
        StandinPlayer bob = join("bob", false);

        // bob has not unlocked void_monarch, so he is refused with the bass sound, while alice,
        // who is op, may equip it, even when she types it in upper case.
        cmd("bob", "aura equip void_monarch");
        assertReceived(bob, "[EclipseFX] void_monarch is locked.");
        assertReceived(bob, "sound block.note_block.bass");
        assertEquals("None", server.papi("bob", "%eclipsefx_equipped_aura%"));
        cmd("bob", "aura equip no_such_aura");
        assertReceived(bob, "[EclipseFX] No aura with that id exists.");

        cmd("alice", "aura equip VOID_MONARCH");
        assertReceived(alice, "[EclipseFX] Equipped void_monarch.");
        assertReceived(alice, "sound block.enchantment_table.use");
        assertEquals("Void Monarch", server.papi("alice", "%eclipsefx_equipped_aura%"));
        // Only successful equips are counted: the first gives 1, the second 2, and the failed
        // unknown id is never added.
        assertEquals(1, plugin.getDatabaseManager().topUsage(5).get("void_monarch"));
        cmd("alice", "aura equip void_monarch");
        assertEquals(2, plugin.getDatabaseManager().topUsage(5).get("void_monarch"));
        assertNull(plugin.getDatabaseManager().topUsage(5).get("no_such_aura"));
    }

    @Test
    void job06_unequip() {
        StandinPlayer alice = join("alice", true);
        cmd("alice", "aura equip frost_warden");
        cmd("alice", "aura unequip");
        assertReceived(alice, "[EclipseFX] Your aura was unequipped.");
        assertEquals("None", server.papi("alice", "%eclipsefx_equipped_aura%"));
        // The restart shows that the unequip was saved, not just kept in memory.
        restart();
        join("alice", true);
        assertEquals("None", server.papi("alice", "%eclipsefx_equipped_aura%"));
    }

    @Test
    void job07_previewIsTimedAndThenOnCooldown() {
        StandinPlayer bob = join("bob", false);
        cmd("bob", "aura preview void_monarch");
        assertReceived(bob, "[EclipseFX] Previewing void_monarch for 8s.");
        assertEquals("Yes", server.papi("bob", "%eclipsefx_previewing%"));
        // Nothing is equipped by a preview.
        assertEquals("None", server.papi("bob", "%eclipsefx_equipped_aura%"));

        // Asked right after starting, the pattern accepts 11 or 12 seconds left.
        cmd("bob", "aura preview frost_warden");
        // The cooldown (3 s) counts from the end of the 8 s preview.
        assertTrue(bob.messages().stream().anyMatch(
                m -> m.matches("\\[EclipseFX] Preview is on cooldown for 1[12]s more\\.")), () -> bob.messages().toString());
        // The refused request leaves the running preview untouched.
        assertEquals("Yes", server.papi("bob", "%eclipsefx_previewing%"));
    }

    @Test
    void job08_tabCompletion() {
        join("bob", false);
        assertEquals(List.of("equip", "unequip", "preview"), server.tabComplete("bob", "aura "));
        assertEquals(List.of("unequip"), server.tabComplete("bob", "aura un"));
        assertEquals(List.of("void_monarch"), server.tabComplete("bob", "aura equip vo"));
        // The upper-case T still matches lower-case ids, so completion ignores case; a set is
        // compared because the order is not fixed.
        assertEquals(Set.of("time_fracture", "thunder_breathing"), Set.copyOf(server.tabComplete("bob", "aura preview T")));
        assertEquals(List.of(), server.tabComplete("bob", "aura unequip v"));
    }
}
