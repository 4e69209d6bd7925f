/*
 * Turns one aura layer into particle positions around a base location each time render is called
 * with a tick count. render reads the layer's animation to decide whether to skip the tick and to
 * set density, rotation and radius. A switch on the layer's shape then picks one of the private
 * builders. Each builder computes local offsets with trigonometry and passes every point, with its
 * fraction t along the shape, to emit. emit adds the layer offsets, looks up colours and hands the
 * spawn to the particle service. The tick is the only time input, and no per-call results are
 * stored in fields.
 */
package com.ixletec.eclipsefx.engine;

import com.ixletec.eclipsefx.model.AuraAnimation;
import com.ixletec.eclipsefx.model.AuraLayer;
import com.ixletec.eclipsefx.model.AuraRarity;
import com.ixletec.eclipsefx.service.ParticleService;
import com.ixletec.eclipsefx.util.MathUtil;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Converts {@link com.ixletec.eclipsefx.model.AuraShape} geometry into particle spawns. All shapes are anchored at the player's
 * position, and motion is driven by the animation primitives in {@link AnimationMath}.
 * Shapes not listed in the switch fall back to a ring.
 */
public class ShapeRenderer {

    /** Approximate player height in blocks; the origin is the player's feet. */
    private static final double PLAYER_HEIGHT = 1.9;

    /**
     * Receives every spawn request from all shapes, always through emit.
     */
    private final ParticleService particles;

    public ShapeRenderer(ParticleService particles) {
        this.particles = particles;
    }

