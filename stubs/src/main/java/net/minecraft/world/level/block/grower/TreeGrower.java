// Stand-in for Minecraft's TreeGrower: which configured tree features a sapling may grow into.
package net.minecraft.world.level.block.grower;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;

public class TreeGrower {
    private final String name;
    private final WeightedList<ResourceKey<?>> trees;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public TreeGrower(String name, WeightedList megaTrees, WeightedList trees, WeightedList flowers, Object secondChance) {
        this.name = name; this.trees = trees.isEmpty() ? megaTrees : trees;
    }

    public String name() { return name; }

    /**
     * Grows a tree in place of the sapling: a tree feature the grower names (its trees, or its first
     * list when it names none there), built with its codec's
     * defaults (the stand-in has no configured features), else a plain tree, a trunk of 4 to 6 logs
     * under a cap of leaves. False when there is no room.
     */
    public boolean growTree(net.minecraft.server.level.ServerLevel level, net.minecraft.world.level.chunk.ChunkGenerator generator,
                            net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.util.RandomSource random) {
        var named = trees.getRandom(random).flatMap(key -> net.minecraft.core.registries.BuiltInRegistries.FEATURE.getOptional(key.identifier()));
        if (named.isPresent()) {
            var feature = named.get().codec().parse(com.mojang.serialization.JsonOps.INSTANCE, new com.google.gson.JsonObject()).result();
            if (feature.isPresent()) return feature.get().place(level, generator, random, pos);
        }
        int height = 4 + random.nextInt(3);
        for (int y = 1; y <= height + 1; y++) if (!level.getBlockState(pos.above(y)).canBeReplaced()) return false;
        for (int y = 0; y < height; y++) level.setBlock(pos.above(y), net.minecraft.world.level.block.Blocks.OAK_LOG.defaultBlockState(), 3);
        for (int dy = height - 2; dy <= height; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    var leaf = pos.offset(dx, dy, dz);
                    if (level.getBlockState(leaf).canBeReplaced()) level.setBlock(leaf, net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState(), 3);
                }
        return true;
    }
}
