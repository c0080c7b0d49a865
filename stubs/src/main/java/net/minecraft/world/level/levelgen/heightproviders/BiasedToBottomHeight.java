// Stand-in for Minecraft's BiasedToBottomHeight: a y between two anchors that favours the bottom.
package net.minecraft.world.level.levelgen.heightproviders;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public record BiasedToBottomHeight(VerticalAnchor minInclusive, VerticalAnchor maxInclusive, int inner) implements HeightProvider {
    public static BiasedToBottomHeight of(VerticalAnchor minInclusive, VerticalAnchor maxInclusive, int inner) { return new BiasedToBottomHeight(minInclusive, maxInclusive, inner); }
    @Override public int sample(RandomSource random, WorldGenerationContext context) {
        int min = minInclusive.y(), max = maxInclusive.y();
        // An empty range gives min silently here, while the game also logs a warning.
        if (max - min - inner + 1 <= 0) return min;
        int inside = random.nextInt(max - min - inner + 1);
        return random.nextInt(inside + inner) + min;
    }
}
