/*
 * Tests share codes with an ImportExportService built directly, without a server. Codes are built
 * by hand with the gzip() and code() helpers, so the test controls each layer of the format:
 * prefix, Base64, GZIP and YAML. It covers a round trip of the full test aura, importCode
 * returning empty for each kind of broken input, and a limit on decompressed size that is
 * inclusive at exactly 1 MiB.
 */
package com.ixletec.eclipsefx.rules;

import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.service.ImportExportService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Share codes: EFX1: + Base64(GZIP(YAML)); round trip, garbage refused, 1 MiB decompressed cap. */
class ShareCodeTest {

    private final ImportExportService service = new ImportExportService();

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the GZIP trailer; reading the buffer before the close would
        // give an incomplete stream.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String code(byte[] body) {
        return "EFX1:" + Base64.getEncoder().encodeToString(body);
    }

    /** YAML of exactly {@code bytes} bytes: an id, then a line of blanks (quick to parse) that fills the rest. */
    private static String yamlOfSize(int bytes) {
        String head = "id: big\n";
        char[] fill = new char[bytes - head.length()];
        Arrays.fill(fill, ' ');
        return head + new String(fill);
    }

    @Test
    void exportThenImportGivesTheSameAura() {
        Aura original = AuraSerializerTest.fullAura();
        String code = service.export(original);
        assertTrue(code.startsWith("EFX1:"), code);

        Aura back = service.importCode(code).orElseThrow();
        assertEquals("storm_test", back.getId());
        assertEquals("Storm Test", back.getDisplayName());
        assertEquals(original.getRarity(), back.getRarity());
        assertEquals(original.getAwakening().getSoundSequence(), back.getAwakening().getSoundSequence());
        assertEquals(2, back.getLayers().size());
        AuraLayer layer = back.getLayers().get(0);
        assertEquals(original.getLayers().get(0).getShape(), layer.getShape());
        assertEquals(0x010203, layer.getPrimaryColor().asRGB());
        // The body alone, without the prefix, is accepted too.
        assertEquals("storm_test", service.importCode(code.substring(5)).orElseThrow().getId());
    }

    @Test
    void garbageIsRefused() throws Exception {
        assertTrue(service.importCode(null).isEmpty());
        assertTrue(service.importCode("EFX1:***not base64***").isEmpty(), "not Base64");
        assertTrue(service.importCode(code("id: plain\n".getBytes(StandardCharsets.UTF_8))).isEmpty(), "not GZIP");
        byte[] whole = gzip("id: cut\ndisplay-name: Cut Short\n");
        // Dropping the last 6 bytes cuts into the 8-byte GZIP trailer (CRC-32 and length), so the
        // stream is incomplete.
        assertTrue(service.importCode(code(Arrays.copyOf(whole, whole.length - 6))).isEmpty(), "truncated GZIP");
        assertTrue(service.importCode(code(gzip("id: [unclosed\n  - : :"))).isEmpty(), "bad YAML");
        // The YAML is valid but its top level is a list, and it is refused like a parse error.
        assertTrue(service.importCode(code(gzip("- a list\n- not a map\n"))).isEmpty(), "YAML that is no map");
    }

    @Test
    void decompressedSizeIsCappedAtOneMebibyte() throws Exception {
        int cap = 1024 * 1024;
        Aura atCap = service.importCode(code(gzip(yamlOfSize(cap)))).orElseThrow();
        assertEquals("big", atCap.getId());
        // One byte over the cap is refused, so the limit lets exactly 1048576 decompressed bytes
        // through.
        assertTrue(service.importCode(code(gzip(yamlOfSize(cap + 1)))).isEmpty());
    }
}
