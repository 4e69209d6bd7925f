// Stand-in for the Paper server API: kinds of potion effect (only the one the plugin checks).
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
