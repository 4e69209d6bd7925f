/*
 * Drives the aura menus through simulated clicks and chat, and reads results back from the item
 * text in menu slots. The library test pages, filters, sorts and searches the card list. The
 * class-scope test checks which auras a class permission shows. The editor test steps every
 * numeric and enum field of a layer. The helper field(slot) reads a value from one of Alex's
 * slots, and num formats the expected value the same way so the two strings can be compared.
 */
package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraRarity;

import java.util.List;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.MIDDLE;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.bukkit.event.inventory.ClickType.SHIFT_RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules under the library (filters, sort, search, pages, class scope) and the layer editor
 * (steps, cycling).
 */
class MenuRulesTest extends SceneTest {

    @Test
    void libraryPagesRarityFilterSortAndSearch() {
        // Ten EPIC auras are added to the built-in set, making 30 cards in all: 28 fill the first
        // page and 2 spill onto page 2.
        for (int i = 0; i < 10; i++) {
            Aura extra = new Aura("extra_" + i, "Extra " + i);
            extra.setRarity(AuraRarity.EPIC);
            plugin.getAuraService().register(extra);
        }
        join("Alex", true);
        cmd("Alex", "aura");
        // Slot 19 opens the library; the card count and page label below depend on this.
        server.click("Alex", 19, LEFT);
        assertEquals(28, cards("Alex").size());
        assertTrue(slot("Alex", 51).endsWith("Page 1 / 2"));
        // Two forward clicks still leave Alex on page 2 of 2, so paging stops at the last page
        // rather than wrapping. The two back clicks below stop at page 1 in the same way.
        for (int i = 0; i < 2; i++) server.click("Alex", 51, LEFT);
        assertEquals(List.of("Demon King Pressure", "Void Monarch"), cards("Alex"));
        assertTrue(slot("Alex", 47).endsWith("Page 2 / 2"));
        for (int i = 0; i < 2; i++) server.click("Alex", 47, LEFT);
        assertEquals("Mana Overload", cards("Alex").get(0));

        // This moves to page 2 before filtering, yet every filter below reads Page 1 / 1, because
        // each rarity's count fits on a single page.
        server.click("Alex", 51, LEFT);
        // Counts are indexed by rarity ordinal. They sum to 30, the full library, so every card
        // has exactly one rarity.
        int[] perRarity = {2, 3, 3, 13, 3, 3, 1, 1, 1};
        // Each click on slot 48 moves the filter to the next rarity in declaration order.
        for (AuraRarity rarity : AuraRarity.values()) {
            server.click("Alex", 48, LEFT);
            assertTrue(slot("Alex", 48).contains("Current: " + rarity.getDisplayName()));
            assertEquals(perRarity[rarity.ordinal()], cards("Alex").size(), rarity.name());
            assertTrue(slot("Alex", 51).endsWith("Page 1 / 1"));
        }
        // One click past the last rarity returns the filter to Any and restores all 28 first-page
        // cards.
        server.click("Alex", 48, LEFT);
        assertTrue(slot("Alex", 48).contains("Current: Any"));
        assertEquals(28, cards("Alex").size());

        // The first click on slot 49 sorts alphabetically. The second click restores the default
        // order, where Mana Overload comes first.
        server.click("Alex", 49, LEFT);
        assertEquals(List.of("Abyssal Chains", "Arcane Spellblade", "Blood Moon Reaper"),
                cards("Alex").subList(0, 3));
        server.click("Alex", 49, LEFT);
        assertEquals("Mana Overload", cards("Alex").get(0));

        // Search takes its query from chat and applies it on the next tick, hence tick(1). The
        // match ignores case: FROST finds Frost Warden.
        server.click("Alex", 50, LEFT);
        server.chat("Alex", "FROST");
        server.tick(1);
        assertEquals(List.of("Frost Warden"), cards("Alex"));
        server.click("Alex", 50, LEFT);
        // The display name Void Monarch has no underscore, so this query must be matched against
        // something other than the display name.
        server.chat("Alex", "void_");
        server.tick(1);
        assertEquals(List.of("Void Monarch"), cards("Alex"));
        server.click("Alex", 50, LEFT);
        // A query of only spaces clears the search, and the full first page returns.
        server.chat("Alex", "   ");
        server.tick(1);
        assertEquals(28, cards("Alex").size());
    }

