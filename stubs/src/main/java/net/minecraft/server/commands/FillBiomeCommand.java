// Stand-in for Minecraft's FillBiomeCommand: sets the biome of every 4x4x4 cell in a box whose
// current biome passes the filter; answers the count changed, or the error.
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

public final class FillBiomeCommand {
    private FillBiomeCommand() {}

    /**
     * Unlike the game's, this skips the volume limit and loaded-chunk checks, so it never answers
     * an error, and its feedback is plain text rather than a translated message.
     */
    public static Either<Integer, CommandSyntaxException> fill(ServerLevel level, BlockPos from, BlockPos to, Holder<Biome> biome,
                                                              Predicate<Holder<Biome>> filter, Consumer<Supplier<Component>> feedback) {
        int count = 0;
        for (int x = Math.min(from.getX(), to.getX()) >> 2; x <= Math.max(from.getX(), to.getX()) >> 2; x++)
            for (int y = Math.min(from.getY(), to.getY()) >> 2; y <= Math.max(from.getY(), to.getY()) >> 2; y++)
                for (int z = Math.min(from.getZ(), to.getZ()) >> 2; z <= Math.max(from.getZ(), to.getZ()) >> 2; z++) {
                    BlockPos cell = new BlockPos(x << 2, y << 2, z << 2);
                    Holder<Biome> current;
                    try { current = level.getBiome(cell); } catch (IllegalStateException noBiome) { current = null; }
                    if (current != null && !filter.test(current)) continue;
                    level.setBiome(cell, biome);
                    count++;
                }
        int changed = count;
        feedback.accept(() -> Component.literal(changed + " biome entries set"));
        return Either.left(changed);
    }
}
