/*
 * Edits one layer of an aura in a 54-slot inventory, finding the layer by its position in the
 * aura's layer list rather than holding it directly. decorate builds one item per editable
 * property, each tagged with an action name, and onClick maps that name and the click type to a
 * setter on the layer. Each direct change goes through apply, which plays a click sound and
 * redraws so the items show the new value. Colour edits leave the inventory, wait for a chat line
 * and then reopen this same menu. Save and preview write the whole aura through the aura service.
 */
package com.ixletec.eclipsefx.gui;

import com.ixletec.eclipsefx.EclipseFXPlugin;
import com.ixletec.eclipsefx.model.Aura;
import com.ixletec.eclipsefx.model.AuraAnimation;
import com.ixletec.eclipsefx.model.AuraColorMode;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraPerformanceWeight;
import com.ixletec.eclipsefx.model.AuraShape;
import com.ixletec.eclipsefx.model.AuraTrigger;
import com.ixletec.eclipsefx.util.ColorUtil;
import com.ixletec.eclipsefx.util.ItemBuilder;
import com.ixletec.eclipsefx.util.TextUtil;

import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Editor for a single aura layer. Number fields use left-click to increase,
 * right-click to decrease (shift = 10x, middle = reset). Enums cycle on
 * left/right click. Colors are set by typing a hex value in chat. Every change
 * is applied live and the preview button renders the whole aura on the player.
 */
public class LayerEditorMenu extends GuiMenu {

    /**
     * The aura whose layer list is edited in place; save and preview persist this object as a
     * whole, not just the one layer.
     */
    private final Aura aura;
    /**
     * Zero-based position in the aura's layer list. It is looked up again on every draw and click,
     * so it can point past the end if the list shrinks.
     */
    private final int index;

    public LayerEditorMenu(EclipseFXPlugin plugin, Player player, Aura aura, int index) {
        super(plugin, player);
        this.aura = aura;
        this.index = index;
    }

    /**
     * Returns null rather than throwing when index is out of range, e.g. index 3 on a list of 3
     * layers; both decorate and onClick check for that null.
     */
    private AuraLayer layer() {
        if (index < 0 || index >= aura.getLayers().size()) {
            return null;
        }
        return aura.getLayers().get(index);
    }

    @Override
    public String title() {
        return theme.colorize("primary", "Layer Editor");
    }

    @Override
    public int size() {
        return 54;
    }

