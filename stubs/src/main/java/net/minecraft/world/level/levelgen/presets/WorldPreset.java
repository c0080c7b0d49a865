// Stand-in for Minecraft's WorldPreset: a named set of dimensions (level stems) a world starts with.
package net.minecraft.world.level.levelgen.presets;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

public record WorldPreset(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
    public java.util.Optional<LevelStem> overworld() {
        return dimensions.entrySet().stream().filter(e -> e.getKey().identifier().getPath().equals("overworld")).map(Map.Entry::getValue).findFirst();
    }
}
