package com.ixletec.eclipsefx.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Shortcuts for MiniMessage text: parsing to a Component and building placeholder tags.
 */
public final class MiniMessageUtil {

    private MiniMessageUtil() {
    }

    /** Parses MiniMessage text, filling in the given placeholder tags. */
    public static Component parse(String text, TagResolver... resolvers) {
        return MiniMessage.miniMessage().deserialize(text, resolvers);
    }

    /**
     * A {@code <key>} tag that inserts {@code value} as plain text, so tags inside it (from a
     * player name or chat input, say) are shown literally rather than parsed.
     */
    public static TagResolver placeholder(String key, String value) {
        return Placeholder.unparsed(key, value);
    }

    /** A {@code <key>} tag that inserts {@code value} parsed as MiniMessage, keeping its colours. */
    public static TagResolver parsed(String key, String value) {
        return Placeholder.parsed(key, value);
    }
}
