// Stand-in for the Paper server API: a configuration that is read from and written to text files.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration() {
        super();
    }

    public abstract YamlConfigurationOptions options();

    public abstract String saveToString();

    // Replaces the values with those read from contents; on an error nothing changes.
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    // Writes saveToString() to the file as UTF-8, making its parent folders first.
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    @Override
    protected boolean defaultsInKeys() {
        return options().copyDefaults();
    }
}
