package com.ixletec.eclipsefx.config;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.util.MiniMessageUtil;

import java.io.File;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Sends the MiniMessage texts of messages.yml. Keys sit at the root of the file; {@code prefix}
 * is put in front of every message except plain lines.
 */
public class MessageManager {

    private final EclipseFXPlugin plugin;
    private FileConfiguration messages;

    public MessageManager(EclipseFXPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            // Copies the bundled messages.yml on first run. With false, an existing file is never
            // overwritten.
            plugin.saveResource("messages.yml", false);
        }
        // Replaced as a whole, so keys removed from the file disappear on reload.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The prefix as MiniMessage text, or an empty string when the file has none. */
    public String prefix() {
        return messages.getString("prefix", "");
    }

    /**
     * Sends the message under {@code key} after the prefix. The resolvers fill the message's
     * placeholder tags, such as {@code <aura>}.
     */
    public void send(CommandSender sender, String key, TagResolver... resolvers) {
        String text = messages.getString(key);
        if (text == null) {
            // A missing key is shown rather than dropped, so the gap in messages.yml is noticed.
            sender.sendMessage(MiniMessageUtil.parse(prefix() + "<red>Missing message: <key>",
                    MiniMessageUtil.placeholder("key", key)));
            return;
        }
        // The prefix is joined before parsing, so the resolvers apply to it as well.
        sender.sendMessage(MiniMessageUtil.parse(prefix() + text, resolvers));
    }

    /** Sends a MiniMessage line that is not in messages.yml, after the prefix. */
    public void sendRaw(CommandSender sender, String miniMessage) {
        sender.sendMessage(MiniMessageUtil.parse(prefix() + miniMessage));
    }

    /** Sends a MiniMessage line without the prefix. */
    public void sendPlain(CommandSender sender, String miniMessage) {
        sender.sendMessage(MiniMessageUtil.parse(miniMessage));
    }
}