    @Override
    protected void decorate() {
        fillBorder();
        AuraLayer layer = layer();
        // With no layer, only a message item and navigation are drawn, and onClick handles back
        // and close for this case on its own.
        if (layer == null) {
            set(22, button(Material.BARRIER, "<red>Layer missing", "back", null));
            set(49, closeButton());
            return;
        }

        set(4, plugin.getGuiManager().tag(ItemBuilder.of(Material.PAPER)
                .name("<aqua>" + layer.getDisplayName())
                .addLore("<gray>Layer " + (index + 1) + " of " + aura.getLayers().size())
                .hideAttributes().build(), "none", null));

        // ---- Numeric fields row 1.
        set(10, num(Material.SLIME_BALL, "Radius", fmt(layer.getRadius()), "num_radius",
                "\u00b10.1 / \u00b11.0"));
        set(11, num(Material.PISTON, "Height", fmt(layer.getHeight()), "num_height",
                "\u00b10.1 / \u00b11.0"));
        set(12, num(Material.GUNPOWDER, "Density", "" + layer.getDensity(), "num_density",
                "\u00b11 / \u00b110"));
        set(13, num(Material.CLOCK, "Rotation Speed", fmt(layer.getRotationSpeed()), "num_rotation",
                "\u00b10.01 / \u00b10.1"));
        set(14, num(Material.REPEATER, "Tick Interval", "" + layer.getTickInterval(), "num_interval",
                "\u00b11 / \u00b15"));
        set(15, num(Material.SUGAR, "Particle Amount", "" + layer.getParticleAmount(), "num_amount",
                "\u00b11 / \u00b15"));
        set(16, num(Material.GLOWSTONE_DUST, "Particle Size", fmt(layer.getParticleSize()), "num_size",
                "\u00b10.1 / \u00b11.0"));

        // ---- Numeric fields row 2.
        set(19, num(Material.FEATHER, "Vertical Offset", fmt(layer.getVerticalOffset()), "num_voffset",
                "\u00b10.1 / \u00b11.0"));
        set(20, num(Material.FEATHER, "Horizontal Offset", fmt(layer.getHorizontalOffset()), "num_hoffset",
                "\u00b10.1 / \u00b11.0"));
        set(21, num(Material.CLOCK, "Duration (ticks)", "" + layer.getDuration(), "num_duration",
                "\u00b15 / \u00b120 (-1 = hold)"));
        set(22, num(Material.RABBIT_FOOT, "Particle Speed", fmt(layer.getSpeed()), "num_speed",
                "\u00b10.05 / \u00b10.5"));

        // ---- Enums.
        set(28, enumItem(Material.BLAZE_ROD, "Shape", TextUtil.pretty(layer.getShape()), "enum_shape"));
        set(29, enumItem(Material.SUGAR_CANE, "Animation", TextUtil.pretty(layer.getAnimation()), "enum_animation"));
        set(30, enumItem(Material.LEVER, "Trigger", TextUtil.pretty(layer.getTrigger()), "enum_trigger"));
        set(31, enumItem(Material.PAINTING, "Color Mode", TextUtil.pretty(layer.getColorMode()), "enum_color"));
        set(32, enumItem(Material.FIREWORK_STAR, "Particle", layer.getParticle(), "enum_particle"));
        set(33, enumItem(Material.COMPARATOR, "Weight", TextUtil.pretty(layer.getPerformanceWeight()), "enum_weight"));
        set(34, button(layer.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                "<aqua>Enabled: " + (layer.isEnabled() ? "<green>Yes" : "<red>No"),
                "toggle_enabled", null, "<yellow>Click to toggle"));

        // ---- Colors.
        set(37, colorItem("Primary Color", layer.getPrimaryColor(), "color_primary"));
        set(38, colorItem("Secondary Color", layer.getSecondaryColor(), "color_secondary"));
        set(39, button(layer.isGradient() ? Material.MAGENTA_DYE : Material.GRAY_DYE,
                "<aqua>Gradient: " + (layer.isGradient() ? "<green>On" : "<red>Off"),
                "toggle_gradient", null, "<yellow>Click to toggle"));

        // ---- Actions.
        set(41, button(Material.ENDER_EYE, "<light_purple>Preview Aura",
                "preview", null, "<gray>Preview the whole aura on yourself"));
        set(43, button(Material.WRITABLE_BOOK, "<green>Save",
                "save", null, "<gray>Write changes to disk"));

        set(45, backButton("back"));
        set(53, closeButton());
    }

    /**
     * Builds a numeric field button whose lore shows the hint text and the click controls; the
     * step sizes actually applied come from the step and istep calls in onClick, not from this
     * hint.
     */
    private ItemStack num(Material material, String label, String value, String action, String hint) {
        return button(material, "<aqua>" + label + ": <white>" + value, action, null,
                "<gray>" + hint,
                "<yellow>Left <dark_gray>\u00bb <gray>Increase",
                "<yellow>Right <dark_gray>\u00bb <gray>Decrease",
                "<yellow>Shift <dark_gray>\u00bb <gray>\u00d710 step",
                "<yellow>Middle <dark_gray>\u00bb <gray>Reset");
    }

    /**
     * Enum field button; onClick treats left and shift-left as next and every other click as
     * previous.
     */
    private ItemStack enumItem(Material material, String label, String value, String action) {
        return button(material, "<aqua>" + label + ": <white>" + value, action, null,
                "<yellow>Left <dark_gray>\u00bb <gray>Next",
                "<yellow>Right <dark_gray>\u00bb <gray>Previous");
    }

