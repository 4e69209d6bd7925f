/*
 * Checks the aura render loop end to end: players join, an aura is equipped, the server ticks, and
 * the particles each player received are inspected. Counts per player come from drawn() and
 * particle names from kinds(). Each measuring helper calls server.particles() right before
 * ticking, so the readings cover only the ticks that follow. The tests cover who receives an
 * owner's particles, per-layer interval, permission and cap rules, preview overrides, movement and
 * health states, and event triggers raised by listeners.
 */
package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.standin.StandinPlayer;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;

import static com.ixletec.eclipsefx.model.AuraTrigger.*;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 35-38: the render loop, previews, state triggers and event triggers. */
class RenderJobsTest extends SceneTest {

    /** Particles each player gets on the next tick. */
    private Map<String, Integer> nextTick() {
        // Called before the single tick so that drawn() reflects only that tick.
        server.particles();
        server.tick(1);
        return drawn();
    }

    private Set<String> kindsNextTick(String name) {
        server.particles();
        server.tick(1);
        return kinds(name);
    }

    /**
     * Opens the aura menu, clicks one settings slot and closes it; the tests use this to flip a
     * per-player display option.
     */
    private void toggle(String name, int slot) {
        cmd(name, "aura");
        server.click(name, slot, LEFT);
        server.close(name);
    }

    @Test
    void job35_rendersToNearbyViewersHonouringSettingsAndHiding() {
        join("Alex", true);
        join("Bo", false);
        join("Cy", false);
        server.move("Cy", 100, 64, 0);
        probe("probe", "FLAME", ALWAYS);
        cmd("Alex", "aura equip probe");
        server.tick(21);
        // The owner and Bo each receive the 8-point flame. Cy, moved 100 blocks along x, receives
        // nothing.
        assertEquals(Map.of("Alex", 8, "Bo", 8), nextTick());
        // A vanished owner still sees their own aura, but nearby players stop receiving it.
        // Invisibility below has the same effect.
        server.setVanished("Alex", true);
        assertEquals(Map.of("Alex", 8), nextTick());
        server.setVanished("Alex", false);
        server.setInvisible("Alex", true);
        assertEquals(Map.of("Alex", 8), nextTick());
        server.setInvisible("Alex", false);
        // Slot 32 stops Bo receiving other players' auras, while Alex still sees his own.
        toggle("Bo", 32);
        assertEquals(Map.of("Alex", 8), nextTick());
        // Slot 33 lowers Alex's own render from 8 to 5 points. Slot 15, clicked next, hides it
        // completely.
        toggle("Alex", 33);
        assertEquals(Map.of("Alex", 5), nextTick());
        toggle("Alex", 15);
        assertEquals(Map.of(), nextTick());
    }

    @Test
    void job35_layerIntervalsPermissionsLayerCapAndDisabledWorlds() {
        join("Dee", false);
        server.perm("Dee", "eclipsefx.aura.probe", true);
        // Three layers all trigger ALWAYS. Layer 1 (HEART) renders every 4th tick and layer 2
        // (CRIT) needs probe.crit.
        Aura aura = probe("probe", "FLAME", ALWAYS, "HEART", ALWAYS, "CRIT", ALWAYS);
        aura.getLayers().get(1).setTickInterval(4);
        aura.getLayers().get(2).setPermission("probe.crit");
        plugin.getAuraService().save(aura);
        cmd("Dee", "aura equip probe");
        server.tick(21);
        server.particles();
        server.tick(20);
        // Over 20 ticks FLAME gives 8 × 20 = 160 and HEART gives 8 × 5 = 40, since it renders on
        // 20 / 4 ticks. CRIT is missing without its permission.
        assertEquals(Map.of("FLAME", 160, "HEART", 40), server.particles().get("Dee"));
        server.perm("Dee", "probe.crit", true);
        assertTrue(kindsNextTick("Dee").contains("CRIT"));
        // With the cap at one layer only the first layer, FLAME, survives. The list says Nether
        // while the player moves to nether, so the world check does not depend on case.
        reloadWith("performance.yml", "limits.max-layers-per-player", 1, "disabled-worlds", List.of("Nether"));
        server.particles();
        server.tick(8);
        assertEquals(Set.of("FLAME"), kinds("Dee"));
        server.changeWorld("Dee", "nether");
        assertEquals(Map.of(), nextTick());
        server.changeWorld("Dee", "world");
        assertEquals(Map.of("Dee", 8), nextTick());
    }

    @Test
    void job36_previewOverridesEquippedIgnoresTriggersAndEnds() throws InterruptedException {
        // With a 1-second preview, expiry is measured in wall-clock time, which is why the test
        // sleeps just over a second instead of ticking.
        reloadWith("config.yml", "preview.duration-seconds", 1);
        StandinPlayer alex = join("Alex", true);
        probe("worn", "FLAME", ALWAYS);
        probe("tried", "HEART", SNEAKING);
        cmd("Alex", "aura equip worn");
        server.tick(21);
        cmd("Alex", "aura preview tried");
        assertReceived(alex, "Previewing tried for 1s.");
        // The previewed layer triggers only when sneaking, yet it shows while Alex stands still,
        // and the worn FLAME is hidden.
        assertEquals(Set.of("HEART"), kindsNextTick("Alex"));
        Thread.sleep(1050);
        assertEquals(Set.of("FLAME"), kindsNextTick("Alex"));
        assertEquals("No", server.papi("Alex", "%eclipsefx_previewing%"));
    }

