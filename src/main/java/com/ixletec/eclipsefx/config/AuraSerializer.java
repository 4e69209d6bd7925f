/*
 * Converts between Aura objects and YAML, for files and for strings. fromSection reads the
 * top-level fields, an optional awakening section and an ordered list of layers; toYaml writes the
 * same keys back. Missing values get fixed defaults, and enum, material and colour lookups are
 * each given a fallback. load, fromYamlString, save and toYamlString only wrap these two with file
 * or string I/O and a choice of id. Optional strings are written as "" and read back as null, so a
 * null field survives a round trip.
 */
package com.ixletec.eclipsefx.config;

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
import com.ixletec.eclipsefx.util.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Tolerant YAML to Aura model conversion. Invalid fields are replaced with defaults on load.
 */
public final class AuraSerializer {

    /**
     * Not instantiable; every member is static.
     */
    private AuraSerializer() {
    }

    /**
     * The id is passed in rather than read here, so each caller decides it: the "id" key or the
     * file name on load, or "imported" for strings.
     */
    public static Aura fromSection(String id, ConfigurationSection sec) {
        Aura aura = new Aura(id, sec.getString("display-name", id));
        aura.setDescription(sec.getString("description", ""));
        aura.setCategory(AuraCategory.fromString(sec.getString("category"), AuraCategory.BASIC));
        aura.setRarity(AuraRarity.fromString(sec.getString("rarity"), AuraRarity.COMMON));
        aura.setIcon(material(sec.getString("icon"), Material.NETHER_STAR));
        aura.setAuthor(sec.getString("author", "ExampleAuthor"));
        String reqClass = sec.getString("required-class", "");
        // A missing or empty value becomes null, mirroring toYaml, which writes null as "".
        aura.setRequiredClass(reqClass == null || reqClass.isEmpty() ? null : reqClass);
        String perm = sec.getString("permission", "");
        aura.setPermission(perm == null || perm.isEmpty() ? null : perm);
        aura.setEnabled(sec.getBoolean("enabled", true));

        // Without an awakening section, the Aura's own awakening settings are left exactly as
        // constructed.
        ConfigurationSection awk = sec.getConfigurationSection("awakening");
        if (awk != null) {
            readAwakening(aura.getAwakening(), awk);
        }

        // List entries may be ConfigurationSections or plain Maps, the form YAML lists of mappings
        // usually take. Both go through readLayer in file order, and any other element type is
        // skipped without error.
        List<?> layerList = sec.getList("layers");
        if (layerList != null) {
            for (Object obj : layerList) {
                if (obj instanceof ConfigurationSection cs) {
                    aura.getLayers().add(readLayer(cs));
                } else if (obj instanceof Map<?, ?> map) {
                    aura.getLayers().add(readLayer(mapToSection(map)));
                }
            }
        }
        return aura;
    }

    /**
     * An "id" key in the file wins over the file name; "flame_ring.yml" without one loads as
     * "flame_ring".
     */
    public static Aura load(File file) {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        String id = cfg.getString("id", stripExtension(file.getName()));
        return fromSection(id, cfg);
    }

    public static void save(Aura aura, File file) throws IOException {
        toYaml(aura).save(file);
    }

    public static String toYamlString(Aura aura) {
        return toYaml(aura).saveToString();
    }

    /**
     * Malformed YAML throws InvalidConfigurationException instead of producing defaults; a
     * document with no id key gets "imported".
     */
    public static Aura fromYamlString(String yaml) throws InvalidConfigurationException {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.loadFromString(yaml);
        return fromSection(cfg.getString("id", "imported"), cfg);
    }

