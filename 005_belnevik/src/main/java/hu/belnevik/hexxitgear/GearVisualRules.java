/*
 * Looks up the client-side visuals for a gear family: whether an effect is due on a given tick,
 * its translation key, its sound id and the particles to spawn. particles() checks due() first, so
 * a family only gets particles on ticks that due() allows. No state is kept, and every list
 * returned is a fresh immutable copy.
 */
package hu.belnevik.hexxitgear;

import java.util.ArrayList;
import java.util.List;

public final class GearVisualRules {
    public record Particle(String type, double x, double y, double z, double vx, double vy, double vz, int color) {}

    /**
     * Arrow-form cases do not fall through, so THIEF and SAGE reach the final false unless visuals
     * are forced. For example, tick 40 is due for both TRIBAL and SCALE, while tick 30 is due only
     * for SCALE.
     */
    public static boolean due(GearRules.Family family, boolean forceVisuals, int tick) {
        if (forceVisuals) return true;
        switch (family) {
            case TRIBAL -> {
                if (tick % 20 == 0) return true;
            }
            case SCALE -> {
                if (tick % 10 == 0) return true;
            }
        }
        return false;
    }

    public static String abilityKey(GearRules.Family family) {
        String s = switch (family) {
            case THIEF -> "stealth";
            case TRIBAL -> "rampage";
            case SAGE -> "lift";
            case SCALE -> "shield";
        };
        return "ability.hexxitgear." + s;
    }

    public static String sound(GearRules.Family family) {
        return switch (family) {
            case THIEF -> "entity.illusioner.mirror_move";
            case TRIBAL -> "entity.lightning_bolt.thunder";
            case SAGE -> "entity.evoker.cast_spell";
            case SCALE -> "entity.illusioner.prepare_mirror";
        };
    }

    public static List<Particle> particles(GearRules.Family family, boolean forceVisuals, int tick) {
        // SAGE never gets ring particles here; its lifted effect comes from liftedParticles()
        // instead.
        if (!due(family, forceVisuals, tick) || family == GearRules.Family.SAGE) return List.of();
        List<Particle> out = new ArrayList<>(36);
        // Runs thirty-six steps, and i is passed straight to sin and cos.
        for (int i = 0; i < 360; i += 10) {
            switch (family) {
                case THIEF -> {
                    if (forceVisuals) out.add(new Particle("smoke", 0, 4, 0, Math.sin(i) * 0.1, -0.8, Math.cos(i) * 0.1, 0xFFFFFFFF));
                }
                case TRIBAL -> out.add(new Particle("end_rod", 0, 0, 0, Math.sin(i) * 0.1, 0.1, Math.cos(i) * 0.1, 0xFF0000));
                case SCALE -> out.add(new Particle("end_rod", Math.sin(i), 0, Math.cos(i), 0, 0.2, 0, 0xFF));
            }
        }
        return List.copyOf(out);
    }

    public static List<Particle> liftedParticles() {
        List<Particle> out = new ArrayList<>(10);
        // Spawns ten particles from one point, with upward speed rising in 0.1 steps from 0.1 for
        // the first to 1.0 for the last.
        for (int i = 0; i < 10; i++) out.add(new Particle("dragon_breath", 0, 0, 0, 0, (i + 1) * 0.1, 0, 0xFFFFFFFF));
        return List.copyOf(out);
    }

    private GearVisualRules() {}
}
