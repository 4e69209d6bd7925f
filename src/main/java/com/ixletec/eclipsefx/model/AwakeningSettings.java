/*
 * Holds the options for an aura's awakening effect, with defaults that leave it disabled and not
 * broadcast. Two setters clamp their input to a minimum, and the sound list is final and edited in
 * place through its getter. Aura.cloneAs copies these values into a new instance through the
 * setters and by appending the sound entries.
 */
package com.ixletec.eclipsefx.model;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;

/**
 * Settings for an aura's awakening effect: title, broadcast, particles, shockwave and sounds.
 */
public class AwakeningSettings {

    private boolean enabled = false;
    /**
     * The title, subtitle and broadcast text are stored as raw tag-formatted strings; this class
     * does not parse or check them.
     */
    private String title = "<gradient:#a855f7:#ffffff>AWAKENED</gradient>";
    private String subtitle = "<gray>A new power stirs...</gray>";
    private boolean broadcast = false;
    private String broadcastMessage = "<light_purple><player></light_purple> <gray>has awakened</gray> <aura>";
    private int durationTicks = 60;
    /**
     * A particle name kept as a plain string and not checked in this class.
     */
    private String buildupParticle = "WITCH";
    private Color shockwaveColor = Color.fromRGB(0xA855F7);
    private boolean lightningVisual = false;
    private double shockwaveRadius = 4.0;
    /**
     * Final and starts empty; callers add entries through getSoundSequence, and the list keeps
     * them in insertion order.
     */
    private final List<String> soundSequence = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    public void setBroadcastMessage(String broadcastMessage) {
        this.broadcastMessage = broadcastMessage;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public void setDurationTicks(int durationTicks) {
        // Values below 10 are raised to 10; for example, 5 becomes 10.
        this.durationTicks = Math.max(10, durationTicks);
    }

    public String getBuildupParticle() {
        return buildupParticle;
    }

    public void setBuildupParticle(String buildupParticle) {
        this.buildupParticle = buildupParticle;
    }

    public Color getShockwaveColor() {
        return shockwaveColor;
    }

    public void setShockwaveColor(Color shockwaveColor) {
        this.shockwaveColor = shockwaveColor;
    }

    public boolean isLightningVisual() {
        return lightningVisual;
    }

    public void setLightningVisual(boolean lightningVisual) {
        this.lightningVisual = lightningVisual;
    }

    public double getShockwaveRadius() {
        return shockwaveRadius;
    }

    public void setShockwaveRadius(double shockwaveRadius) {
        // Values below 1 are raised to 1; for example, 0.5 becomes 1.0.
        this.shockwaveRadius = Math.max(1, shockwaveRadius);
    }

    public List<String> getSoundSequence() {
        return soundSequence;
    }
}
