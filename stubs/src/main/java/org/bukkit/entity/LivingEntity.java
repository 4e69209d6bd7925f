// Stand-in for the Paper server API: an entity with health.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    double getHealth();
    AttributeInstance getAttribute(Attribute attribute);
    boolean hasPotionEffect(PotionEffectType type);
    // The player who killed this entity, or null.
    Player getKiller();
}