    /** Renders one aura layer around {@code base} for all {@code viewers}. */
    public void render(List<Player> viewers, Location base, AuraLayer layer, AuraRarity rarity, long tick, double densityScale) {
        AuraAnimation anim = layer.getAnimation();
        // When the animation reports a flicker-off tick, the layer draws nothing, so no colour or
        // spawn work happens either.
        if (AnimationMath.flickerSkip(anim, tick)) {
            return;
        }
        // Scaled density is rounded and never drops below 1. For example, density 20 at scale 0.3
        // gives 6, while density 1 at scale 0.2 rounds to 0 and is lifted to 1.
        int density = Math.max(1, (int) Math.round(layer.getDensity() * densityScale));
        double rot = AnimationMath.rotation(anim, tick, layer.getRotationSpeed());
        // PULSE_RING and SHOCKWAVE below read layer.getRadius() directly, so this animated factor
        // does not affect them.
        double radius = layer.getRadius() * AnimationMath.radiusFactor(anim, tick);
        double height = layer.getHeight();
        switch (layer.getShape()) {
            // The ring's height comes from the height scroll over a range of at least 0.2 blocks,
            // so a layer with zero height still gets a scroll range.
            case RING ->
                ring(viewers, base, layer, rarity, tick, radius, AnimationMath.heightScroll(anim, tick,
                        Math.max(0.2, height)), rot, density);
            // Split shapes divide density with integer division. With density 1 each part gets 0,
            // which ring then raises to one point.
            case DOUBLE_RING -> {
                ring(viewers, base, layer, rarity, tick, radius, 0, rot, density / 2);
                // The second ring is smaller, sits halfway up and counter-rotates because rot is
                // negated.
                ring(viewers, base, layer, rarity, tick, radius * 0.6, height * 0.5, -rot, density / 2);
            }
            case TRIPLE_RING -> {
                ring(viewers, base, layer, rarity, tick, radius, 0, rot, density / 3);
                ring(viewers, base, layer, rarity, tick, radius * 0.78, height * 0.5, -rot, density / 3);
                ring(viewers, base, layer, rarity, tick, radius * 0.55, height, rot, density / 3);
            }
            case SPIRAL -> spiral(viewers, base, layer, rarity, tick, radius, height, rot, density, 1.0, 0);
            case DOUBLE_SPIRAL -> {
                spiral(viewers, base, layer, rarity, tick, radius, height, rot, density / 2, 1.0, 0);
                // The second strand is offset by pi, so it sits opposite the first at every
                // height.
                spiral(viewers, base, layer, rarity, tick, radius, height, rot, density / 2, 1.0, Math.PI);
            }
            case HELIX -> {
                // Three turns per strand instead of one give tighter coils over the same height.
                spiral(viewers, base, layer, rarity, tick, radius, height, rot, density / 2, 3.0, 0);
                spiral(viewers, base, layer, rarity, tick, radius, height, rot, density / 2, 3.0, Math.PI);
            }
            // The halo sits 0.3 above the player height, bobs by 0.05 blocks with the tick and
            // keeps a radius of at least 0.4.
            case HALO -> ring(viewers, base, layer, rarity, tick, Math.max(0.4, radius * 0.5), PLAYER_HEIGHT + 0.3 + 0.05 * Math.sin(tick * 0.1), rot, density);
            // The orbital count is clamped to 2..8. For example, density 40 gives 10, which is
            // capped at 8.
            case ORBITALS -> orbitals(viewers, base, layer, rarity, tick, radius, height, rot, Math.min(8, Math.max(2, density / 4)));
            case WINGS -> wings(viewers, base, layer, rarity, tick, radius, density, 1.0);
            // Passing scale 1.4 together with a span of 1.3 times the radius widens the wings and
            // also raises them inside wings.
            case ENERGY_WINGS -> wings(viewers, base, layer, rarity, tick, radius * 1.3, density, 1.4);
            case GROUND_RUNE -> groundRune(viewers, base, layer, rarity, tick, radius, rot, density);
            case RUNE_CIRCLE -> runeCircle(viewers, base, layer, rarity, tick, radius, height, rot, density);
            // Each edge gets at least 5 points, and y is 0, so the star lies at foot level.
            case MAGIC_SIGIL -> sigil(viewers, base, layer, rarity, tick, radius, 0, rot, Math.max(5, density / 4));
            case SPHERE -> sphere(viewers, base, layer, rarity, tick, radius, height, density, false);
            case DOME -> sphere(viewers, base, layer, rarity, tick, radius, height, density, true);
            case CYLINDER -> cylinder(viewers, base, layer, rarity, tick, radius, height, rot, density);
            case PULSE_RING -> ring(viewers, base, layer, rarity, tick,
                    layer.getRadius() * (0.4 + 0.6 * MathUtil.pulse(tick, 30.0)), 0, rot, density);
            // The radius grows linearly over a 30-tick cycle and then snaps back: tick 15 gives
            // half the layer radius, and tick 30 gives 0 again. Rotation stays fixed at 0.
            case SHOCKWAVE -> ring(viewers, base, layer, rarity, tick, layer.getRadius() * (tick % 30 / 30.0), 0, 0, density);
            case TRAIL -> trail(viewers, base, layer, rarity, tick, density);
            case FOOTSTEP_SPARKS -> footsteps(viewers, base, layer, rarity, tick, Math.max(2, density / 6));
            case VERTICAL_BEAM -> beam(viewers, base, layer, rarity, tick, height, density);
            case CROWN -> crown(viewers, base, layer, rarity, tick, Math.max(0.35, radius * 0.45), rot, Math.max(6, density / 3));
            case BLADE_ORBIT -> bladeOrbit(viewers, base, layer, rarity, tick, radius, height, rot, Math.min(6, Math.max(3, density / 6)));
            // Four turns over at least 1.6 blocks of height make a tight, tall coil.
            case DRAGON_COIL -> spiral(viewers, base, layer, rarity, tick, radius, Math.max(1.6, height), rot, density, 4.0, 0);
            case SPIRIT_FLAME -> spiritFlame(viewers, base, layer, rarity, tick, radius, Math.max(3, density / 6));
            case SOUL_CHAIN -> soulChain(viewers, base, layer, rarity, tick, radius, height, rot, density);
            case CONSTELLATION_ARC -> constellation(viewers, base, layer, rarity, tick, radius, rot, density);
            case AURA_CLOAK -> cloak(viewers, base, layer, rarity, tick, Math.max(0.45, radius * 0.5), rot, density);
            case FLOATING_GLYPHS -> floatingGlyphs(viewers, base, layer, rarity, tick, radius, rot, Math.min(8, Math.max(3, density / 5)));
            default -> ring(viewers, base, layer, rarity, tick, radius, 0, rot, density);
        }
    }

