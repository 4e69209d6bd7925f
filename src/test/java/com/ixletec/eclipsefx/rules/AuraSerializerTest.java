/*
 * Tests the aura YAML format through AuraSerializer with no server. One test builds an aura where
 * every field is set to something other than its default, saves it to a temporary file, loads it
 * back and compares each field. The other parses hand-written YAML full of unknown names, broken
 * colours, wrong types and missing keys, and pins the default each one falls back to. fullAura()
 * is also used by ShareCodeTest as its round-trip input.
 */
package com.ixletec.eclipsefx.rules;

import com.ixletec.eclipsefx.config.AuraSerializer;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraAnimation;
import com.ixletec.eclipsefx.model.AuraCategory;
import com.ixletec.eclipsefx.model.AuraColorMode;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraPerformanceWeight;
import com.ixletec.eclipsefx.model.AuraRarity;
import com.ixletec.eclipsefx.model.AuraShape;
import com.ixletec.eclipsefx.model.AuraTrigger;
import com.ixletec.eclipsefx.model.AwakeningSettings;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The aura file format: every field survives save + load; bad or missing values load as defaults. */
class AuraSerializerTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so saved files
     * never leak between tests.
     */
    @TempDir
    Path dir;

    /** An aura whose every field differs from its default. */
    static Aura fullAura() {
        // The id and display name go in through the constructor; all other fields start at the
        // defaults listed in the second test.
        Aura aura = new Aura("storm_test", "Storm Test");
        aura.setDescription("Clouds gather.");
        aura.setCategory(AuraCategory.DUNGEON);
        aura.setRarity(AuraRarity.FORBIDDEN);
        aura.setIcon(Material.BEACON);
        aura.setAuthor("Tester");
        aura.setPermission("vip.storm");
        aura.setRequiredClass("mage");
        // Loaded auras default to enabled, so false is the value that proves this flag was
        // written.
        aura.setEnabled(false);

        AwakeningSettings awk = aura.getAwakening();
        awk.setEnabled(true);
        awk.setTitle("<red>STORM");
        awk.setSubtitle("<gray>rises");
        awk.setBroadcast(true);
        awk.setBroadcastMessage("<player> called <aura>");
        // The default is 60 ticks, so 33 can only come from the saved file.
        awk.setDurationTicks(33);
        awk.setBuildupParticle("END_ROD");
        // Differs from the default shockwave colour 0xA855F7; the radius below differs from the
        // default 4.0.
        awk.setShockwaveColor(Color.fromRGB(0x123456));
        awk.setShockwaveRadius(6.5);
        awk.setLightningVisual(true);
        // The entries are kept as plain strings, and the test compares the whole list in order.
        awk.getSoundSequence().addAll(List.of("a.b;1.0;1.0;0", "c.d;0.5;2.0;7"));

        // Each value below differs from the layer defaults pinned in the second test. For example,
        // particle FLAME against DUST, radius 2.5 against 1.2, density 40 against 24, duration 120
        // against -1, tick interval 5 against 2, and render distance 48 against 32.
        AuraLayer l = new AuraLayer("wings", "Storm Wings");
        l.setParticle("FLAME");
        l.setShape(AuraShape.WINGS);
        l.setAnimation(AuraAnimation.WAVE);
        l.setTrigger(AuraTrigger.LOW_HEALTH);
        l.setColorMode(AuraColorMode.GRADIENT);
        l.setPrimaryColor(Color.fromRGB(0x010203));
        l.setSecondaryColor(Color.fromRGB(0x0A0B0C));
        l.setGradient(true);
        l.setRadius(2.5);
        l.setHeight(3.5);
        l.setVerticalOffset(-0.4);
        l.setHorizontalOffset(0.7);
        l.setSpeed(0.9);
        l.setRotationSpeed(-0.2);
        l.setDensity(40);
        l.setDuration(120);
        l.setTickInterval(5);
        l.setRenderDistance(48);
        l.setParticleAmount(3);
        l.setParticleSize(1.7);
        l.setPermission("layer.perm");
        l.setCondition("cond");
        l.setSound("ui.button.click");
        l.setPerformanceWeight(AuraPerformanceWeight.EXTREME);
        // A disabled layer must still be saved and loaded, not dropped.
        l.setEnabled(false);
        aura.getLayers().add(l);
        // A layer left at its defaults, placed second to check that layer order and the default
        // enabled flag survive.
        aura.getLayers().add(new AuraLayer("second", "Second"));
        return aura;
    }

    @Test
    void saveThenLoadKeepsEveryField() throws Exception {
        // The file name differs from the aura id, so the id read back must come from the file
        // contents, not from the name.
        File file = dir.resolve("whatever.yml").toFile();
        AuraSerializer.save(fullAura(), file);
        Aura a = AuraSerializer.load(file);

        assertEquals("storm_test", a.getId());
        assertEquals("Storm Test", a.getDisplayName());
        assertEquals("Clouds gather.", a.getDescription());
        assertEquals(AuraCategory.DUNGEON, a.getCategory());
        assertEquals(AuraRarity.FORBIDDEN, a.getRarity());
        assertEquals(Material.BEACON, a.getIcon());
        assertEquals("Tester", a.getAuthor());
        assertEquals("vip.storm", a.getPermission());
        assertEquals("mage", a.getRequiredClass());
        assertFalse(a.isEnabled());

        AwakeningSettings awk = a.getAwakening();
        assertTrue(awk.isEnabled());
        assertEquals("<red>STORM", awk.getTitle());
        assertEquals("<gray>rises", awk.getSubtitle());
        assertTrue(awk.isBroadcast());
        assertEquals("<player> called <aura>", awk.getBroadcastMessage());
        assertEquals(33, awk.getDurationTicks());
        assertEquals("END_ROD", awk.getBuildupParticle());
        // Colours are compared as packed RGB ints, which does not depend on how Color implements
        // equals.
        assertEquals(0x123456, awk.getShockwaveColor().asRGB());
        assertEquals(6.5, awk.getShockwaveRadius());
        assertTrue(awk.isLightningVisual());
        assertEquals(List.of("a.b;1.0;1.0;0", "c.d;0.5;2.0;7"), awk.getSoundSequence());

        // Two layers in the same order; a dropped disabled layer would make the size 1.
        assertEquals(2, a.getLayers().size());
        AuraLayer l = a.getLayers().get(0);
        assertEquals("wings", l.getId());
        assertEquals("Storm Wings", l.getDisplayName());
        assertEquals("FLAME", l.getParticle());
        assertEquals(AuraShape.WINGS, l.getShape());
        assertEquals(AuraAnimation.WAVE, l.getAnimation());
        assertEquals(AuraTrigger.LOW_HEALTH, l.getTrigger());
        assertEquals(AuraColorMode.GRADIENT, l.getColorMode());
        assertEquals(0x010203, l.getPrimaryColor().asRGB());
        assertEquals(0x0A0B0C, l.getSecondaryColor().asRGB());
        assertTrue(l.isGradient());
        assertEquals(2.5, l.getRadius());
        assertEquals(3.5, l.getHeight());
        assertEquals(-0.4, l.getVerticalOffset());
        assertEquals(0.7, l.getHorizontalOffset());
        assertEquals(0.9, l.getSpeed());
        assertEquals(-0.2, l.getRotationSpeed());
        assertEquals(40, l.getDensity());
        assertEquals(120, l.getDuration());
        assertEquals(5, l.getTickInterval());
        assertEquals(48, l.getRenderDistance());
        assertEquals(3, l.getParticleAmount());
        assertEquals(1.7, l.getParticleSize());
        assertEquals("layer.perm", l.getPermission());
        assertEquals("cond", l.getCondition());
        assertEquals("ui.button.click", l.getSound());
        assertEquals(AuraPerformanceWeight.EXTREME, l.getPerformanceWeight());
        assertFalse(l.isEnabled());
        assertEquals("second", a.getLayers().get(1).getId());
        assertTrue(a.getLayers().get(1).isEnabled());
    }

    @Test
    void unknownNamesBadColoursAndMissingKeysLoadAsDefaults() throws Exception {
        // The YAML has no id key, so the loader assigns "imported". The two layer entries that are
        // a string and a number are not maps and are skipped. Values that name no constant, a
        // five-digit hex colour and non-numeric numbers fall back to defaults instead of failing
        // the load.
        Aura a = AuraSerializer.fromYamlString("""
                display-name: Odd
                category: WIZARDRY
                rarity: ULTRA
                icon: NOT_A_THING
                awakening:
                  title: Only a title
                  shockwave-color: "#12345"
                layers:
                  - just a string
                  - 42
                  - id: bare
                  - id: odd
                    shape: BLOB
                    animation: WIGGLE
                    trigger: DANCING
                    color-mode: PLAID
                    performance-weight: HUGE
                    primary-color: not a colour
                    secondary-color: "#GGGGGG"
                    density: lots
                  - id: cased
                    shape: double ring
                    trigger: low_health
                """);
        assertEquals("imported", a.getId());
        assertEquals(AuraCategory.BASIC, a.getCategory());
        assertEquals(AuraRarity.COMMON, a.getRarity());
        assertEquals(Material.NETHER_STAR, a.getIcon());
        // A missing description loads as an empty string, while a missing permission and a missing
        // class stay null.
        assertEquals("", a.getDescription());
        assertTrue(a.isEnabled());
        assertNull(a.getPermission());
        assertNull(a.getRequiredClass());
        // With no explicit permission, the default node is "eclipsefx.aura." plus the id, here
        // eclipsefx.aura.imported.
        assertEquals("eclipsefx.aura.imported", a.defaultPermission());

        AwakeningSettings awk = a.getAwakening();
        assertFalse(awk.isEnabled());
        // A title given alone is kept, while every other awakening field keeps its default.
        assertEquals("Only a title", awk.getTitle());
        // The subtitle default is taken from a fresh AwakeningSettings, so the test does not
        // repeat its text.
        assertEquals(new AwakeningSettings().getSubtitle(), awk.getSubtitle());
        assertEquals(60, awk.getDurationTicks());
        assertEquals(0xA855F7, awk.getShockwaveColor().asRGB());
        assertEquals(4.0, awk.getShockwaveRadius());
        assertFalse(awk.isLightningVisual());
        assertTrue(awk.getSoundSequence().isEmpty());

        // Only the three map entries become layers, in file order.
        assertEquals(List.of("bare", "odd", "cased"), a.getLayers().stream().map(AuraLayer::getId).toList());
        // The loop covers both "bare" (keys missing) and "odd" (every value bad), so a bad value
        // must give the same result as a missing one.
        for (AuraLayer l : a.getLayers().subList(0, 2)) {
            assertEquals(AuraShape.RING, l.getShape());
            assertEquals(AuraAnimation.ROTATE, l.getAnimation());
            assertEquals(AuraTrigger.ALWAYS, l.getTrigger());
            assertEquals(AuraColorMode.STATIC, l.getColorMode());
            assertEquals(AuraPerformanceWeight.LOW, l.getPerformanceWeight());
            assertEquals(0xA855F7, l.getPrimaryColor().asRGB());
            assertEquals(0xFFFFFF, l.getSecondaryColor().asRGB());
            assertEquals(24, l.getDensity());
        }
        AuraLayer bare = a.getLayers().get(0);
        // A layer with no display name uses its id.
        assertEquals("bare", bare.getDisplayName());
        assertEquals("DUST", bare.getParticle());
        assertEquals(1.2, bare.getRadius());
        assertEquals(2, bare.getTickInterval());
        assertEquals(-1, bare.getDuration());
        assertEquals(32.0, bare.getRenderDistance());
        assertNull(bare.getPermission());
        assertTrue(bare.isEnabled());
        AuraLayer cased = a.getLayers().get(2);
        // "double ring" and "low_health" still match, so enum lookup ignores case and treats a
        // space like an underscore.
        assertEquals(AuraShape.DOUBLE_RING, cased.getShape());
        assertEquals(AuraTrigger.LOW_HEALTH, cased.getTrigger());
    }
}
