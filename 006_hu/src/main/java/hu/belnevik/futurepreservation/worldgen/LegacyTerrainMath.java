/*
 * Pure arithmetic behind the surface remap. It maps biome ids to base-height and variation
 * profiles and blends them over a 5x5 quart neighbourhood. A surface Y moves from one profile to
 * another by keeping its offset from the profile's centre, scaled by the ratio of their scales.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.function.BiFunction;

public final class LegacyTerrainMath {
    public record Profile(double baseHeight, double variation) {
    }

    public static final Profile FROZEN = new Profile(1.0, 0.0);

    public static Profile originalProfile(String id) {
        return switch (id) {
            case "minecraft:ocean", "minecraft:frozen_ocean" -> new Profile(-1.0, 0.1);
            case "minecraft:deep_ocean", "minecraft:deep_frozen_ocean" ->
                new Profile(-1.8, 0.1);
            case "minecraft:river", "minecraft:frozen_river" -> new Profile(-0.5, 0.0);
            case "minecraft:beach", "minecraft:snowy_beach" -> new Profile(0.0, 0.025);
            case "minecraft:plains", "minecraft:snowy_plains",
                "minecraft:desert", "minecraft:savanna" -> new Profile(0.125, 0.05);
            case "minecraft:ice_spikes" -> new Profile(0.425, 0.450_000_02);
            case "minecraft:taiga", "minecraft:snowy_taiga",
                "minecraft:old_growth_pine_taiga", "minecraft:old_growth_spruce_taiga" ->
                new Profile(0.2, 0.2);
            case "futureminecraf:frozenocean" -> FROZEN;
            // Ids not listed fall back to base 0.1 and variation 0.2.
            default -> new Profile(0.1, 0.2);
        };
    }

    /**
     * Each weight is 10/sqrt(d²+0.2)/(base+2), and neighbours higher than the centre count half.
     * This needs every base above -2; the lowest listed value is -1.8. For an ocean centre (-1.0),
     * the centre weight is about 22.36 and a frozen neighbour at distance 1 weighs about 1.52. The
     * centre is also queried once more inside the loop.
     */
    public static Profile blend(BiFunction<Integer, Integer, Profile> query) {
        Profile center = query.apply(0, 0);
        double totalWeight = 0.0;
        double totalBase = 0.0;
        double totalVariation = 0.0;
        for (int xOffset = -2; xOffset <= 2; xOffset++) {
            for (int zOffset = -2; zOffset <= 2; zOffset++) {
                Profile profile = query.apply(xOffset, zOffset);
                double weight = 10.0
                    / Math.sqrt(xOffset * xOffset + zOffset * zOffset + 0.2)
                    / (profile.baseHeight + 2.0);
                if (profile.baseHeight > center.baseHeight) {
                    weight /= 2.0;
                }
                totalBase += profile.baseHeight * weight;
                totalVariation += profile.variation * weight;
                totalWeight += weight;
            }
        }
        return new Profile(totalBase / totalWeight, totalVariation / totalWeight);
    }

    /**
     * Divides by 8000 and flips negatives to positive times 0.3, then applies 3x-2. Negative
     * results are halved, floored at -1 and divided by 2.8; positive ones are capped at 1 and
     * divided by 8. A raw value of 0 gives -0.357, and results stay within [-0.357, 0.125].
     */
    public static double shapedDepth(double rawDepth) {
        double depth = rawDepth / 8000.0;
        if (depth < 0.0) {
            depth = -depth * 0.3;
        }
        depth = depth * 3.0 - 2.0;
        if (depth < 0.0) {
            depth = depth / 2.0;
            if (depth < -1.0) {
                depth = -1.0;
            }
            return depth / 1.4 / 2.0;
        }
        if (depth > 1.0) {
            depth = 1.0;
        }
        return depth / 8.0;
    }

    public static double scale(Profile profile) {
        // A variation of 0 gives 0.1 and ocean's 0.1 gives 0.19, so scale is never zero for the
        // listed profiles.
        return profile.variation * 0.9 + 0.1;
    }

    public static double centerY(Profile profile, double depth) {
        // At depth 0, FROZEN centres at 80.75 and ocean at 46.75.
        double offset = 8.5 + ((profile.baseHeight * 4.0 - 1.0) / 8.0 + depth * 0.2)
            * 8.5 / 8.0 * 4.0;
        return offset * 8.0;
    }

    public static double verticalBias(double y, Profile profile, double depth) {
        // The constant factor is 6. Values below the centre are multiplied by 4.
        double value = (y / 8.0 - centerY(profile, depth) / 8.0) * 12.0 * 128.0 / 256.0
            / scale(profile);
        return value < 0.0 ? value * 4.0 : value;
    }

    public static int remapSurface(int oldSurface, Profile original, Profile modified) {
        // Going from ocean (centre 46.75, scale 0.19) to FROZEN (80.75, 0.1), surface 40 becomes
        // 80.75 - 6.75 × 0.1 / 0.19 ≈ 77.2, which rounds to 77.
        return (int) Math.round(
            centerY(modified, 0.0)
                + (oldSurface - centerY(original, 0.0)) * scale(modified) / scale(original)
        );
    }

    private LegacyTerrainMath() {
    }
}