    /**
     * Writes every key fromSection reads, using enum names and hex colour strings, so a saved aura
     * can be loaded back field for field.
     */
    private static YamlConfiguration toYaml(Aura aura) {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("id", aura.getId());
        cfg.set("display-name", aura.getDisplayName());
        cfg.set("description", aura.getDescription());
        cfg.set("category", aura.getCategory().name());
        cfg.set("rarity", aura.getRarity().name());
        cfg.set("icon", aura.getIcon().name());
        cfg.set("author", aura.getAuthor());
        cfg.set("required-class", aura.getRequiredClass() == null ? "" : aura.getRequiredClass());
        cfg.set("permission", aura.getPermission() == null ? "" : aura.getPermission());
        cfg.set("enabled", aura.isEnabled());

        AwakeningSettings awk = aura.getAwakening();
        cfg.set("awakening.enabled", awk.isEnabled());
        cfg.set("awakening.title", awk.getTitle());
        cfg.set("awakening.subtitle", awk.getSubtitle());
        cfg.set("awakening.broadcast", awk.isBroadcast());
        cfg.set("awakening.broadcast-message", awk.getBroadcastMessage());
        cfg.set("awakening.duration-ticks", awk.getDurationTicks());
        cfg.set("awakening.buildup-particle", awk.getBuildupParticle());
        cfg.set("awakening.shockwave-color", ColorUtil.toHex(awk.getShockwaveColor()));
        cfg.set("awakening.shockwave-radius", awk.getShockwaveRadius());
        cfg.set("awakening.lightning-visual", awk.isLightningVisual());
        cfg.set("awakening.sounds", awk.getSoundSequence());

        // Layers are written as a list of ordered maps, which fromSection reads back through its
        // Map branch in the same order.
        List<Map<String, Object>> layers = new ArrayList<>();
        for (AuraLayer layer : aura.getLayers()) {
            layers.add(writeLayer(layer));
        }
        cfg.set("layers", layers);
        return cfg;
    }

    private static AuraLayer readLayer(ConfigurationSection cs) {
        // The id defaults to "layer", so several id-less layers share that id. The display name
        // falls back to the id and then to "Layer".
        AuraLayer layer = new AuraLayer(cs.getString("id", "layer"), cs.getString("display-name", cs.getString("id", "Layer")));
        layer.setParticle(cs.getString("particle", "DUST"));
        layer.setShape(AuraShape.fromString(cs.getString("shape"), AuraShape.RING));
        layer.setAnimation(AuraAnimation.fromString(cs.getString("animation"), AuraAnimation.ROTATE));
        layer.setTrigger(AuraTrigger.fromString(cs.getString("trigger"), AuraTrigger.ALWAYS));
        layer.setColorMode(AuraColorMode.fromString(cs.getString("color-mode"), AuraColorMode.STATIC));
        layer.setPrimaryColor(ColorUtil.parse(cs.getString("primary-color"), Color.fromRGB(0xA855F7)));
        layer.setSecondaryColor(ColorUtil.parse(cs.getString("secondary-color"), Color.WHITE));
        layer.setGradient(cs.getBoolean("gradient", false));
        layer.setRadius(cs.getDouble("radius", 1.2));
        layer.setHeight(cs.getDouble("height", 1.0));
        layer.setVerticalOffset(cs.getDouble("vertical-offset", 0.1));
        layer.setHorizontalOffset(cs.getDouble("horizontal-offset", 0.0));
        layer.setSpeed(cs.getDouble("speed", 0.0));
        layer.setRotationSpeed(cs.getDouble("rotation-speed", 0.08));
        layer.setDensity(cs.getInt("density", 24));
        layer.setDuration(cs.getInt("duration", -1));
        layer.setTickInterval(cs.getInt("tick-interval", 2));
        layer.setRenderDistance(cs.getDouble("render-distance", 32.0));
        layer.setParticleAmount(cs.getInt("particle-amount", 1));
        layer.setParticleSize(cs.getDouble("particle-size", 1.0));
        // permission, condition and sound use emptyToNull, so "" in the file means the same as an
        // absent key.
        layer.setPermission(emptyToNull(cs.getString("permission", "")));
        layer.setCondition(emptyToNull(cs.getString("condition", "")));
        layer.setSound(emptyToNull(cs.getString("sound", "")));
        layer.setPerformanceWeight(AuraPerformanceWeight.fromString(cs.getString("performance-weight"), AuraPerformanceWeight.LOW));
        layer.setEnabled(cs.getBoolean("enabled", true));
        return layer;
    }

