/*
 * Holds the configuration of one aura: identity, display text, gating fields, an ordered list of
 * layers and its awakening settings. The layer list and the awakening object are created once and
 * handed out directly by their getters, so callers edit them in place rather than replacing them.
 * activeLayers and totalCost both skip layers whose enabled flag is off, and totalCost sums each
 * remaining layer's estimatedCost. cloneAs builds a separate instance field by field, copying each
 * layer through AuraLayer.copy and the awakening values through that object's setters.
 */
package com.ixletec.eclipsefx.model;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * The master data object describing an aura. Each aura is built from an ordered list
 * of {@link AuraLayer}s, so one instance may stack many effects.
 */
public class Aura {

    /**
     * Also serves as the fallback display name and as the suffix of the default permission node.
     */
    private String id;
    private String displayName;
    /**
     * Starts empty, and the setter turns null into empty, so getDescription returns null only if
     * the field is assigned directly.
     */
    private String description = "";
    private AuraCategory category = AuraCategory.BASIC;
    private AuraRarity rarity = AuraRarity.COMMON;
    private Material icon = Material.NETHER_STAR;
    private String author = "ExampleStudio";
    /**
     * When null, defaultPermission builds a node from the id instead.
     */
    private String permission;
    private String requiredClass;
    private boolean enabled = true;
    /**
     * Final and returned as-is by getLayers, so adding or removing through the getter changes this
     * aura; insertion order is the stacking order.
     */
    private final List<AuraLayer> layers = new ArrayList<>();
    /**
     * Final; cloneAs copies its values into the copy's own instance rather than sharing this
     * object.
     */
    private final AwakeningSettings awakening = new AwakeningSettings();

    public Aura() {
    }

    public Aura(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        // Falls back to the id when no name was set, so the result is null only when both are
        // null.
        return displayName == null ? id : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public AuraCategory getCategory() {
        return category;
    }

    public void setCategory(AuraCategory category) {
        this.category = category;
    }

    public AuraRarity getRarity() {
        return rarity;
    }

    public void setRarity(AuraRarity rarity) {
        this.rarity = rarity;
    }

    public Material getIcon() {
        return icon;
    }

    public void setIcon(Material icon) {
        // A null icon resets to the default material instead of being stored.
        this.icon = icon == null ? Material.NETHER_STAR : icon;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Nullable
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Nullable
    public String getRequiredClass() {
        return requiredClass;
    }

    public void setRequiredClass(String requiredClass) {
        this.requiredClass = requiredClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<AuraLayer> getLayers() {
        return layers;
    }

    public AwakeningSettings getAwakening() {
        return awakening;
    }

    /** The permission node used to gate this aura when none is explicitly set. */
    public String defaultPermission() {
        // For example, id "frost" with no explicit permission gives "eclipsefx.aura.frost"; the id
        // is used exactly as stored, without changing its case.
        return permission != null ? permission : "eclipsefx.aura." + id;
    }

    /** All layers that are enabled. */
    public List<AuraLayer> activeLayers() {
        // Builds a new list, so changes to the result do not touch this aura's layers.
        List<AuraLayer> out = new ArrayList<>(layers.size());
        for (AuraLayer layer : layers) {
            if (layer.isEnabled()) {
                out.add(layer);
            }
        }
        return out;
    }

    /** Combined performance cost of every active layer. */
    public double totalCost() {
        // Disabled layers add nothing and an empty list gives 0. For example, two enabled LOW
        // layers at the default density 24 and amount 1 cost 2.0 each, for a total of 4.0.
        double total = 0;
        for (AuraLayer layer : layers) {
            if (layer.isEnabled()) {
                total += layer.estimatedCost();
            }
        }
        return total;
    }

    /** Creates a structural copy under a new identifier. The explicit permission is not copied. */
    public Aura cloneAs(String newId, String newDisplayName) {
        // Because permission stays null, the copy's defaultPermission is derived from newId.
        Aura copy = new Aura(newId, newDisplayName);
        copy.description = this.description;
        copy.category = this.category;
        copy.rarity = this.rarity;
        copy.icon = this.icon;
        copy.author = this.author;
        copy.requiredClass = this.requiredClass;
        copy.enabled = this.enabled;
        // Each layer is copied, so edits to the copy's layers leave this aura's layers unchanged.
        for (AuraLayer layer : this.layers) {
            copy.layers.add(layer.copy());
        }
        AwakeningSettings src = this.awakening;
        AwakeningSettings dst = copy.awakening;
        // These setters clamp duration and radius, but the source values already passed the same
        // clamps, so they carry over unchanged.
        dst.setEnabled(src.isEnabled());
        dst.setTitle(src.getTitle());
        dst.setSubtitle(src.getSubtitle());
        dst.setBroadcast(src.isBroadcast());
        dst.setBroadcastMessage(src.getBroadcastMessage());
        dst.setDurationTicks(src.getDurationTicks());
        dst.setBuildupParticle(src.getBuildupParticle());
        dst.setShockwaveColor(src.getShockwaveColor());
        dst.setLightningVisual(src.isLightningVisual());
        dst.setShockwaveRadius(src.getShockwaveRadius());
        // The copy's list starts empty, so after this call it holds the same sound entries in the
        // same order, in a list of its own.
        dst.getSoundSequence().addAll(src.getSoundSequence());
        return copy;
    }
}