    @Test
    void job37_stateTriggers() {
        join("Alex", true);
        probe("states", "FLAME", ALWAYS, "SNOWFLAKE", IDLE, "CRIT", WALKING, "ELECTRIC_SPARK", SPRINTING,
                "PORTAL", SNEAKING, "END_ROD", FLYING, "SPLASH", SWIMMING, "HEART", LOW_HEALTH);
        cmd("Alex", "aura equip states");
        server.tick(24);
        // Right after equipping, Alex is not idle yet. Thirty more ticks without moving make IDLE
        // fire alongside ALWAYS.
        assertEquals(Set.of("FLAME"), kindsNextTick("Alex"));
        server.tick(30);
        assertEquals(Set.of("FLAME", "SNOWFLAKE"), kindsNextTick("Alex"));
        server.move("Alex", 1, 64, 0);
        assertEquals(Set.of("FLAME", "CRIT"), kindsNextTick("Alex"));
        server.setState("Alex", "sprinting", true);
        server.move("Alex", 2, 64, 0);
        // Sprinting replaces walking, so CRIT does not appear together with ELECTRIC_SPARK.
        assertEquals(Set.of("FLAME", "ELECTRIC_SPARK"), kindsNextTick("Alex"));
        server.setState("Alex", "sprinting", false);
        server.tick(3);
        String[][] states = {{"sneaking", "PORTAL"}, {"flying", "END_ROD"}, {"gliding", "END_ROD"},
                {"swimming", "SPLASH"}};
        for (String[] state : states) {
            server.setState("Alex", state[0], true);
            assertEquals(Set.of("FLAME", state[1]), kindsNextTick("Alex"), state[0]);
            server.setState("Alex", state[0], false);
        }
        // At 6.5 health LOW_HEALTH stays off and at 6 it fires, so a value of 6 itself counts as
        // low.
        server.setHealth("Alex", 6.5);
        assertEquals(Set.of("FLAME"), kindsNextTick("Alex"));
        server.setHealth("Alex", 6);
        assertEquals(Set.of("FLAME", "HEART"), kindsNextTick("Alex"));
    }

    /**
     * Collects only the first tick after the action. The three extra ticks outlast the 2-tick
     * event flag set in job 38, so no flag carries into the next call.
     */
    private Set<String> after(Runnable action) {
        server.particles();
        action.run();
        server.tick(1);
        Set<String> seen = kinds("Alex");
        server.tick(3);
        return seen;
    }

    @Test
    void job38_eventTriggersFlaggedByListeners() {
        reloadWith("config.yml", "triggers.event-flag-ticks", 2, "triggers.combat-duration-ticks", 10);
        join("Alex", true);
        join("Bo", false);
        probe("events", "FLAME", JOIN, "HEART", JUMPING, "CRIT", TAKING_DAMAGE, "ELECTRIC_SPARK", DEALING_DAMAGE,
                "SOUL", KILL_MOB, "SOUL_FIRE_FLAME", KILL_PLAYER, "WAX_ON", MINING, "ENCHANT", CASTING,
                "GLOW", ENTER_COMBAT, "SMOKE", LEAVE_COMBAT, "PORTAL", WORLD_CHANGE, "FIREWORK", LEVEL_UP);
        cmd("Alex", "aura equip events");
        server.tick(21);
        // The JOIN flag has long expired by now, so nothing renders without an event.
        assertEquals(Set.of(), after(() -> { }));
        assertEquals(Set.of("HEART"), after(() -> server.jump("Alex")));
        // Damage with no attacker raises TAKING_DAMAGE but does not enter combat, so GLOW stays
        // off.
        assertEquals(Set.of("CRIT"), after(() -> server.damage("Alex", 1, null)));
        assertEquals(Set.of("ENCHANT"), after(() -> server.interact("Alex", Action.RIGHT_CLICK_AIR)));
        // Only the right-click counts as casting; a left-click on a block raises nothing.
        assertEquals(Set.of(), after(() -> server.interact("Alex", Action.LEFT_CLICK_BLOCK)));
        assertEquals(Set.of("WAX_ON"), after(() -> server.breakBlock("Alex")));
        assertEquals(Set.of("SOUL"), after(() -> server.kill("Alex", "mob")));
        assertEquals(Set.of("SOUL_FIRE_FLAME"), after(() -> server.kill("Alex", "Bo")));
        assertEquals(Set.of("FIREWORK"), after(() -> server.level("Alex", 3)));
        // Setting level 1 after level 3 does not raise LEVEL_UP.
        assertEquals(Set.of(), after(() -> server.level("Alex", 1)));
        // Hitting Bo raises DEALING_DAMAGE and also enters combat.
        assertEquals(Set.of("ELECTRIC_SPARK", "GLOW"), after(() -> server.damage("Bo", 1, "Alex")));
        server.particles();
        // Four ticks have already passed inside after(), so 8 more make 12, past the 10-tick
        // combat duration; LEAVE_COMBAT shows within them.
        server.tick(8);
        assertTrue(kinds("Alex").contains("SMOKE"));
        // Combat was left, so a mob hit enters it again and GLOW returns with CRIT.
        assertEquals(Set.of("CRIT", "GLOW"), after(() -> server.damage("Alex", 1, "mob")));
        assertEquals(Set.of("PORTAL"), after(() -> server.changeWorld("Alex", "nether")));
        server.quit("Alex");
        join("Alex", true);
        // The equipped aura survives quitting, and rejoining raises JOIN.
        assertEquals(Set.of("FLAME"), kindsNextTick("Alex"));
    }
}
