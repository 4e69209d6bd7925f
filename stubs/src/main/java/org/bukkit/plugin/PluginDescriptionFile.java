// Stand-in for the Paper server API: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String apiVersion;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, PermissionDefault> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + e.getMessage());
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is empty");
        // Bukkit also checks which characters the name may hold; any text passes here.
        name = required(map, "name");
        main = required(map, "main");
        // Bukkit rejects a plugin.yml with no version; here a missing version becomes empty.
        version = String.valueOf(map.get("version") == null ? "" : map.get("version"));
        apiVersion = map.get("api-version") == null ? null : String.valueOf(map.get("api-version"));
        depend = strings(map.get("depend"));
        softDepend = strings(map.get("softdepend"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> e : cmds.entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> m) m.forEach((k, v) -> props.put(String.valueOf(k), v));
                commands.put(String.valueOf(e.getKey()), props);
            }
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            for (Map.Entry<?, ?> e : perms.entrySet()) {
                // Bukkit takes this fallback from the file's default-permission key and rejects an
                // unknown default; here an unknown value also falls back to OP.
                PermissionDefault def = PermissionDefault.OP;
                if (e.getValue() instanceof Map<?, ?> m && m.get("default") != null) {
                    PermissionDefault parsed = PermissionDefault.getByName(String.valueOf(m.get("default")));
                    if (parsed != null) def = parsed;
                }
                permissions.put(String.valueOf(e.getKey()), def);
            }
        }
    }

    // For plugins the server builds itself (the PlaceholderAPI stand-in).
    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.apiVersion = null;
        this.depend = List.of();
        this.softDepend = List.of();
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object v = map.get(key);
        if (v == null) throw new InvalidDescriptionException("plugin.yml has no " + key);
        return String.valueOf(v);
    }

    private static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        // A single value becomes a one-entry list, where Bukkit requires a list.
        if (value instanceof List<?> list) list.forEach(v -> out.add(String.valueOf(v)));
        else if (value != null) out.add(String.valueOf(value));
        return Collections.unmodifiableList(out);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    // Command name -> its properties (description, usage, permission, permission-message, aliases).
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    // Declared permission node -> its default.
    public Map<String, PermissionDefault> getPermissionDefaults() {
        return Collections.unmodifiableMap(permissions);
    }
}
