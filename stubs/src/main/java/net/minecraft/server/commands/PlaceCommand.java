// Stand-in for Minecraft's PlaceCommand: /place structure generates a structure's start at a position and writes it chunk by chunk.
package net.minecraft.server.commands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class PlaceCommand {
    /** 1 when the structure was placed, 0 when it has no valid start there. */
    public static int placeStructure(CommandSourceStack source, Holder.Reference<Structure> structure, BlockPos pos) {
        ServerLevel level = source.getLevel();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        var state = level.getChunkSource().getGeneratorState();
        StructureStart start = structure.value().generate(structure, level.dimension(), level.registryAccess(), generator, generator.getBiomeSource(),
                state.randomState().sampler(), state.randomState(), level.getStructureTemplateManager(), level.getSeed(), new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4),
                0, level, biome -> true);
        // The game's command throws a failure error here instead of sending a message and
        // answering 0.
        if (!start.isValid()) {
            source.sendFailure(Component.translatable("commands.place.structure.failed"));
            return 0;
        }
        // Unlike the game's, the chunks the box covers are not first checked to be loaded.
        BoundingBox box = start.getBoundingBox();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++)
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                start.placeInChunk(level, level.structureManager(), generator, level.getRandom(),
                        new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), level.getMaxY(), chunk.getMaxBlockZ()), chunk);
            }
        source.sendSuccess(() -> Component.translatable("commands.place.structure.success", structure.key().identifier().toString(), pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }

    private PlaceCommand() {}
}
