// Stand-in for the Paper server API: a section of a configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {

    // Keys of this section; with deep, also every nested path ("a", "a.b", ...).
    Set<String> getKeys(boolean deep);

    // True when the path holds a value or a default.
    boolean contains(String path);

    // True when the path holds a value of its own (defaults do not count).
    boolean isSet(String path);

    Object get(String path);

    Object get(String path, Object def);

    // A null value removes the path; a Map becomes a section.
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    double getDouble(String path);

    double getDouble(String path, double def);

    long getLong(String path);

    long getLong(String path, long def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    void addDefault(String path, Object value);
}
