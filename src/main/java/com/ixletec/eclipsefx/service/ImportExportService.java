package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.config.AuraSerializer;
import com.ixletec.eclipsefx.model.Aura;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.configuration.InvalidConfigurationException;

/**
 * Exports auras to a compact share code and imports them back.
 *
 * <p>Format: {@code EFX1:} prefix + Base64(GZIP(YAML)).
 */
public class ImportExportService {

    private static final String PREFIX = "EFX1:";

    /** Upper bound on the decompressed YAML size accepted from a share code. */
    private static final int MAX_DECOMPRESSED_BYTES = 1024 * 1024;

    /**
     * Encodes an aura into an importable share code.
     *
     * @param aura aura
     * @return share code, or null if encoding failed
     */
    public String export(Aura aura) {
        try {
            String yaml = AuraSerializer.toYamlString(aura);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(baos)) {
                gz.write(yaml.getBytes(StandardCharsets.UTF_8));
            }
            return PREFIX + Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException ex) {
            // Failure yields null here, not an empty string.
            return null;
        }
    }

    /**
     * Decodes a share code into an aura.
     *
     * @param code share code
     * @return decoded aura, or empty if invalid
     */
    public Optional<Aura> importCode(String code) {
        if (code == null) return Optional.empty();
        // The prefix is optional; a bare Base64 body is accepted too.
        String body = code.startsWith(PREFIX) ? code.substring(PREFIX.length()) : code;
        try {
            // Invalid Base64 throws IllegalArgumentException and non-GZIP data an IOException;
            // both end in an empty result below.
            byte[] compressed = Base64.getDecoder().decode(body.trim());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
                byte[] buf = new byte[1024];
                int n;
                long total = 0L;
                while ((n = gz.read(buf)) != -1) {
                    total += n;
                    // Exceeding the cap discards the partial output and returns empty.
                    if (total > MAX_DECOMPRESSED_BYTES) return Optional.empty();
                    out.write(buf, 0, n);
                }
            }
            String yaml = out.toString(StandardCharsets.UTF_8);
            // The decoded aura is neither registered nor saved here; the caller decides what to do
            // with it.
            return Optional.of(AuraSerializer.fromYamlString(yaml));
        } catch (IllegalArgumentException | IOException | InvalidConfigurationException ex) {
            return Optional.empty();
        }
    }
}
