// Stand-in for the Paper server API: a configuration section held in memory (LinkedHashMap, insertion order).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    /**
     * Fixed to '.', while Bukkit takes the separator from the root's options().pathSeparator().
     */
    private static final char SEPARATOR = '.';

    // Values of this section: scalars, lists, and child MemorySections for nested maps.
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    // Full path from the root ("" for the root itself).
    private final String fullPath;
    // Defaults added with addDefault; only the root holds them, under full paths.
    private MemorySection defaults;

    // A root section.
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + SEPARATOR + name;
    }

    // ---- path helpers ----

    // The section that holds the last key of path; sections on the way are made when create is set.
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) >= 0) {
            String key = path.substring(start, dot);
            Object child = section.map.get(key);
            if (child instanceof MemorySection childSection) {
                section = childSection;
            } else if (create) {
                MemorySection made = new MemorySection(section, key);
                section.map.put(key, made);
                section = made;
            } else {
                return null;
            }
            start = dot + 1;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf(SEPARATOR) + 1);
    }

    // This section's own value at path, ignoring defaults.
    private Object raw(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        if (path.isEmpty()) {
            return this;
        }
        MemorySection h = holder(path, false);
        return h == null ? null : h.map.get(lastKey(path));
    }

    private Object defaultValue(String path) {
        MemorySection d = root.defaults;
        if (d == null) {
            return null;
        }
        return d.raw(fullPath.isEmpty() ? path : fullPath + SEPARATOR + path);
    }

    // Whether getKeys also lists the defaults (FileConfiguration: when copyDefaults is on).
    protected boolean defaultsInKeys() {
        return false;
    }

    // The root's defaults, or null when none were added.
    protected MemorySection getDefaultSection() {
        return root.defaults;
    }

    protected void clearValues() {
        map.clear();
    }

    // This section as nested LinkedHashMaps, lists and scalars (what YAML writes).
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    private static Object plain(Object value) {
        if (value instanceof MemorySection section) {
            return section.toPlainMap();
        }
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                out.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>(list.size());
            for (Object o : list) {
                out.add(plain(o));
            }
            return out;
        }
        return value;
    }

    private static boolean isScalar(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character;
    }

    // ---- ConfigurationSection ----

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(this, "", deep, keys);
        if (root.defaultsInKeys() && root.defaults != null) {
            Object d = root.defaults.raw(fullPath);
            if (d instanceof MemorySection ds) {
                collectKeys(ds, "", deep, keys);
            }
        }
        return keys;
    }

    private static void collectKeys(MemorySection section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> e : section.map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                collectKeys(child, prefix + e.getKey() + SEPARATOR, true, keys);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        // Defaults never count here, while in Bukkit isSet falls back to contains, defaults
        // included, when the root's copyDefaults option is on.
        return raw(path) != null;
    }

    @Override
    public Object get(String path) {
        Object value = raw(path);
        return value != null ? value : defaultValue(path);
    }

    @Override
    public Object get(String path, Object def) {
        Object value = raw(path);
        return value != null ? value : def;
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path must not be empty");
        }
        MemorySection h = holder(path, value != null);
        if (h == null) {
            return;
        }
        String key = lastKey(path);
        if (value == null) {
            h.map.remove(key);
        } else if (value instanceof MemorySection section) {
            if (h.map.get(key) != section) {
                // A section from elsewhere is copied in as a new section.
                h.setMap(key, section.toPlainMap());
            }
        } else if (value instanceof Map<?, ?> m) {
            h.setMap(key, m);
        } else {
            h.map.put(key, value);
        }
    }

    // Stores a map as a new child section (keys pass through set, so dotted keys nest).
    private void setMap(String key, Map<?, ?> m) {
        MemorySection child = new MemorySection(this, key);
        map.put(key, child);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String k = String.valueOf(e.getKey());
            if (!k.isEmpty() && e.getValue() != null) {
                child.set(k, e.getValue());
            }
        }
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        // Only strings, numbers, booleans and characters give text, while Bukkit returns
        // toString() of any non-null value, lists and sections included.
        return isScalar(value) ? String.valueOf(value) : null;
    }

    @Override
    public String getString(String path, String def) {
        Object value = raw(path);
        // The same scalar-only rule applies here, so a list or section gives def, where Bukkit
        // would return its toString().
        return isScalar(value) ? String.valueOf(value) : def;
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    @Override
    public int getInt(String path, int def) {
        return raw(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0.0;
    }

    @Override
    public double getDouble(String path, double def) {
        return raw(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0L;
    }

    @Override
    public long getLong(String path, long def) {
        return raw(path) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return raw(path) instanceof Boolean b ? b : def;
    }

    // Scalars of the list as strings; an empty list when the path holds no list.
    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (isScalar(o)) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return raw(path) instanceof List<?> list ? list : def;
    }

    // The maps of a list (sections inside a list come back as maps); empty when there is no list.
    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof MemorySection section) {
                    out.add(section.toPlainMap());
                } else if (o instanceof Map<?, ?> m) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    // Makes an empty section at path, replacing what was there.
    @Override
    public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path must not be empty");
        }
        MemorySection h = holder(path, true);
        String key = lastKey(path);
        MemorySection section = new MemorySection(h, key);
        h.map.put(key, section);
        return section;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(fullPath.isEmpty() ? path : fullPath + SEPARATOR + path, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
