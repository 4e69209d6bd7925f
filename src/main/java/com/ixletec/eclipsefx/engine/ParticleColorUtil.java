package com.ixletec.eclipsefx.engine;

import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraRarity;
import com.ixletec.eclipsefx.util.ColorUtil;

import org.bukkit.Color;

/**
 * Resolves the actual particle color for a layer at a given position along
 * the spawn axis, supporting gradient, rainbow, rarity and random color
 * modes and falling back to the primary color otherwise.
 */
public final class ParticleColorUtil {

    private ParticleColorUtil() {
    }

    public static Color colorFor(AuraLayer layer, AuraRarity rarity, double t, long tick) {
        return switch (layer.getColorMode()) {
            case GRADIENT -> ColorUtil.lerp(layer.getPrimaryColor(), layer.getSecondaryColor(), t);
            // The hue advances 0.012 per tick, a full cycle in about 83 ticks, and t shifts it
            // along the shape.
            case RAINBOW -> ColorUtil.fromHue((tick * 0.012 + t) % 1.0);
            case RARITY -> rarityColor(rarity);
            // A new color is picked on each call, so it varies per particle.
            case RANDOM -> ColorUtil.randomBetween(layer.getPrimaryColor(), layer.getSecondaryColor());
            default -> layer.getPrimaryColor();
        };
    }

    public static Color secondaryFor(AuraLayer layer) {
        return layer.getSecondaryColor();
    }

    /**
     * No default branch, so adding a rarity constant fails to compile until it is mapped here.
     */
    public static Color rarityColor(AuraRarity rarity) {
        return switch (rarity) {
            case COMMON -> Color.fromRGB(0xAAAAAA);
            case UNCOMMON -> Color.fromRGB(0x55FF55);
            case RARE -> Color.fromRGB(0x5599FF);
            case EPIC -> Color.fromRGB(0xAA55FF);
            case LEGENDARY -> Color.fromRGB(0xFFD700);
            case MYTHIC -> Color.fromRGB(0xFF77E1);
            case DIVINE -> Color.fromRGB(0x8DF5FF);
            case FORBIDDEN -> Color.fromRGB(0xFF2D2D);
            case AWAKENED -> Color.fromRGB(0xC77DFF);
        };
    }
}
