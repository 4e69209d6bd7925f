// Stand-in for the Paper server API: options of a YamlConfiguration (copy defaults, header).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private final YamlConfiguration configuration;
    private boolean copyDefaults;
    private String header;

    protected YamlConfigurationOptions(YamlConfiguration configuration) {
        this.configuration = configuration;
    }

    public YamlConfiguration configuration() {
        return configuration;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    // When on, defaults are listed by getKeys and written on save.
    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public String header() {
        return header;
    }

    // Text written as '# ' comment lines at the top on save (null for none).
    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }
}
