// Stand-in for the Paper server API: an online player driven by the console or by tests.
package com.ixletec.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionDefault;

public final class StandinPlayer extends StandinEntity implements Player {
    private final StandinServer server;
    private final boolean playedBefore;
    private final StandinInventory ownInventory;
    private final StandinInventory crafting;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Map<String, Boolean> grants = new ConcurrentHashMap<>();
    private volatile boolean online = true;
    private volatile boolean op;
    private volatile boolean sneaking;
    private volatile boolean sprinting;
    private volatile boolean flying;
    private volatile boolean gliding;
    private volatile boolean swimming;
    private volatile int level;
    private Inventory open;
    private boolean justOpened;

    StandinPlayer(StandinServer server, String name, Location location, boolean op, boolean playedBefore) {
        super(StandinServer.offlineUuid(name), name, location);
        this.server = server;
        this.op = op;
        this.playedBefore = playedBefore;
        this.ownInventory = new StandinInventory(this, 36, Component.text(name));
        this.crafting = new StandinInventory(this, 5, Component.text("Crafting"));
    }

    // Everything this player was sent, as printed without the "[Name] " prefix.
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    public void clearMessages() {
        messages.clear();
    }

    // Records and prints a line sent to this player.
    private void receive(String text) {
        messages.add(text);
        server.print("[" + getName() + "] " + text);
    }

    // Records a line that the server prints once for everyone (broadcasts, chat).
    void record(String text) {
        messages.add(text);
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    // ---- CommandSender / Audience ----

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public void sendMessage(Component message) {
        receive(plain(message));
    }

    @Override
    public void showTitle(Title title) {
        // Recorded as one message line with the timings ignored; Paper shows the title without
        // sending a chat message.
        receive("title: " + plain(title.title()) + " / " + plain(title.subtitle()));
    }

    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        // Recorded as a message; location and category are dropped, where Paper plays the sound at
        // that location.
        receive("sound " + sound + " " + volume + " " + pitch);
    }

    // ---- permissions: grants, then plugin.yml defaults, then op ----

    @Override
    public boolean hasPermission(String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean granted = grants.get(key);
        if (granted != null) return granted;
        PermissionDefault def = server.permissionDefault(key);
        return def != null ? def.getValue(op) : op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    void setOp(boolean op) {
        this.op = op;
    }

    void grant(String node, boolean value) {
        grants.put(node.toLowerCase(Locale.ROOT), value);
    }

    // ---- OfflinePlayer ----

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOffline() {
        online = false;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    // ---- state ----

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public boolean isSwimming() {
        return swimming;
    }

    void setState(String state, boolean value) {
        switch (state.toLowerCase(Locale.ROOT)) {
            case "sneaking" -> sneaking = value;
            case "sprinting" -> sprinting = value;
            case "flying" -> flying = value;
            case "gliding" -> gliding = value;
            case "swimming" -> swimming = value;
            default -> throw new IllegalArgumentException("Unknown state: " + state);
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    void setLevel(int level) {
        this.level = level;
    }

    // ---- particles ----

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Only a running count per particle name is kept; location, offsets, extra and data are
        // ignored, where Paper sends them to the client.
        synchronized (particles) {
            particles.merge(particle.name(), count, Integer::sum);
        }
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    // Particle name -> count since the last call, then resets.
    Map<String, Integer> takeParticles() {
        synchronized (particles) {
            Map<String, Integer> copy = new TreeMap<>(particles);
            particles.clear();
            return copy;
        }
    }

    // ---- inventories ----

    @Override
    public Inventory getInventory() {
        return ownInventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Fires no InventoryOpenEvent, so no listener can cancel the opening, unlike Paper; only
        // closing fires an event.
        closeInventory();
        open = inventory;
        justOpened = true;
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        if (open == null) return;
        InventoryView view = getOpenInventory();
        open = null;
        justOpened = false;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    // The open inventory over the player's own, or the crafting view when nothing is open.
    @Override
    public InventoryView getOpenInventory() {
        Inventory top = open;
        return new InventoryView(top != null ? top : crafting, ownInventory, this);
    }

    // The open inventory, or null.
    Inventory openTop() {
        return open;
    }

    // Whether the inventory was opened since the last call.
    boolean takeJustOpened() {
        boolean was = justOpened;
        justOpened = false;
        return was;
    }
}