    /**
     * Shows the colour as hex plus its decimal RGB channels; a click goes to promptColor instead
     * of changing anything directly.
     */
    private ItemStack colorItem(String label, Color color, String action) {
        return button(Material.LEATHER_CHESTPLATE, "<aqua>" + label + ": <white>" + ColorUtil.toHex(color),
                action, null,
                "<gray>RGB: " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue(),
                "<yellow>Click to type a hex colour");
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // A null action is checked before the layer, so clicks on slots without an action do
        // nothing, even on the missing-layer screen.
        String action = action(event);
        AuraLayer layer = layer();
        if (action == null) {
            return;
        }
        if (layer == null) {
            // The "layer missing" screen still offers navigation.
            if ("back".equals(action)) {
                plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura));
            } else if ("close".equals(action)) {
                player.closeInventory();
            }
            return;
        }
        ClickType click = event.getClick();
        boolean middle = click == ClickType.MIDDLE;
        // Only LEFT and SHIFT_LEFT count as forward for enum cycling; RIGHT, SHIFT_RIGHT, MIDDLE
        // and any other click type step backward.
        boolean left = click == ClickType.LEFT || click == ClickType.SHIFT_LEFT;

        // Middle click resets a numeric field to a fixed default. Otherwise the signed step is
        // added to the current value, e.g. radius 1.20 with shift-left becomes 1.20 + 0.1 * 10 =
        // 2.20. No bounds are applied here before the setter is called.
        switch (action) {
            case "num_radius":
                apply(() -> layer.setRadius(middle ? 1.2 : layer.getRadius() + step(click, 0.1)));
                break;
            case "num_height":
                apply(() -> layer.setHeight(middle ? 1.0 : layer.getHeight() + step(click, 0.1)));
                break;
            case "num_density":
                apply(() -> layer.setDensity(middle ? 24 : layer.getDensity() + istep(click, 1)));
                break;
            case "num_rotation":
                apply(() -> layer.setRotationSpeed(middle ? 0.08 : layer.getRotationSpeed() + step(click, 0.01)));
                break;
            case "num_interval":
                apply(() -> layer.setTickInterval(middle ? 2 : layer.getTickInterval() + istep(click, 1)));
                break;
            case "num_amount":
                apply(() -> layer.setParticleAmount(middle ? 1 : layer.getParticleAmount() + istep(click, 1)));
                break;
            case "num_size":
                apply(() -> layer.setParticleSize(middle ? 1.0 : layer.getParticleSize() + step(click, 0.1)));
                break;
            case "num_voffset":
                apply(() -> layer.setVerticalOffset(middle ? 0.1 : layer.getVerticalOffset() + step(click, 0.1)));
                break;
            case "num_hoffset":
                apply(() -> layer.setHorizontalOffset(middle ? 0.0 : layer.getHorizontalOffset() + step(click, 0.1)));
                break;
            case "num_duration":
                apply(() -> layer.setDuration(middle ? -1 : layer.getDuration() + istep(click, 5)));
                break;
            case "num_speed":
                apply(() -> layer.setSpeed(middle ? 0.0 : layer.getSpeed() + step(click, 0.05)));
                break;
            case "enum_shape":
                apply(() -> layer.setShape(cycle(AuraShape.values(), layer.getShape().ordinal(), left)));
                break;
            case "enum_animation":
                apply(() -> layer.setAnimation(cycle(AuraAnimation.values(), layer.getAnimation().ordinal(), left)));
                break;
            case "enum_trigger":
                apply(() -> layer.setTrigger(cycle(AuraTrigger.values(), layer.getTrigger().ordinal(), left)));
                break;
            case "enum_color":
                apply(() -> layer.setColorMode(cycle(AuraColorMode.values(), layer.getColorMode().ordinal(), left)));
                break;
            case "enum_weight":
                apply(() -> layer.setPerformanceWeight(
                        cycle(AuraPerformanceWeight.values(), layer.getPerformanceWeight().ordinal(), left)));
                break;
            case "enum_particle":
                apply(() -> layer.setParticle(cycleParticle(layer.getParticle(), left)));
                break;
            case "toggle_enabled":
                apply(() -> layer.setEnabled(!layer.isEnabled()));
                break;
            case "toggle_gradient":
                apply(() -> layer.setGradient(!layer.isGradient()));
                break;
            case "color_primary":
                // The colour setters run later, from the chat callback, not through apply.
                promptColor(c -> layer.setPrimaryColor(c));
                break;
            case "color_secondary":
                promptColor(c -> layer.setSecondaryColor(c));
                break;
            case "preview":
                // The preview is requested by aura id only, so the edited aura is saved first. The
                // inventory is then closed for the preview.
                plugin.getAuraService().save(aura);
                plugin.getApi().previewAura(player, aura.getId(),
                        plugin.getConfigManager().getPreviewSeconds());
                player.closeInventory();
                break;
            case "save":
                plugin.getAuraService().save(aura);
                plugin.getMessageManager().send(player, "aura-saved");
                plugin.getSoundService().success(player);
                break;
            case "back":
                plugin.getGuiManager().open(new AuraEditorMenu(plugin, player, aura));
                break;
            case "close":
                player.closeInventory();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the change first so that refresh redraws from the updated layer. The click sound plays
     * even when the change leaves the value unchanged, such as a zero step.
     */
    private void apply(Runnable change) {
        change.run();
        plugin.getSoundService().click(player);
        refresh();
    }

    /**
     * Closes the menu, sends the prompt and registers a chat input handler with the GUI manager.
     * Input that ColorUtil.parse cannot read yields the null fallback and leaves the colour
     * unchanged. Either way the same menu instance is reopened, keeping its aura and index.
     */
    private void promptColor(Consumer<Color> consumer) {
        player.closeInventory();
        plugin.getMessageManager().send(player, "color-prompt");
        plugin.getGuiManager().awaitInput(player, input -> {
            Color color = ColorUtil.parse(input, null);
            if (color == null) {
                plugin.getMessageManager().send(player, "color-invalid");
            } else {
                consumer.accept(color);
                plugin.getMessageManager().send(player, "color-set");
            }
            plugin.getGuiManager().open(this);
        });
    }

    /**
     * Signed step for double fields: plain clicks move by base, shift clicks by ten times base,
     * and right clicks negate it. Any other click type, such as a double click, gives 0, so the
     * value stays the same but apply still redraws.
     */
    private double step(ClickType click, double base) {
        return switch (click) {
            case LEFT -> base;
            case RIGHT -> -base;
            case SHIFT_LEFT -> base * 10;
            case SHIFT_RIGHT -> -base * 10;
            default -> 0;
        };
    }

    /**
     * Integer version of step with the same sign and times-ten rules, e.g. density with
     * shift-right and base 1 moves by -10.
     */
    private int istep(ClickType click, int base) {
        return switch (click) {
            case LEFT -> base;
            case RIGHT -> -base;
            case SHIFT_LEFT -> base * 10;
            case SHIFT_RIGHT -> -base * 10;
            default -> 0;
        };
    }

    /**
     * Wraps around at both ends. Adding values.length before the modulo keeps the backward index
     * non-negative, because Java's % keeps the sign of the dividend: ordinal 0 of 5 values going
     * back gives (0 - 1 + 5) % 5 = 4.
     */
    private <E extends Enum<E>> E cycle(E[] values, int ordinal, boolean forward) {
        int next = forward
                ? (ordinal + 1) % values.length
                : (ordinal - 1 + values.length) % values.length;
        return values[next];
    }

    /**
     * Fixed cycle order for the particle field; the layer stores the particle as a plain name
     * string.
     */
    private static final String[] PARTICLES = {
            "DUST", "DUST_COLOR_TRANSITION", "FLAME", "SOUL_FIRE_FLAME", "SOUL", "END_ROD",
            "ELECTRIC_SPARK", "SNOWFLAKE", "SPLASH", "CRIT", "ENCHANT", "PORTAL", "WITCH",
            "HAPPY_VILLAGER", "GLOW", "WAX_ON", "DRAGON_BREATH", "SMOKE", "FIREWORK", "HEART"
    };

    /**
     * Matches the current name case-insensitively. A name not in PARTICLES counts as index 0, so
     * forward gives DUST_COLOR_TRANSITION and backward gives HEART.
     */
    private String cycleParticle(String current, boolean forward) {
        int idx = 0;
        for (int i = 0; i < PARTICLES.length; i++) {
            if (PARTICLES[i].equalsIgnoreCase(current)) {
                idx = i;
                break;
            }
        }
        int next = forward
                ? (idx + 1) % PARTICLES.length
                : (idx - 1 + PARTICLES.length) % PARTICLES.length;
        return PARTICLES[next];
    }

    /**
     * Two decimal places in the JVM's default locale, so the decimal separator follows that
     * locale.
     */
    private String fmt(double value) {
        return String.format("%.2f", value);
    }
}
