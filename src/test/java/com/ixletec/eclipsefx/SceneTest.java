package com.ixletec.eclipsefx;

import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraTrigger;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.configuration.file.YamlConfiguration;

/** Shared scene helpers: probe auras, settings files, particle kinds and menu slots. */
abstract class SceneTest extends ServerTest {

    /**
     * Saves an aura whose ring layers each draw 10 points every tick; specs are pairs of particle
     * name and trigger.
     */
    protected Aura probe(String id, Object... specs) {
        Aura aura = new Aura(id, id);
        for (int i = 0; i < specs.length; i += 2) {
            AuraLayer layer = new AuraLayer("l" + i, "L" + i);
            layer.setParticle((String) specs[i]);
            layer.setTrigger((AuraTrigger) specs[i + 1]);
            layer.setDensity(10);
            layer.setTickInterval(1);
            aura.getLayers().add(layer);
        }
        plugin.getAuraService().register(aura);
        plugin.getAuraService().save(aura);
        return aura;
    }

    /** Writes keys into a file of the plugin's data folder (config.yml, performance.yml, ...). */
    protected void edit(String file, Object... keyValues) {
        File f = dir.resolve("plugins/EclipseFX/" + file).toFile();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        for (int i = 0; i < keyValues.length; i += 2) yml.set((String) keyValues[i], keyValues[i + 1]);
        try {
            yml.save(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Edits the files, then runs /eclipsefx reload from the console. */
    protected void reloadWith(String file, Object... keyValues) {
        edit(file, keyValues);
        cmd("console", "eclipsefx reload");
    }

    /** Particle kinds the player was sent since the last call. */
    protected Set<String> kinds(String name) {
        return new TreeSet<>(server.particles().getOrDefault(name, Map.of()).keySet());
    }

    /** Particles each player was sent since the last call, summed over all kinds. */
    protected Map<String, Integer> drawn() {
        Map<String, Integer> out = new java.util.HashMap<>();
        server.particles().forEach((name, counts) ->
                out.put(name, counts.values().stream().mapToInt(Integer::intValue).sum()));
        return out;
    }

    /** The first slot of the open inventory whose line contains the text, or -1. */
    protected int slotOf(String name, String text) {
        for (String line : inv(name).subList(1, inv(name).size())) {
            if (line.contains(text)) return Integer.parseInt(line.trim().split(" ")[0]);
        }
        return -1;
    }

    /** The names on the aura cards of the open library page, in slot order. */
    protected List<String> cards(String name) {
        List<String> out = new ArrayList<>();
        for (String line : inv(name)) {
            if (line.contains("Middle Click")) out.add(line.trim().split(" ", 3)[2].split(" \\| ")[0]);
        }
        return out;
    }

    protected String title(String name) {
        List<String> lines = inv(name);
        return lines.isEmpty() ? null : lines.get(0);
    }
}
