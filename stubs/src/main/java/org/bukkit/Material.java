// Stand-in for the Paper server API: item and block types (only the ones EclipseFX and its files name).
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    AMETHYST_SHARD,
    ANVIL,
    ARROW,
    BARRIER,
    BEACON,
    BLACK_STAINED_GLASS_PANE,
    BLAZE_POWDER,
    BLAZE_ROD,
    BLUE_ICE,
    BLUE_STAINED_GLASS_PANE,
    BOOK,
    BOW,
    BROWN_STAINED_GLASS_PANE,
    CHAIN,
    CHEST,
    CLOCK,
    COMMAND_BLOCK,
    COMPARATOR,
    COMPASS,
    CRYING_OBSIDIAN,
    CYAN_STAINED_GLASS_PANE,
    DIAMOND,
    DIAMOND_SWORD,
    DRAGON_BREATH,
    DRAGON_EGG,
    DRAGON_HEAD,
    ECHO_SHARD,
    ELYTRA,
    EMERALD,
    EMERALD_BLOCK,
    ENCHANTED_BOOK,
    ENDER_EYE,
    ENDER_PEARL,
    END_CRYSTAL,
    EXPERIENCE_BOTTLE,
    FEATHER,
    FIREWORK_ROCKET,
    FIREWORK_STAR,
    FIRE_CHARGE,
    GHAST_TEAR,
    GLASS_PANE,
    GLOWSTONE_DUST,
    GOLDEN_APPLE,
    GOLDEN_SWORD,
    GOLD_INGOT,
    GRASS_BLOCK,
    GRAY_DYE,
    GRAY_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE,
    GUNPOWDER,
    HEART_OF_THE_SEA,
    HOPPER,
    IRON_INGOT,
    IRON_SWORD,
    ITEM_FRAME,
    LEATHER_CHESTPLATE,
    LEVER,
    LIGHTNING_ROD,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE,
    LIME_DYE,
    LIME_STAINED_GLASS_PANE,
    LIME_WOOL,
    MAGENTA_DYE,
    MAGENTA_STAINED_GLASS_PANE,
    MAGMA_CREAM,
    MAP,
    NAME_TAG,
    NAUTILUS_SHELL,
    NETHERITE_SWORD,
    NETHER_STAR,
    OAK_SIGN,
    OBSIDIAN,
    ORANGE_STAINED_GLASS_PANE,
    PAINTING,
    PAPER,
    PHANTOM_MEMBRANE,
    PINK_STAINED_GLASS_PANE,
    PISTON,
    PLAYER_HEAD,
    PRISMARINE_SHARD,
    PURPLE_STAINED_GLASS_PANE,
    RABBIT_FOOT,
    RECOVERY_COMPASS,
    REDSTONE,
    RED_DYE,
    RED_STAINED_GLASS_PANE,
    RED_WOOL,
    REPEATER,
    SCULK_CATALYST,
    SHIELD,
    SKELETON_SKULL,
    SLIME_BALL,
    SNOWBALL,
    SOUL_LANTERN,
    SPECTRAL_ARROW,
    SPYGLASS,
    STONE,
    SUGAR,
    SUGAR_CANE,
    SUNFLOWER,
    TIPPED_ARROW,
    TOTEM_OF_UNDYING,
    TRIDENT,
    WHITE_STAINED_GLASS_PANE,
    WITHER_ROSE,
    WITHER_SKELETON_SKULL,
    WRITABLE_BOOK,
    YELLOW_DYE,
    YELLOW_STAINED_GLASS_PANE;

    // Looks a material up by name, ignoring case and a "minecraft:" prefix; null when unknown.
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        // Only single spaces become underscores. Bukkit's matchMaterial turns any run of
        // whitespace into one underscore and also drops other non-word characters.
        key = key.replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }
}
