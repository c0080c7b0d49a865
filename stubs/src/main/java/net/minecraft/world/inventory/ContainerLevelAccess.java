// Stand-in for Minecraft's ContainerLevelAccess: the level and position a block menu belongs to.
package net.minecraft.world.inventory;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = action -> {};

    void execute(BiConsumer<Level, BlockPos> action);

    /** The function's answer for the level and position, or the fallback when there is none (NULL). */
    default <T> T evaluate(java.util.function.BiFunction<Level, BlockPos, T> function, T fallback) {
        Object[] result = {fallback};
        execute((level, pos) -> result[0] = function.apply(level, pos));
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return action -> action.accept(level, pos);
    }
}
