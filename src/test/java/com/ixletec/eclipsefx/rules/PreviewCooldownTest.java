/*
 * Tests the preview settings through /aura preview, counting chat lines by prefix. One test sets a
 * one-second preview with no extra cooldown and waits in real time for the preview to end. The
 * other turns allow-locked off and shows that a refused preview neither runs nor starts a
 * cooldown, while an op may still preview.
 */
package com.ixletec.eclipsefx.rules;

import com.ixletec.eclipsefx.ServerTest;
import com.ixletec.standin.StandinPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The preview.* settings: duration, cooldown after the preview ends, and allow-locked. */
class PreviewCooldownTest extends ServerTest {

    private void config(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        plugin.getConfigManager().reload();
    }

    /**
     * Counts messages by prefix, so lines whose remaining seconds vary still match.
     */
    private long count(StandinPlayer player, String text) {
        return player.messages().stream().filter(m -> m.startsWith(text)).count();
    }

    @Test
    void aNewPreviewIsAllowedOnceThePreviewAndItsCooldownHaveEnded() throws Exception {
        config("preview.duration-seconds", 1);
        // With zero extra cooldown, the one-second preview itself is all that blocks a new one.
        config("preview.cooldown-seconds", 0);
        StandinPlayer bob = join("bob", false);

        cmd("bob", "aura preview void_monarch");
        // The second request comes while the first preview runs, so it gets exactly one cooldown
        // message.
        cmd("bob", "aura preview void_monarch");
        assertEquals(1, count(bob, "[EclipseFX] Previewing void_monarch for 1s."));
        assertEquals(1, count(bob, "[EclipseFX] Preview is on cooldown for "));

        // Wall-clock time: the preview lasts one real second.
        long deadline = System.currentTimeMillis() + 3000;
        // Polls every 25 ms until the cooldown clears, for at most 3 s; if the deadline passes,
        // the assertions below fail instead of the test hanging.
        while (plugin.getPreviewService().isOnCooldown(bob.getUniqueId()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(25);
        }
        assertEquals("No", server.papi("bob", "%eclipsefx_previewing%"));
        cmd("bob", "aura preview frost_warden");
        assertEquals(1, count(bob, "[EclipseFX] Previewing frost_warden for 1s."));
        // The cooldown message count is still 1, so the new preview was not refused.
        assertEquals(1, count(bob, "[EclipseFX] Preview is on cooldown for "));
    }

    @Test
    void lockedAurasArePreviewedOnlyWhenAllowed() {
        config("preview.allow-locked", false);
        StandinPlayer alice = join("alice", true);
        StandinPlayer bob = join("bob", false);
        cmd("bob", "aura preview void_monarch");
        assertEquals(1, count(bob, "[EclipseFX] void_monarch is locked."));
        assertEquals("No", server.papi("bob", "%eclipsefx_previewing%"));
        cmd("alice", "aura preview void_monarch");
        // The duration is not set in this test, and the message reports 8s.
        assertEquals(1, count(alice, "[EclipseFX] Previewing void_monarch for 8s."));
        // A refused locked preview starts no cooldown.
        assertFalse(plugin.getPreviewService().isOnCooldown(bob.getUniqueId()));
    }
}