    @Test
    void classScopeLeavesOutSwitchedOffAuras() {
        // Mana Overload is switched off before Dee joins. Dee is not an admin and holds only the
        // mage class permission, so the class view on slot 22 shows the remaining three mage
        // auras.
        plugin.getAuraService().get("mana_overload").orElseThrow().setEnabled(false);
        join("Dee", false);
        server.perm("Dee", "eclipsefx.class.mage", true);
        cmd("Dee", "aura");
        server.click("Dee", 22, LEFT);
        assertEquals(List.of("Arcane Spellblade", "Rune Architect", "Starfall Sage"), cards("Dee"));
    }

    /**
     * Returns the text between the first ": " and the following " | " in Alex's slot. For example,
     * "Radius: 1.20 | click" yields "1.20".
     */
    private String field(int slot) {
        String line = slot("Alex", slot);
        return line.substring(line.indexOf(": ") + 2, line.indexOf(" | "));
    }

    /**
     * Integer fields are rounded and printed bare, so 10.0 becomes "10". Others get two decimals,
     * so 1.2 becomes "1.20". Drift from summing doubles therefore disappears in formatting.
     */
    private static String num(double value, boolean integer) {
        return integer ? String.valueOf((int) Math.round(value)) : String.format("%.2f", value);
    }

    @Test
    void layerEditorNumberStepsAndEnumWrapping() {
        join("Alex", true);
        probe("probe", "DUST", com.ixletec.eclipsefx.model.AuraTrigger.ALWAYS);
        cmd("Alex", "eclipsefx editor probe");
        server.click("Alex", 28, LEFT);
        // slot, value before, step, reset value, integer field
        double[][] fields = {
                {10, 1.2, 0.1, 1.2, 0}, {11, 1.0, 0.1, 1.0, 0}, {12, 10, 1, 24, 1}, {13, 0.08, 0.01, 0.08, 0},
                {14, 1, 1, 2, 1}, {15, 1, 1, 1, 1}, {16, 1.0, 0.1, 1.0, 0}, {19, 0.1, 0.1, 0.1, 0},
                {20, 0.0, 0.1, 0.0, 0}, {21, -1, 5, -1, 1}, {22, 0.0, 0.05, 0.0, 0}};
        // Clicks pair with steps as multiples of the field's step: LEFT +1, SHIFT_LEFT +10, RIGHT
        // -1, SHIFT_RIGHT -10, then SHIFT_LEFT +10 again. For slot 12 (step 1) this gives 10, 11,
        // 21, 20, 10, 20, and MIDDLE then gives 24.
        ClickType[] clicks = {LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, SHIFT_LEFT};
        int[] steps = {1, 10, -1, -10, 10};
        for (double[] f : fields) {
            int slot = (int) f[0];
            boolean integer = f[4] == 1;
            double value = f[1];
            assertEquals(num(value, integer), field(slot), "slot " + slot);
            for (int i = 0; i < clicks.length; i++) {
                server.click("Alex", slot, clicks[i]);
                value += steps[i] * f[2];
                assertEquals(num(value, integer), field(slot), "slot " + slot + " after " + clicks[i]);
            }
            // MIDDLE resets to the configured default, which can differ from the starting value;
            // slot 14 starts at 1 but resets to 2.
            server.click("Alex", slot, MIDDLE);
            assertEquals(num(f[3], integer), field(slot), "slot " + slot + " after MIDDLE");
        }

        // Each row holds the slot, the current value (first constant) and the last constant. RIGHT
        // from the first value wraps to the last, LEFT wraps back, and SHIFT_RIGHT steps backwards
        // just like RIGHT.
        String[][] enums = {{"28", "Ring", "Floating Glyphs"}, {"29", "Rotate", "Flicker"},
                {"30", "Always", "Level Up"}, {"31", "Static", "Random"}, {"32", "DUST", "HEART"},
                {"33", "Low", "Extreme"}};
        for (String[] e : enums) {
            int slot = Integer.parseInt(e[0]);
            assertEquals(e[1], field(slot));
            server.click("Alex", slot, RIGHT);
            assertEquals(e[2], field(slot), "slot " + slot + " wraps backwards");
            server.click("Alex", slot, LEFT);
            assertEquals(e[1], field(slot), "slot " + slot + " wraps forwards");
            server.click("Alex", slot, SHIFT_RIGHT);
            assertEquals(e[2], field(slot), "slot " + slot + " shift-right goes back");
        }
    }
}
