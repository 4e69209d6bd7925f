// Stand-in for the Paper server API: a configuration stored as YAML (through SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());

    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfiguration() {
        super();
    }

    @Override
    public YamlConfigurationOptions options() {
        return options;
    }

    // A fresh SnakeYAML instance: safe loading, block style, indent 2, no line splitting.
    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults()) {
            // Saving stores each missing default as a value of its own, so isSet turns true for it
            // afterwards, while Bukkit only adds defaults to the written text.
            copyDefaultsIn();
        }
        StringBuilder out = new StringBuilder();
        String header = options.header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\r?\n")) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            out.append('\n');
        }
        Map<String, Object> values = toPlainMap();
        if (!values.isEmpty()) {
            out.append(yaml().dump(values));
        }
        return out.toString();
    }

    // Sets every default that has no value of its own.
    private void copyDefaultsIn() {
        MemorySection defaults = getDefaultSection();
        if (defaults == null) {
            return;
        }
        for (String path : defaults.getKeys(true)) {
            Object value = defaults.get(path);
            if (!(value instanceof MemorySection) && !isSet(path)) {
                set(path, value);
            }
        }
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) {
            throw new IllegalArgumentException("contents must not be null");
        }
        Object data;
        try {
            data = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map: " + data.getClass().getSimpleName());
        }
        clearValues();
        if (data instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (!key.isEmpty() && e.getValue() != null) {
                    set(key, e.getValue());
                }
            }
        }
        String header = readHeader(contents);
        if (header != null) {
            options.header(header);
        }
    }

    // The leading '#' lines of the text, without the '# ', or null when there are none.
    private static String readHeader(String contents) {
        StringBuilder header = new StringBuilder();
        boolean any = false;
        for (String line : contents.split("\r?\n")) {
            if (!line.startsWith("#")) {
                break;
            }
            String text = line.substring(1);
            if (text.startsWith(" ")) {
                text = text.substring(1);
            }
            if (any) {
                header.append('\n');
            }
            header.append(text);
            any = true;
        }
        return any ? header.toString() : null;
    }

    // Reads a file; a missing or unreadable file gives an empty configuration (never throws).
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A null file gives an empty configuration here, while Bukkit rejects a null file with
        // IllegalArgumentException.
        if (file == null || !file.isFile()) {
            return config;
        }
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Logged at WARNING here, while Bukkit logs a failed load at SEVERE.
            LOG.log(Level.WARNING, "Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
        return config;
    }
}
