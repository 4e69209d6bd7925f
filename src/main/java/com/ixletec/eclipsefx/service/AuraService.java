/*
 * Keeps every aura definition in memory, keyed by lowercased id, and mirrors it to one YAML file
 * per aura in the data folder's auras directory. loadAll first copies any missing bundled presets,
 * then rebuilds the map from every .yml file. Lookups lowercase their argument, so ids are
 * case-insensitive throughout. create and clone both register before saving, delete removes from
 * the map and then the file, and register alone changes memory only.
 */
package com.ixletec.eclipsefx.service;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.config.AuraSerializer;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraCategory;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraRarity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

/**
 * Loads, caches and persists {@link Aura} definitions from {@code auras/*.yml}.
 *
 * <p>Ships 20 preset auras which are copied to the data folder whenever the
 * corresponding file is missing.
 */
public class AuraService {

    /** Preset file names bundled into the plugin JAR under {@code auras/}. */
    public static final String[] PRESET_FILES = {
        "void_monarch", "heavenly_ascension", "demon_king_pressure",
        "frost_warden", "starfall_sage", "blood_moon_reaper",
        "arcane_spellblade", "spirit_fox", "thunder_breathing",
        "dragon_soul", "abyssal_chains", "solar_paladin",
        "phantom_step", "mana_overload", "celestial_wings",
        "shadow_clone_flicker", "rune_architect", "infernal_berserker",
        "oceanic_serpent", "time_fracture"
    };

    private final EclipseFXPlugin plugin;
    /**
     * Keys are always the lowercased aura id, whichever method inserted the entry.
     */
    private final Map<String, Aura> auras = new ConcurrentHashMap<>();
    /**
     * Aura files are named by the aura's id plus ".yml" inside this folder.
     */
    private final File folder;

    public AuraService(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "auras");
    }

    /** Copies bundled presets (if absent) and loads all aura files into memory. */
    public void loadAll() {
        // Failing to create the folder only logs a warning; the null check after listFiles ends
        // the load if the folder still cannot be read.
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("Could not create auras directory.");
        }
        // Presets are copied before the scan so a freshly copied file is loaded in the same pass.
        saveDefaultPresets();
        // Clearing first means a reload drops auras whose files are gone, including ones that were
        // only registered and never saved.
        auras.clear();
        // The extension check ignores case, so "Frost.YML" is loaded too.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) return;
        for (File file : files) {
            try {
                Aura aura = AuraSerializer.load(file);
                if (aura.getId() == null || aura.getId().isEmpty()) {
                    plugin.getLogger().warning("Skipping aura file with no id: " + file.getName());
                    continue;
                }
                // Two files with the same id, even differing only in case, collide here and the
                // one read later replaces the earlier.
                auras.put(aura.getId().toLowerCase(Locale.ROOT), aura);
            } catch (Exception ex) {
                // One broken file is logged and skipped so the rest still load.
                plugin.getLogger().warning("Failed to load aura " + file.getName() + ": " + ex.getMessage());
            }
        }
        plugin.getLogger().info("Loaded " + auras.size() + " auras.");
    }

    /** Copies the 20 bundled preset files into the data folder if missing. */
    private void saveDefaultPresets() {
        for (String preset : PRESET_FILES) {
            File out = new File(folder, preset + ".yml");
            // Existing files are never overwritten, so edited presets survive reloads, while a
            // deleted preset file is restored on the next loadAll.
            if (out.exists()) continue;
            try {
                // Bukkit throws IllegalArgumentException when the named resource is not inside the
                // plugin JAR, which the catch below reports.
                plugin.saveResource("auras/" + preset + ".yml", false);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Missing bundled preset: " + preset);
            }
        }
    }

    public Optional<Aura> get(String id) {
        if (id == null) return Optional.empty();
        // A null id gives an empty result instead of failing on toLowerCase.
        return Optional.ofNullable(auras.get(id.toLowerCase(Locale.ROOT)));
    }

    public boolean exists(String id) {
        return id != null && auras.containsKey(id.toLowerCase(Locale.ROOT));
    }

    public Collection<Aura> all() {
        // Returns the map's live values view, including disabled auras, not a sorted or filtered
        // copy.
        return auras.values();
    }

    /** Returns enabled auras sorted by rarity tier (ordinal) then display name. */
    public List<Aura> sorted() {
        List<Aura> list = new ArrayList<>();
        for (Aura aura : auras.values()) if (aura.isEnabled()) list.add(aura);
        // Rarity order follows the declaration order of the AuraRarity constants; auras of equal
        // rarity are then ordered by display name ignoring case.
        list.sort(Comparator.comparingInt((Aura a) -> a.getRarity().ordinal())
                .thenComparing(a -> a.getDisplayName().toLowerCase(Locale.ROOT)));
        return list;
    }

    public List<Aura> byCategory(AuraCategory category) {
        List<Aura> out = new ArrayList<>();
        // Built on sorted(), so only enabled auras are returned, already in rarity then name
        // order.
        for (Aura aura : sorted()) if (aura.getCategory() == category) out.add(aura);
        return out;
    }

    public List<Aura> byRarity(AuraRarity rarity) {
        List<Aura> out = new ArrayList<>();
        for (Aura aura : sorted()) if (aura.getRarity() == rarity) out.add(aura);
        return out;
    }

    public int size() { return auras.size(); }

    /** Creates and persists a new minimal aura. */
    public Aura create(String id, String displayName) {
        // The id is lowercased here so the map key and the file name agree.
        Aura aura = new Aura(id.toLowerCase(Locale.ROOT), displayName);
        aura.setCategory(AuraCategory.CUSTOM);
        aura.setRarity(AuraRarity.COMMON);
        aura.setIcon(Material.NETHER_STAR);
        // One starter layer so the aura renders something
        AuraLayer starter = new AuraLayer("base", "Base Ring");
        aura.getLayers().add(starter);
        // Registering happens first, so if saving fails the aura still exists in memory until the
        // next reload clears it.
        register(aura);
        save(aura);
        return aura;
    }

    /** Clones an aura under a new id. */
    public Optional<Aura> clone(String sourceId, String newId, String newName) {
        Optional<Aura> src = get(sourceId);
        // Both ids are compared case-insensitively, so cloning onto "Void_Monarch" fails when
        // "void_monarch" exists.
        if (src.isEmpty() || exists(newId)) return Optional.empty();
        Aura clone = src.get().cloneAs(newId.toLowerCase(Locale.ROOT), newName);
        register(clone);
        save(clone);
        return Optional.of(clone);
    }

    /** Deletes an aura from memory and disk. */
    public boolean delete(String id) {
        // The id must not be null. The file name is taken from the stored aura's own id, not from
        // the argument.
        Aura removed = auras.remove(id.toLowerCase(Locale.ROOT));
        if (removed == null) return false;
        File file = new File(folder, removed.getId() + ".yml");
        // True is still returned when the file cannot be deleted, and that file brings the aura
        // back on the next loadAll.
        if (file.exists() && !file.delete()) {
            plugin.getLogger().warning("Could not delete aura file: " + file.getName());
        }
        return true;
    }

    /** Registers an aura object without persisting it. */
    public void register(Aura aura) {
        // Any aura already held under the same lowercased id is replaced.
        auras.put(aura.getId().toLowerCase(Locale.ROOT), aura);
    }

    /** Persists an aura to disk. */
    public void save(Aura aura) {
        File file = new File(folder, aura.getId() + ".yml");
        try {
            AuraSerializer.save(aura, file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save aura " + aura.getId() + ": " + ex.getMessage());
        }
    }

    public File getFolder() {
        return folder;
    }
}
