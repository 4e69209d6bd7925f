/*
 * Describes one particle layer's settings with defaults, where most numeric setters clamp their
 * input to a floor so stored values stay in range. estimatedCost combines the performance weight's
 * cost, the density and the particle amount into a relative figure that Aura.totalCost adds up
 * across enabled layers. copy duplicates every field into a new instance; enum and Color values
 * are assigned by reference.
 */
package com.ixletec.eclipsefx.model;

import org.bukkit.Color;
import org.jetbrains.annotations.Nullable;

/**
 * A single, independently tunable particle layer. An aura stacks one or more layers;
 * each layer carries its own shape, animation, colours, trigger and tuning values.
 */
public class AuraLayer {

    private String id;
    private String displayName;
    /**
     * Kept as a raw name string; nothing in this class checks it against a particle type.
     */
    private String particle = "DUST";
    private AuraShape shape = AuraShape.RING;
    private AuraAnimation animation = AuraAnimation.ROTATE;
    private AuraTrigger trigger = AuraTrigger.ALWAYS;
    private AuraColorMode colorMode = AuraColorMode.STATIC;

    private Color primaryColor = Color.fromRGB(0xA855F7);
    private Color secondaryColor = Color.fromRGB(0xFFFFFF);
    private boolean gradient = false;

    /**
     * The setters for radius, height and speed clamp to zero, while the two offsets and
     * rotationSpeed accept any value, including negatives.
     */
    private double radius = 1.2;
    private double height = 1.0;
    private double verticalOffset = 0.1;
    private double horizontalOffset = 0.0;
    private double speed = 0.0;
    private double rotationSpeed = 0.08;

    /**
     * Kept at 1 or more by its setter, so the density factor in estimatedCost never drops below
     * 1/12.
     */
    private int density = 24;
    /**
     * Its setter stores any value without clamping, including the -1 default.
     */
    private int duration = -1;
    /**
     * Kept at 1 or more by its setter.
     */
    private int tickInterval = 2;
    /**
     * Kept at 4 or more by its setter.
     */
    private double renderDistance = 32.0;
    private int particleAmount = 1;
    private double particleSize = 1.0;

    /**
     * These three stay null until set, and their getters are marked nullable.
     */
    private String permission;
    private String condition;
    private String sound;
    /**
     * Independent of the shape's base weight: setShape does not change it, so it must be set on
     * its own.
     */
    private AuraPerformanceWeight performanceWeight = AuraPerformanceWeight.LOW;
    private boolean enabled = true;

    public AuraLayer() {
    }

    public AuraLayer(String id, String displayName) {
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
        // Falls back to the id when no name was set.
        return displayName == null ? id : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParticle() {
        return particle;
    }

    public void setParticle(String particle) {
        this.particle = particle;
    }

    public AuraShape getShape() {
        return shape;
    }

    public void setShape(AuraShape shape) {
        this.shape = shape;
    }

    public AuraAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(AuraAnimation animation) {
        this.animation = animation;
    }

    public AuraTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(AuraTrigger trigger) {
        this.trigger = trigger;
    }

    public AuraColorMode getColorMode() {
        return colorMode;
    }

    public void setColorMode(AuraColorMode colorMode) {
        this.colorMode = colorMode;
    }

    public Color getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(Color primaryColor) {
        this.primaryColor = primaryColor;
    }

    public Color getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(Color secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        // A negative radius is stored as 0; for example, -2 becomes 0.
        this.radius = Math.max(0, radius);
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = Math.max(0, height);
    }

    public double getVerticalOffset() {
        return verticalOffset;
    }

    public void setVerticalOffset(double verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public double getHorizontalOffset() {
        return horizontalOffset;
    }

    public void setHorizontalOffset(double horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = Math.max(0, speed);
    }

    public double getRotationSpeed() {
        return rotationSpeed;
    }

    public void setRotationSpeed(double rotationSpeed) {
        // Not clamped, so a negative value is stored as given.
        this.rotationSpeed = rotationSpeed;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        // Zero or a negative value is stored as 1.
        this.density = Math.max(1, density);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTickInterval() {
        return tickInterval;
    }

    public void setTickInterval(int tickInterval) {
        // Zero or a negative value is stored as 1.
        this.tickInterval = Math.max(1, tickInterval);
    }

    public double getRenderDistance() {
        return renderDistance;
    }

    public void setRenderDistance(double renderDistance) {
        // Values below 4 are raised to 4; for example, 2 becomes 4.
        this.renderDistance = Math.max(4, renderDistance);
    }

    public int getParticleAmount() {
        return particleAmount;
    }

    public void setParticleAmount(int particleAmount) {
        // Zero or a negative value is stored as 1.
        this.particleAmount = Math.max(1, particleAmount);
    }

    public double getParticleSize() {
        return particleSize;
    }

    public void setParticleSize(double particleSize) {
        // Values below 0.1 are raised to 0.1; for example, 0 becomes 0.1.
        this.particleSize = Math.max(0.1, particleSize);
    }

    @Nullable
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Nullable
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    @Nullable
    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public AuraPerformanceWeight getPerformanceWeight() {
        return performanceWeight;
    }

    public void setPerformanceWeight(AuraPerformanceWeight performanceWeight) {
        this.performanceWeight = performanceWeight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A rough relative cost derived from the performance weight, density and particle amount. */
    public double estimatedCost() {
        double base = this.performanceWeight.getCost();
        // Dividing by 12 makes the default density 24 count double; the max guard keeps the factor
        // at least 1/12.
        double pointFactor = Math.max(1, this.density) / 12.0;
        // For example, MEDIUM (2.5) at density 24 with amount 3 gives 2.5 × 2.0 × 3 = 15.0.
        return base * pointFactor * Math.max(1, this.particleAmount);
    }

    /** Returns a field-by-field copy of this layer. */
    public AuraLayer copy() {
        // Passes the raw displayName rather than getDisplayName, so an unset name stays null in
        // the copy and keeps falling back to its id.
        AuraLayer c = new AuraLayer(id, displayName);
        c.particle = particle;
        c.shape = shape;
        c.animation = animation;
        c.trigger = trigger;
        c.colorMode = colorMode;
        // Color objects are shared by reference with the copy rather than duplicated.
        c.primaryColor = primaryColor;
        c.secondaryColor = secondaryColor;
        c.gradient = gradient;
        c.radius = radius;
        c.height = height;
        c.verticalOffset = verticalOffset;
        c.horizontalOffset = horizontalOffset;
        c.speed = speed;
        c.rotationSpeed = rotationSpeed;
        c.density = density;
        c.duration = duration;
        c.tickInterval = tickInterval;
        c.renderDistance = renderDistance;
        c.particleAmount = particleAmount;
        c.particleSize = particleSize;
        c.permission = permission;
        c.condition = condition;
        c.sound = sound;
        c.performanceWeight = performanceWeight;
        c.enabled = enabled;
        return c;
    }
}
