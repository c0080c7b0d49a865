// Stand-in for Minecraft's MaterialRules: builders of surface material rules, kept as plain data
// (the stand-in generators do not run surface rules).
package net.minecraft.world.level.levelgen.material;

import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.material.condition.MaterialCondition;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.placement.CaveSurface;

public final class MaterialRules {
    private MaterialRules() {}

    /**
     * Unlike the game's surface rules and conditions, none of these records has a codec, so none
     * can be read from or written to data.
     */
    public record StateRule(BlockState state) implements MaterialRule {}
    public record SequenceRule(List<MaterialRule> rules) implements MaterialRule {}
    public record TestRule(MaterialCondition condition, MaterialRule then) implements MaterialRule {}
    public record StoneDepthCheck(int offset, boolean addSurfaceDepth, CaveSurface surface) implements MaterialCondition {}
    public record BiomeCondition(Set<ResourceKey<Biome>> biomes) implements MaterialCondition {}
    public record YCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) implements MaterialCondition {}
    public record WaterCheck(int offset, int surfaceDepthMultiplier) implements MaterialCondition {}
    public record AbovePreliminarySurface() implements MaterialCondition {}

    public static MaterialRule state(BlockState state) { return new StateRule(state); }
    public static MaterialRule sequence(MaterialRule... rules) { return new SequenceRule(List.of(rules)); }
    public static MaterialRule ifTrue(MaterialCondition condition, MaterialRule then) { return new TestRule(condition, then); }
    public static MaterialCondition stoneDepthCheck(int offset, boolean addSurfaceDepth, CaveSurface surface) { return new StoneDepthCheck(offset, addSurfaceDepth, surface); }
    /**
     * The registry argument is ignored, and the keys go into Set.of, which throws on a repeated
     * key where the game would keep them as a list.
     */
    @SafeVarargs public static MaterialCondition isBiome(Registry<Biome> biomes, ResourceKey<Biome>... keys) { return new BiomeCondition(Set.of(keys)); }
    public static MaterialCondition yBlockCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) { return new YCheck(anchor, surfaceDepthMultiplier); }
    public static MaterialCondition waterBlockCheck(int offset, int surfaceDepthMultiplier) { return new WaterCheck(offset, surfaceDepthMultiplier); }
    public static MaterialCondition abovePreliminarySurface() { return new AbovePreliminarySurface(); }
}
