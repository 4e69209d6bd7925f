/*
 * Tests who may equip an aura by running /aura equip and reading the equipped-aura placeholder. A
 * refused equip leaves the earlier aura in place, so several asserts expect the previous display
 * name rather than "None". New auras are written as YAML into the auras folder and loaded with a
 * console reload before use.
 */
package com.ixletec.eclipsefx.rules;

import com.ixletec.eclipsefx.ServerTest;
import com.ixletec.standin.StandinPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * UnlockService.hasAccess, driven through /aura equip: admin, stored unlock, the aura's permission,
 * the category and rarity wildcards, and a disabled aura refused to everyone.
 */
class AccessRulesTest extends ServerTest {

    /** The player's equipped aura (display name) after trying to equip the aura. */
    private String equip(String player, String aura) {
        // The command result is ignored; only the placeholder afterwards shows whether the equip
        // happened.
        cmd(player, "aura equip " + aura);
        return server.papi(player, "%eclipsefx_equipped_aura%");
    }

    /**
     * Grants exactly one permission node, so each player tests one access route alone.
     */
    private StandinPlayer joinWith(String name, String node) {
        StandinPlayer player = join(name, false);
        server.perm(name, node, true);
        return player;
    }

    private void writeAura(String id, String yaml) throws Exception {
        // The reload after the write is needed; without it the new aura id is unknown to /aura
        // equip.
        Files.writeString(new File(plugin.getDataFolder(), "auras/" + id + ".yml").toPath(), yaml);
        cmd("console", "eclipsefx reload");
    }

    @Test
    void adminAndStoredUnlock() {
        joinWith("admin", "eclipsefx.admin");
        // The admin node alone opens an aura no one has unlocked.
        assertEquals("Time Fracture", equip("admin", "time_fracture"));

        StandinPlayer bob = join("bob", false);
        assertEquals("None", equip("bob", "time_fracture"));
        assertReceived(bob, "[EclipseFX] time_fracture is locked.");
        // A stored unlock given from the console takes effect without a rejoin.
        cmd("console", "eclipsefx give bob time_fracture");
        assertEquals("Time Fracture", equip("bob", "time_fracture"));
        // The unlock is for that aura only.
        assertEquals("Time Fracture", equip("bob", "oceanic_serpent"));
    }

    @Test
    void auraPermissionAndCategoryAndRarityWildcards() throws Exception {
        joinWith("perm", "eclipsefx.aura.void_monarch");
        assertEquals("Void Monarch", equip("perm", "void_monarch"));
        // The per-aura node opens only void_monarch, so the refused demon_king_pressure leaves
        // Void Monarch equipped.
        assertEquals("Void Monarch", equip("perm", "demon_king_pressure"));

        joinWith("cat", "eclipsefx.category.rpg_class");
        assertEquals("Solar Paladin", equip("cat", "solar_paladin"));
        // The rpg_class node opens solar_paladin but not void_monarch, so the two must sit in
        // different categories.
        assertEquals("Solar Paladin", equip("cat", "void_monarch"));

        joinWith("rar", "eclipsefx.rarity.mythic");
        assertEquals("Time Fracture", equip("rar", "time_fracture"));
        // Likewise the mythic node opens time_fracture but not solar_paladin.
        assertEquals("Time Fracture", equip("rar", "solar_paladin"));

        // An aura with a permission of its own is not opened by the eclipsefx.aura.<id> node.
        writeAura("vip_glow", "display-name: VIP Glow\npermission: vip.glow\ncategory: CUSTOM\nlayers:\n  - id: a\n");
        joinWith("guess", "eclipsefx.aura.vip_glow");
        // The default node built from the id is ignored once the aura names its own permission.
        assertEquals("None", equip("guess", "vip_glow"));
        joinWith("vip", "vip.glow");
        assertEquals("VIP Glow", equip("vip", "vip_glow"));
    }

    @Test
    void disabledAuraIsRefusedEvenToAdmins() throws Exception {
        // The second argument is true here, the same flag the console join verb sets for an op,
        // yet the disabled aura is still refused.
        StandinPlayer alice = join("alice", true);
        join("bob", false);
        writeAura("shut_glow", "display-name: Shut Glow\nenabled: false\nlayers:\n  - id: a\n");
        cmd("console", "eclipsefx give bob shut_glow");

        assertEquals("None", equip("alice", "shut_glow"));
        assertReceived(alice, "[EclipseFX] shut_glow is locked.");
        // The stored unlock given above does not open a disabled aura either.
        assertEquals("None", equip("bob", "shut_glow"));
        // Alice can still equip an enabled aura, so the refusal comes from the aura being
        // disabled, not from her access.
        assertEquals("Mana Overload", equip("alice", "mana_overload"));
    }
}