    /** Spawns one particle at an offset from the player, applying the layer offsets and colour. */
    private void emit(List<Player> viewers, Location base, AuraLayer layer, AuraRarity rarity, double x, double y, double z, double t, long tick) {
        // The layer's horizontal offset is added to world X only, so it shifts the shape along X
        // whatever way the player faces.
        Location loc = new Location(base.getWorld(),
                base.getX() + x + layer.getHorizontalOffset(),
                base.getY() + y + layer.getVerticalOffset(),
                base.getZ() + z);
        // The colour lookup receives the point's shape fraction and the tick, so any variation it
        // applies follows point order and time.
        Color primary = ParticleColorUtil.colorFor(layer, rarity, t, tick);
        Color secondary = ParticleColorUtil.secondaryFor(layer);
        // Size, amount and speed come straight from the layer, so one emitted point may spawn
        // several particles.
        particles.spawn(viewers, loc, layer.getParticle(), primary, secondary,
                layer.getParticleSize(), layer.getParticleAmount(), layer.getSpeed());
    }

    /**
     * Spaces points evenly around a horizontal circle at height y, starting at angle rot. Because
     * t stops short of 1, the last point never repeats the first; with 4 points and rot 0 the
     * angles are 0, pi/2, pi and 3pi/2.
     */
    private void ring(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double y, double rot, int points) {
        // Prevents division by zero when a caller's integer-split density comes out as 0.
        points = Math.max(1, points);
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double a = 2 * Math.PI * t + rot;
            emit(v, b, l, r, radius * Math.cos(a), y, radius * Math.sin(a), t, tick);
        }
    }

    /** Spiral / helix; {@code totalTurns} controls coil tightness, {@code phase} offsets strands. */
    private void spiral(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, double rot,
                        int points, double totalTurns, double phase) {
        points = Math.max(1, points);
        // The scroll is computed once per call, so all points shift up together.
        double scroll = AnimationMath.heightScroll(l.getAnimation(), tick, Math.max(0.4, height));
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double a = 2 * Math.PI * totalTurns * t + rot + phase;
            // Heights wrap modulo at least 0.4 blocks, so scrolled points re-enter at the bottom.
            // For example, height 2, t 0.75 and scroll 1 give (1.5+1)%2 = 0.5.
            double y = (t * height + scroll) % Math.max(0.4, height);
            emit(v, b, l, r, radius * Math.cos(a), y, radius * Math.sin(a), t, tick);
        }
    }

    private void orbitals(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, double rot, int count) {
        // All orbitals share one height of at least 0.3 blocks, bobbing by 0.12 with the tick;
        // render clamps count to at least 2 before calling.
        double y = Math.max(0.3, height * 0.6) + 0.12 * Math.sin(tick * 0.12);
        for (int i = 0; i < count; i++) {
            double t = i / (double) count;
            double a = 2 * Math.PI * t + rot;
            emit(v, b, l, r, radius * Math.cos(a), y, radius * Math.sin(a), t, tick);
        }
    }

    private void wings(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double span, int points, double scale) {
        double yaw = Math.toRadians(b.getYaw());
        // Both axes are horizontal unit vectors from the base yaw. Yaw 0 gives forward (0,0,1) and
        // right (1,0,0); yaw 90 gives forward (-1,0,0) and right (0,0,1).
        Vector forward = new Vector(-Math.sin(yaw), 0, Math.cos(yaw));
        Vector right = new Vector(Math.cos(yaw), 0, Math.sin(yaw));
        double flap = 0.15 * Math.sin(tick * 0.18);
        // Each side gets at least 4 points, and side -1 then +1 mirrors the wing across the
        // player.
        int perSide = Math.max(4, points / 2);
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < perSide; i++) {
                double t = i / (double) perSide;
                double lateral = side * (0.35 + span * t) * scale;
                // The sine of 0.9·pi·t peaks at t≈0.556 and falls back to about 0.31 near the tip,
                // so the wing arcs up and then droops. The flap term scales with t, so the tip
                // moves most.
                double up = 0.7 + 1.2 * scale * Math.sin(t * Math.PI * 0.9) + flap * t;
                // Both wings sit 0.35 blocks behind the player along the forward axis.
                double bx = right.getX() * lateral + forward.getX() * -0.35;
                double bz = right.getZ() * lateral + forward.getZ() * -0.35;
                emit(v, b, l, r, bx, up, bz, t, tick);
            }
        }
    }

    private void groundRune(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double rot, int density) {
        int outer = Math.max(8, density / 2);
        // Two rings lie 0.05 above the feet with at least 8 and 6 points, and the inner one
        // counter-rotates.
        ring(v, b, l, r, tick, radius, 0.05, rot, outer);
        ring(v, b, l, r, tick, radius * 0.6, 0.05, -rot, Math.max(6, density / 3));
        int spokes = 6;
        for (int s = 0; s < spokes; s++) {
            double a = 2 * Math.PI * s / spokes + rot;
            // Spokes step outward by 0.25 from 0.2, so radius 1 gives points at 0.2, 0.45, 0.7 and
            // 0.95. A radius below 0.2 draws no spoke points, and t = rr/radius never exceeds 1.
            for (double rr = 0.2; rr <= radius; rr += 0.25) {
                double t = rr / radius;
                emit(v, b, l, r, rr * Math.cos(a), 0.05, rr * Math.sin(a), t, tick);
            }
        }
    }

    private void runeCircle(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, double rot, int density) {
        double y = Math.max(0.4, height * 0.5) + 0.1 * Math.sin(tick * 0.08);
        ring(v, b, l, r, tick, radius, y, rot, Math.max(8, density / 2));
        // The inner ring turns the opposite way and 1.4 times as fast.
        ring(v, b, l, r, tick, radius * 0.7, y, -rot * 1.4, Math.max(6, density / 3));
        int spokes = 8;
        for (int s = 0; s < spokes; s++) {
            // Eight marker points ride the outer circle using -rot, so they move against the outer
            // ring's rotation.
            double a = 2 * Math.PI * s / spokes - rot;
            emit(v, b, l, r, radius * Math.cos(a), y, radius * Math.sin(a), s / (double) spokes, tick);
        }
    }

    private void sigil(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double y, double rot, int pointsPerEdge) {
        int vertices = 5;
        for (int v0 = 0; v0 < vertices; v0++) {
            // Joining vertex 2k mod 5 to 2(k+1) mod 5 skips one vertex each time and traces a
            // five-pointed star: 0→2, 2→4, 4→1, 1→3, 3→0. Subtracting pi/2 turns the start a
            // quarter turn.
            double a1 = 2 * Math.PI * ((v0 * 2) % vertices) / vertices + rot - Math.PI / 2;
            double a2 = 2 * Math.PI * (((v0 + 1) * 2) % vertices) / vertices + rot - Math.PI / 2;
            double x1 = radius * Math.cos(a1), z1 = radius * Math.sin(a1);
            double x2 = radius * Math.cos(a2), z2 = radius * Math.sin(a2);
            // i runs to pointsPerEdge inclusive, so both ends are drawn and each star vertex is
            // emitted once by each edge that meets it.
            for (int i = 0; i <= pointsPerEdge; i++) {
                double f = i / (double) pointsPerEdge;
                emit(v, b, l, r, x1 + (x2 - x1) * f, y, z1 + (z2 - z1) * f, f, tick);
            }
        }
    }

    /** Sphere / dome via a Fibonacci lattice so particles spread evenly. */
    private void sphere(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, int points, boolean dome) {
        // At least 2 points keeps points - 1 from being zero below.
        points = Math.max(2, points);
        // The centre sits at least 0.9 blocks up, that is half the height (minimum 0.4) plus 0.5.
        double cy = Math.max(0.4, height * 0.5) + 0.5;
        double golden = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < points; i++) {
            // y runs evenly from 1 down to -1; with 5 points it takes the values 1, 0.5, 0, -0.5
            // and -1.
            double y = 1 - (i / (double) (points - 1)) * 2;
            // A dome keeps only the upper half, so about half of the requested points are emitted.
            if (dome && y < 0) {
                continue;
            }
            double rr = Math.sqrt(Math.max(0, 1 - y * y));
            // Each point steps by the golden angle, which spreads points evenly, and the whole
            // lattice spins slowly with the tick.
            double theta = golden * i + tick * 0.05;
            double x = Math.cos(theta) * rr;
            double z = Math.sin(theta) * rr;
            emit(v, b, l, r, x * radius, cy + y * radius, z * radius, i / (double) points, tick);
        }
    }

    private void cylinder(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, double rot, int density) {
        // There is one ring per 0.4 blocks of height, with at least 2. For example, height 2 and
        // density 30 give 5 rings of 6 points; each ring is twisted 0.2 radians more than the one
        // below, and the top ring stays below the full height.
        int rings = Math.max(2, (int) Math.round(height / 0.4));
        int perRing = Math.max(4, density / rings);
        for (int rg = 0; rg < rings; rg++) {
            double y = (height / rings) * rg;
            ring(v, b, l, r, tick, radius, y, rot + rg * 0.2, perRing);
        }
    }

    private void trail(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, int density) {
        double yaw = Math.toRadians(b.getYaw());
        Vector forward = new Vector(-Math.sin(yaw), 0, Math.cos(yaw));
        // With density 30 there are 5 points, running from 0.2 to 0.92 blocks behind along the
        // facing direction and rising 0.02 blocks each.
        int points = Math.max(2, density / 6);
        for (int i = 0; i < points; i++) {
            double back = -0.2 - i * 0.18;
            emit(v, b, l, r, forward.getX() * back, 0.1 + i * 0.02, forward.getZ() * back, i / (double) points, tick);
        }
    }

    private void footsteps(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, int count) {
        double yaw = Math.toRadians(b.getYaw());
        Vector right = new Vector(Math.cos(yaw), 0, Math.sin(yaw));
        // Integer division flips the side every 5 ticks: ticks 0–4 use +0.25 and ticks 5–9 use
        // -0.25.
        double side = (tick / 5) % 2 == 0 ? 0.25 : -0.25;
        for (int i = 0; i < count; i++) {
            // The same jitter is added to X and Z, so sparks scatter along a diagonal line rather
            // than a disc.
            double jitter = ThreadLocalRandom.current().nextDouble(-0.1, 0.1);
            emit(v, b, l, r, right.getX() * side + jitter, 0.05, right.getZ() * side + jitter, i / (double) count, tick);
        }
    }

    private void beam(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double height, int density) {
        // The beam is at least 1 block tall with at least 4 points, and since t stops short of 1
        // the top point sits below h.
        double h = Math.max(1.0, height);
        int points = Math.max(4, density);
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            emit(v, b, l, r, 0, t * h, 0, t, tick);
        }
    }

    private void crown(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double rot, int points) {
        double baseY = PLAYER_HEIGHT + 0.25;
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double a = 2 * Math.PI * t + rot;
            // Even-index points are raised 0.25 above a ring set 0.25 over the player height,
            // which forms the spikes.
            double spike = (i % 2 == 0) ? 0.25 : 0.0;
            emit(v, b, l, r, radius * Math.cos(a), baseY + spike, radius * Math.sin(a), t, tick);
        }
    }

    private void bladeOrbit(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, double rot, int blades) {
        double y = Math.max(0.6, height * 0.6);
        for (int bi = 0; bi < blades; bi++) {
            double angle = 2 * Math.PI * bi / blades + rot;
            // Each blade runs from 60% of the radius to the full radius in 0.2-block steps, so the
            // points per blade depend on radius, not density.
            for (double rr = radius * 0.6; rr <= radius; rr += 0.2) {
                double t = rr / radius;
                emit(v, b, l, r, rr * Math.cos(angle), y, rr * Math.sin(angle), t, tick);
            }
        }
    }

    private void spiritFlame(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double t = i / (double) count;
            double angle = 2 * Math.PI * t + tick * 0.1;
            // Flames circle at 60% of the radius, turning 0.1 radians per tick apart from the
            // layer rotation. Each bobs between 0.3 and 0.6 blocks, with its index as the phase,
            // so the flames move out of step.
            double bob = 0.3 + 0.3 * Math.abs(Math.sin(tick * 0.2 + i));
            emit(v, b, l, r, radius * 0.6 * Math.cos(angle), bob, radius * 0.6 * Math.sin(angle), t, tick);
        }
    }

    private void soulChain(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double height, double rot, int density) {
        int points = Math.max(6, density);
        double y = Math.max(0.5, height * 0.5);
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double angle = 2 * Math.PI * t + rot;
            // Alternating full and 82% radii give a link pattern, while the height waves three
            // times around the circle by 0.15 blocks.
            double link = (i % 2 == 0) ? radius : radius * 0.82;
            emit(v, b, l, r, link * Math.cos(angle), y + 0.15 * Math.sin(angle * 3), link * Math.sin(angle), t, tick);
        }
    }

    private void constellation(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double rot, int density) {
        double y = PLAYER_HEIGHT + 0.6;
        int points = Math.max(6, density / 2);
        double arc = Math.PI * 1.2;
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            // The arc spans 1.2·pi radians, centred on angle 0 before rotation, and turns at 30%
            // of rot. It sits 0.6 above the player height and bulges up by 0.2 in the middle.
            double angle = -arc / 2 + arc * t + rot * 0.3;
            emit(v, b, l, r, radius * Math.cos(angle), y + 0.2 * Math.sin(t * Math.PI), radius * Math.sin(angle), t, tick);
        }
    }

    private void cloak(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double rot, int density) {
        int rings = 5;
        int perRing = Math.max(4, density / rings);
        for (int rg = 0; rg < rings; rg++) {
            // Five rings are stacked 0.34 apart from 0.2 to 1.56 blocks. Each radius wobbles by
            // 0.08 with a per-ring phase, and each ring is twisted 0.3 radians more than the last.
            double y = 0.2 + rg * (1.7 / rings);
            double wobble = radius + 0.08 * Math.sin(tick * 0.15 + rg);
            ring(v, b, l, r, tick, wobble, y, rot + rg * 0.3, perRing);
        }
    }

    private void floatingGlyphs(List<Player> v, Location b, AuraLayer l, AuraRarity r, long tick, double radius, double rot, int count) {
        double y = 1.0 + 0.2 * Math.sin(tick * 0.06);
        for (int i = 0; i < count; i++) {
            double t = i / (double) count;
            double a = 2 * Math.PI * t + rot * 0.5;
            // All glyphs share a slow 0.2-block bob and each adds its own 0.1 bob phased by index;
            // the ring turns at half of rot.
            emit(v, b, l, r, radius * Math.cos(a), y + 0.1 * Math.sin(tick * 0.1 + i), radius * Math.sin(a), t, tick);
        }
    }
}
