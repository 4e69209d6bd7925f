/*
 * Pins down the numbers behind rendering. Each test adjusts config.yml or performance.yml and then
 * measures Alex's particles tick by tick or summed over a span. Covered are the durations of event
 * flags, idle and combat; per-player and global per-second particle budgets; point counts per
 * density mode and per server TPS, including the cut-off below a threshold; and the layer's
 * vertical offset, checked directly against ShapeRenderer with a ParticleService that only records
 * heights.
 */
package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.engine.ShapeRenderer;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraRarity;
import com.ixletec.eclipsefx.model.AuraShape;
import com.ixletec.eclipsefx.service.ParticleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static com.ixletec.eclipsefx.model.AuraTrigger.ALWAYS;
import static com.ixletec.eclipsefx.model.AuraTrigger.ENTER_COMBAT;
import static com.ixletec.eclipsefx.model.AuraTrigger.IDLE;
import static com.ixletec.eclipsefx.model.AuraTrigger.JUMPING;
import static com.ixletec.eclipsefx.model.AuraTrigger.LEAVE_COMBAT;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules under rendering: trigger timing, particle budgets, density scaling, TPS suspension and
 * the layer's vertical offset.
 */
class RenderRulesTest extends SceneTest {

    /** Ticks one at a time; the number of the first tick on which Alex sees the particle. */
    private int ticksUntil(String particle) {
        server.particles();
        // Returns a number from 1 to 60, or -1 if the particle never appears within 60 ticks.
        for (int n = 1; n <= 60; n++) {
            server.tick(1);
            if (kinds("Alex").contains(particle)) return n;
        }
        return -1;
    }

    /** Ticks one at a time; how many ticks in a row Alex sees the particle. */
    private int ticksWhile(String particle) {
        server.particles();
        // Returns 0 if the very first tick lacks the particle, and -1 if the particle is still
        // present after 61 ticks.
        for (int n = 0; n <= 60; n++) {
            server.tick(1);
            if (!kinds("Alex").contains(particle)) return n;
        }
        return -1;
    }

    @Test
    void eventFlagsIdleAndCombatFollowTheirConfiguredTicks() {
        reloadWith("config.yml", "triggers.event-flag-ticks", 5, "triggers.idle-threshold-ticks", 10,
                "triggers.combat-duration-ticks", 12);
        join("Alex", true);
        probe("timing", "HEART", JUMPING, "SNOWFLAKE", IDLE, "SMOKE", LEAVE_COMBAT);
        cmd("Alex", "aura equip timing");
        server.tick(21);
        server.jump("Alex");
        // The jump flag lasts exactly the configured 5 ticks.
        assertEquals(5, ticksWhile("HEART"));
        server.move("Alex", 1, 64, 0);
        // With a threshold of 10 ticks, idle first shows on the 11th tick after moving.
        assertEquals(11, ticksUntil("SNOWFLAKE"), "idle after 10 still ticks");
        server.damage("Alex", 1, "mob");
        assertEquals(13, ticksUntil("SMOKE"), "combat left 12 ticks after the hit");
        server.tick(10);
        // Hits 10 and then 6 ticks apart still leave SMOKE exactly 13 ticks after the last hit, so
        // each hit restarts the 12-tick timer.
        server.damage("Alex", 1, "mob");
        server.tick(6);
        server.damage("Alex", 1, "mob");
        assertEquals(13, ticksUntil("SMOKE"), "a new hit restarts the combat timer");
        // Leaving ends combat, so the first hit after rejoining enters it again.
        probe("enter", "CRIT", ENTER_COMBAT);
        // Alex is in combat when quitting, so seeing ENTER_COMBAT after rejoining proves the quit
        // cleared combat.
        server.damage("Alex", 1, "mob");
        server.quit("Alex");
        join("Alex", true);
        cmd("Alex", "aura equip enter");
        server.damage("Alex", 1, "mob");
        assertEquals(1, ticksUntil("CRIT"), "a hit after rejoining enters combat");
    }

