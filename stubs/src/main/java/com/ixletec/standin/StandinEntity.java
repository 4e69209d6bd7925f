// Stand-in for the Paper server API: what players and mobs share (position, health, effects, metadata).
package com.ixletec.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;

public abstract class StandinEntity implements LivingEntity {
    private final UUID uuid;
    private final String name;
    private volatile Location location;
    private volatile boolean onGround = true;
    private volatile double health = 20;
    private final MaxHealth maxHealth = new MaxHealth();
    private volatile Player killer;
    private final Set<PotionEffectType> effects = ConcurrentHashMap.newKeySet();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    protected StandinEntity(UUID uuid, String name, Location location) {
        this.uuid = uuid;
        this.name = name;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public double getHealth() {
        return health;
    }

    // Clamped to 0..MAX_HEALTH.
    void setHealth(double health) {
        this.health = Math.max(0, Math.min(maxHealth.getValue(), health));
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Null for every attribute but MAX_HEALTH; Paper gives living entities instances for
        // others too, such as movement speed.
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.contains(type);
    }

    void setPotionEffect(PotionEffectType type, boolean on) {
        if (on) effects.add(type);
        else effects.remove(type);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    void setKiller(Player killer) {
        this.killer = killer;
    }

    // One value per owning plugin under each key.
    @Override
    public synchronized void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> Objects.equals(v.getOwningPlugin(), value.getOwningPlugin()));
        values.add(value);
    }

    @Override
    public synchronized List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    @Override
    public synchronized void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values == null) return;
        values.removeIf(v -> Objects.equals(v.getOwningPlugin(), owningPlugin));
        if (values.isEmpty()) metadata.remove(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + name + "}";
    }

    // MAX_HEALTH: 20, as for a player with no modifiers.
    private static final class MaxHealth implements AttributeInstance {
        @Override
        public double getValue() {
            // Fixed at 20 with no base value or modifiers to change it, unlike Paper's attribute
            // instance, whose value is its base value with its modifiers applied.
            return 20;
        }
    }
}
