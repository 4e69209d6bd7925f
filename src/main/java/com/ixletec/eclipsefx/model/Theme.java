package com.ixletec.eclipsefx.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/**
 * A visual theme: border materials, a background fill, animated borders,
 * a colour palette, a sound set and a border animation cycle.
 */
public class Theme {

    /**
     * Final: a theme's id cannot change after construction, unlike an Aura's.
     */
    private final String id;
    private String displayName;
    private Material borderMaterial = Material.BLACK_STAINED_GLASS_PANE;
    private Material backgroundMaterial = Material.GRAY_STAINED_GLASS_PANE;
    private boolean animatedBorder = true;
    /**
     * Its setter clamps this to at least 2.
     */
    private int animationInterval = 6;
    /**
     * These map a role to a colour tag and a key to a sound spec. They are HashMaps, so iteration
     * order is not fixed, and both are handed out live.
     */
    private final Map<String, String> colors = new HashMap<>();
    private final Map<String, String> sounds = new HashMap<>();
    /**
     * Ordered list of border materials; it starts empty and is filled only through getBorderCycle.
     */
    private final List<Material> borderCycle = new ArrayList<>();

    public Theme(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        // Falls back to the id while no display name is set.
        return displayName == null ? id : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Material getBorderMaterial() {
        return borderMaterial;
    }

    public void setBorderMaterial(Material borderMaterial) {
        this.borderMaterial = borderMaterial;
    }

    public Material getBackgroundMaterial() {
        return backgroundMaterial;
    }

    public void setBackgroundMaterial(Material backgroundMaterial) {
        this.backgroundMaterial = backgroundMaterial;
    }

    public boolean isAnimatedBorder() {
        return animatedBorder;
    }

    public void setAnimatedBorder(boolean animatedBorder) {
        this.animatedBorder = animatedBorder;
    }

    public int getAnimationInterval() {
        return animationInterval;
    }

    public void setAnimationInterval(int animationInterval) {
        this.animationInterval = Math.max(2, animationInterval);
    }

    public Map<String, String> getColors() {
        return colors;
    }

    public Map<String, String> getSounds() {
        return sounds;
    }

    public List<Material> getBorderCycle() {
        return borderCycle;
    }

    /** A named colour, falling back to white when the role is unset. */
    public String color(String role) {
        // An unset role yields "<white>", never null, so colorize always has a tag to prepend.
        return colors.getOrDefault(role, "<white>");
    }

    /** Wraps {@code text} in the named role colour. */
    public String colorize(String role, String text) {
        String tag = color(role);
        // Same rule as AuraRarity.colorize: only gradient tags get a closing tag, and plain tags
        // stay open.
        if (tag.startsWith("<gradient")) {
            return tag + text + "</gradient>";
        }
        return tag + text;
    }

    /** A named sound spec, or {@code null} when unset. */
    public String sound(String key) {
        // Unlike color, this has no fallback, so callers must handle null.
        return sounds.get(key);
    }
}
