// Stand-in for the Paper server API: an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

/**
 * Declares only a handful of the real Player's methods; most of Paper's Player API is absent here.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean isSprinting();
    boolean isSneaking();
    boolean isFlying();
    boolean isGliding();
    boolean isSwimming();
    int getLevel();
    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);
    <T> void spawnParticle(Particle particle, Location location, int count,
                           double offsetX, double offsetY, double offsetZ, double extra, T data);
}
