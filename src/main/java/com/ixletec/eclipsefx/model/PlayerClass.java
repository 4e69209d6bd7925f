package com.ixletec.eclipsefx.model;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * A player class from classes.yml: its name, icon, the permission that grants it and the auras
 * that belong to it.
 */
public class PlayerClass {

    /**
     * Lower-cased by ClassManager before construction; final, like a Theme's id.
     */
    private final String id;
    private String displayName;
    private String description;
    private Material icon;
    private String permission;
    /**
     * Aura ids in file order. getAuraIds hands out this live list, and ClassManager fills it
     * through that.
     */
    private final List<String> auraIds = new ArrayList<>();

    public PlayerClass(String id) {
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

    public void setDescription(String description) {
        this.description = description;
    }

    /** Null when classes.yml names an unknown material; ClassManager stores it as is. */
    public void setIcon(@Nullable Material icon) {
        this.icon = icon;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getAuraIds() {
        return auraIds;
    }
}
