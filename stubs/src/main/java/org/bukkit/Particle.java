// Stand-in for the Paper server API: particle types and the data some of them take.
package org.bukkit;

public enum Particle {
    DUST,
    DUST_COLOR_TRANSITION,
    FLAME,
    SOUL_FIRE_FLAME,
    SOUL,
    END_ROD,
    ELECTRIC_SPARK,
    SNOWFLAKE,
    SPLASH,
    CRIT,
    ENCHANT,
    PORTAL,
    WITCH,
    HAPPY_VILLAGER,
    GLOW,
    WAX_ON,
    DRAGON_BREATH,
    SMOKE,
    FIREWORK,
    HEART,
    REVERSE_PORTAL,
    CLOUD,
    TOTEM_OF_UNDYING,
    NAUTILUS,
    BUBBLE_POP,
    CHERRY_LEAVES,
    SCULK_SOUL,
    ENCHANTED_HIT;

    // Data for DUST: a colour and a size.
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) {
                throw new IllegalArgumentException("color must not be null");
            }
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }

    // Data for DUST_COLOR_TRANSITION: a start colour, an end colour and a size.
    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            if (toColor == null) {
                throw new IllegalArgumentException("toColor must not be null");
            }
            this.toColor = toColor;
        }

        public Color getToColor() {
            return toColor;
        }
    }
}