    @Test
    void perPlayerAndGlobalParticleBudgetsCapEachSecond() {
        reloadWith("performance.yml", "limits.max-particles-per-player-per-second", 50);
        join("Alex", true);
        join("Bo", true);
        probe("budget", "FLAME", ALWAYS);
        cmd("Alex", "aura equip budget");
        server.tick(21);
        server.particles();
        server.tick(60);
        int capped = drawn().get("Alex");
        // The budget of 50 fits six 8-point renders, or 48 particles, a second. Over 60 ticks that
        // is about 3 × 48, and the bounds allow one second more or less where budget windows
        // straddle the span.
        assertTrue(capped >= 3 * 48 - 48 && capped <= 4 * 48, "8-point renders, 6 a second: " + capped);

        reloadWith("performance.yml", "limits.max-particles-per-player-per-second", 1200,
                "limits.global-particles-per-second", 50);
        cmd("Bo", "aura equip budget");
        server.tick(20);
        server.particles();
        server.tick(60);
        // The count covers everything Alex receives, including Bo's aura, so both owners together
        // stay within the same 50-a-second range.
        int global = drawn().get("Alex");
        assertTrue(global >= 3 * 48 - 48 && global <= 4 * 48, "both owners share 50 a second: " + global);
    }

    private int perTick() {
        server.particles();
        server.tick(1);
        return drawn().getOrDefault("Alex", 0);
    }

    @Test
    void densityFollowsModeAndTpsAndLowTpsSuspends() {
        join("Alex", true);
        probe("dense", "FLAME", ALWAYS);
        cmd("Alex", "aura equip dense");
        server.tick(21);
        assertEquals(8, perTick());
        cmd("Alex", "eclipsefx performance");
        // Each click on slot 22 switches to the next mode, and the third mode, at 10 points, stays
        // in effect for the TPS checks below.
        int[] perMode = {6, 4, 10};
        for (int expected : perMode) {
            server.click("Alex", 22, LEFT);
            assertEquals(expected, perTick());
        }
        server.setTps(17.5);
        // Lower TPS scales the point count down from 10: 5 at 17.5 and 3 at 16.3. At 15.9
        // rendering stops, so the default cut-off lies between 15.9 and 16.3.
        assertEquals(5, perTick());
        server.setTps(16.3);
        assertEquals(3, perTick());
        server.setTps(15.9);
        assertEquals(0, perTick());
        server.setTps(20);
        assertEquals(10, perTick());
        // Lowering the cut-off to 12 lets 13 TPS render a reduced count, while 11.9 still suspends
        // rendering.
        reloadWith("performance.yml", "tps.disable-below", 12.0);
        server.setTps(13);
        assertEquals(2, perTick());
        server.setTps(11.9);
        assertEquals(0, perTick());
    }

    @Test
    void verticalOffsetLiftsEveryShapeOnce() {
        List<Double> heights = new ArrayList<>();
        ShapeRenderer renderer = new ShapeRenderer(new ParticleService() {
            @Override
            public void spawn(List<Player> viewers, Location loc, String particleName,
                              Color primary, Color secondary, double size, int count, double extra) {
                // Only the height of each spawn is recorded; viewers and colours play no part in
                // this test.
                heights.add(loc.getY());
            }
        });
        AuraLayer layer = new AuraLayer("l", "L");
        layer.setVerticalOffset(1.0);
        for (AuraShape shape : List.of(AuraShape.RING, AuraShape.PULSE_RING, AuraShape.SHOCKWAVE,
                AuraShape.MAGIC_SIGIL, AuraShape.DOUBLE_RING, AuraShape.VERTICAL_BEAM)) {
            heights.clear();
            layer.setShape(shape);
            renderer.render(List.of(), new Location(null, 0, 64, 0), layer, AuraRarity.COMMON, 40, 1.0);
            // The lowest point sits exactly 1 above the base height of 64, so the offset is added
            // once per shape, never twice, and no point falls below it.
            assertEquals(65.0, Collections.min(heights), 1e-9, shape.name());
        }
    }
}