    private static Map<String, Object> writeLayer(AuraLayer layer) {
        // LinkedHashMap keeps the keys in this order in the written YAML.
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        m.put("id", layer.getId());
        m.put("display-name", layer.getDisplayName());
        m.put("particle", layer.getParticle());
        m.put("shape", layer.getShape().name());
        m.put("animation", layer.getAnimation().name());
        m.put("trigger", layer.getTrigger().name());
        m.put("color-mode", layer.getColorMode().name());
        m.put("primary-color", ColorUtil.toHex(layer.getPrimaryColor()));
        m.put("secondary-color", ColorUtil.toHex(layer.getSecondaryColor()));
        m.put("gradient", layer.isGradient());
        m.put("radius", layer.getRadius());
        m.put("height", layer.getHeight());
        m.put("vertical-offset", layer.getVerticalOffset());
        m.put("horizontal-offset", layer.getHorizontalOffset());
        m.put("speed", layer.getSpeed());
        m.put("rotation-speed", layer.getRotationSpeed());
        m.put("density", layer.getDensity());
        m.put("duration", layer.getDuration());
        m.put("tick-interval", layer.getTickInterval());
        m.put("render-distance", layer.getRenderDistance());
        m.put("particle-amount", layer.getParticleAmount());
        m.put("particle-size", layer.getParticleSize());
        // null is written as "", the form readLayer turns back into null.
        m.put("permission", layer.getPermission() == null ? "" : layer.getPermission());
        m.put("condition", layer.getCondition() == null ? "" : layer.getCondition());
        m.put("sound", layer.getSound() == null ? "" : layer.getSound());
        m.put("performance-weight", layer.getPerformanceWeight().name());
        m.put("enabled", layer.isEnabled());
        return m;
    }

    /**
     * Title, subtitle and broadcast message keep their current values when their keys are absent.
     * Every other field is reset to a fixed default, so a section without "enabled" turns
     * awakening off whatever the object held before.
     */
    private static void readAwakening(AwakeningSettings awk, ConfigurationSection sec) {
        awk.setEnabled(sec.getBoolean("enabled", false));
        awk.setTitle(sec.getString("title", awk.getTitle()));
        awk.setSubtitle(sec.getString("subtitle", awk.getSubtitle()));
        awk.setBroadcast(sec.getBoolean("broadcast", false));
        awk.setBroadcastMessage(sec.getString("broadcast-message", awk.getBroadcastMessage()));
        awk.setDurationTicks(sec.getInt("duration-ticks", 60));
        awk.setBuildupParticle(sec.getString("buildup-particle", "WITCH"));
        awk.setShockwaveColor(ColorUtil.parse(sec.getString("shockwave-color"),
                Color.fromRGB(0xA855F7)));
        awk.setShockwaveRadius(sec.getDouble("shockwave-radius", 4.0));
        awk.setLightningVisual(sec.getBoolean("lightning-visual", false));
        // Cleared before filling so the file's list replaces the old one rather than adding to it;
        // a missing "sounds" key leaves the sequence empty.
        awk.getSoundSequence().clear();
        awk.getSoundSequence().addAll(sec.getStringList("sounds"));
    }

    /**
     * Copies each entry into a fresh YamlConfiguration, with keys turned into strings, so a layer
     * given as a raw Map can use the same typed getters with defaults.
     */
    private static ConfigurationSection mapToSection(Map<?, ?> map) {
        YamlConfiguration tmp = new YamlConfiguration();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            tmp.set(String.valueOf(e.getKey()), e.getValue());
        }
        return tmp;
    }

    /**
     * Uppercased before matchMaterial, so "diamond" resolves to DIAMOND; a null or unknown name
     * gives the fallback.
     */
    private static Material material(String name, Material fallback) {
        if (name == null) {
            return fallback;
        }
        Material m = Material.matchMaterial(name.toUpperCase());
        return m == null ? fallback : m;
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Only the last dot is cut, so "a.b.yml" becomes "a.b", and a name without a dot is returned
     * unchanged.
     */
    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
