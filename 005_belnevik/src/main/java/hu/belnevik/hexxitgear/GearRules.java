/*
 * Defines the gear data: set families, slots, ability costs and timers, passive effect lists, the
 * full-set test, per-slot defense and durability, and the persisted ability State with its codec
 * and tick transitions. It also holds the geometry test for Sage's frontal arc. GearAbilities
 * reads these tables and advances State once per tick through next().
 */
package hu.belnevik.hexxitgear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Pure Hexxit gear rules. */
public final class GearRules {
    public enum Family { TRIBAL, THIEF, SCALE, SAGE }

    public enum Slot { HEAD, CHEST, LEGS, FEET }

    public record Piece(Family family, Slot slot) {}

    public record Effect(String id, int ticks, int amplifier, boolean onlyIfAbsent) {}

    public record Ability(int duration, int cooldown, int xp, int hunger, boolean instant) {}

    /**
     * Durations and cooldowns are in ticks. The hunger cost is half the written figure, so Tribal
     * costs 9 food.
     */
    public static final Map<Family, Ability> ABILITIES = Map.of(
            Family.TRIBAL, new Ability(15 * 20, 80 * 20, 400, 18 / 2, false),
            Family.THIEF, new Ability(30 * 20, 40 * 20, 160, 8 / 2, false),
            Family.SCALE, new Ability(6 * 20, 120 * 20, 400, 24 / 2, false),
            Family.SAGE, new Ability(1, 30 * 20, 500, 12 / 2, true)
    );

    /**
     * Passives are short because applyPassive re-adds them every tick. onlyIfAbsent marks effects
     * that are not renewed while any instance exists.
     */
    public static List<Effect> effects(Family family) {
        var night = new Effect("night_vision", 21 * 20, 0, false);
        return switch (family) {
            case TRIBAL -> List.of(
                    new Effect("haste", 45, 1, false),
                    night,
                    new Effect("jump_boost", 45, 2, false)
            );
            case THIEF -> List.of(
                    new Effect("luck", 45, 1, false),
                    night,
                    new Effect("speed", 45, 2, false)
            );
            case SCALE -> List.of(
                    new Effect("slowness", 45, 0, false),
                    new Effect("resistance", 45, 1, false),
                    new Effect("health_boost", 45 + 15, 4, true),
                    night
            );
            case SAGE -> List.of(
                    new Effect("absorption", 25 * 20, 2, true),
                    new Effect("fire_resistance", 45, 0, false),
                    new Effect("water_breathing", 45, 0, false),
                    night
            );
        };
    }

    /**
     * All four slots must hold a piece for that slot, all of one family. A Scale chest piece
     * placed under LEGS fails.
     */
    public static Optional<Family> fullSet(Map<Slot, Piece> pieces) {
        Family family = null;
        for (var slot : Slot.values()) {
            var piece = pieces.get(slot);
            if (piece == null || piece.slot() != slot) return Optional.empty();
            if (family == null) family = piece.family();
            else if (piece.family() != family) return Optional.empty();
        }
        return Optional.ofNullable(family);
    }

    /**
     * A full set totals 20 defense, which GearArmorMath divides by 22.
     */
    public static int defense(Slot slot) {
        return switch (slot) {
            case HEAD, FEET -> 3;
            case CHEST -> 8;
            case LEGS -> 6;
        };
    }

    /** Durability is the vanilla per-slot base multiplied by 33. */
    public static int durability(Slot slot) {
        int vanillaSlotBase = switch (slot) {
            case HEAD -> 11;
            case CHEST -> 16;
            case LEGS -> 15;
            case FEET -> 13;
        };
        // Example: the chest is 33 * 16 = 528.
        return 33 * vanillaSlotBase;
    }

    public static int wear(int damage, int maxDamage, boolean creative) {
        // Non-creative wear adds one and caps at maxDamage. addExact throws instead of wrapping
        // past Integer.MAX_VALUE.
        return creative ? damage : Math.min(maxDamage, Math.addExact(damage, 1));
    }

    /**
     * Mirrors GearAbilities.activate: both timers must be zero, and the player is either creative
     * or can pay both costs.
     */
    public static boolean canActivate(Ability ability, boolean creative, int experience, int food, State state) {
        return state.active() == 0
                && state.cooldown() == 0
                && (creative
                || experience >= ability.xp() && food >= ability.hunger());
    }

    /**
     * family is a Family name, or empty for IDLE; active and cooldown count ticks.
     */
    public record State(String family, int active, int cooldown, boolean started) {
        private static final Codec<String> FAMILY_CODEC =
                Codec.STRING.validate(family -> {
                    try {
                        if (!family.isEmpty()) Family.valueOf(family);
                        return DataResult.success(family);
                    } catch (IllegalArgumentException exception) {
                        return DataResult.error(() -> "Unknown Hexxit set: " + family);
                    }
                });

        public static final Codec<State> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                FAMILY_CODEC.fieldOf("family").forGetter(State::family),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("active").forGetter(State::active),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("cooldown").forGetter(State::cooldown),
                Codec.BOOL.fieldOf("started").forGetter(State::started)
        ).apply(instance, State::new));

        public State {
            if (!family.isEmpty()) Family.valueOf(family);
            if (active < 0 || cooldown < 0) throw new IllegalArgumentException("Negative gear timer");
        }

        public static final State IDLE = new State("", 0, 0, false);

        /**
         * Active counts down first and sets started, then cooldown counts down, and when both
         * reach 0 the family is dropped. Example: (SAGE,1,600,false) becomes (SAGE,0,600,true),
         * then (SAGE,0,599,true), through to IDLE.
         */
        public State next() {
            if (active > 0) return new State(family, active - 1, cooldown, true);
            if (cooldown > 0) return new State(family, 0, cooldown - 1, started);
            return IDLE;
        }

        public State cancel() {
            // Ends the active phase immediately but keeps the cooldown.
            return new State(family, 0, cooldown, started);
        }
    }

    /** Whether an offset lies in Sage's 3.5-block arc in front of the given yaw. */
    public static boolean inArcaneFront(float yaw, double rightX, double forwardZ) {
        float normalizedYaw = yaw % 360.0F;
        if (normalizedYaw < 0) normalizedYaw += 360;
        // The acos and asin results are converted to degrees. An offset beyond 3.5 makes either
        // result NaN, and the test returns false. Because acos ranges 0 to 180 and asin -90 to 90,
        // the test needs a positive signed x and forwardZ below 3.5.
        double x = Math.acos(rightX * xMultiplier(360 + (90 + normalizedYaw) % 360 * -1, rightX, forwardZ) / 3.5D)
                / 0.017453292519943295D;
        double z = Math.asin(forwardZ / 3.5D) / 0.017453292519943295D;
        return x + 360 > 270 && x < 90 && z + 360 > 270 && z < 90;
    }

    private static double xMultiplier(double direction, double rightX, double forwardZ) {
        // Yaw 0 gives direction 270 and a multiplier of 1; yaw 90 gives 180 and -1.
        if (direction <= 90 || direction >= 270) return 1;
        if (forwardZ < 0 && rightX > 0 && direction >= 90 && direction <= 135) return 1;
        return -1;
    }

    private GearRules() {}
}
