/*
 * Wraps the lake feature's place method so that it only runs after FutureFeatureScope admits a box
 * covering the lake's column, and then runs inside that scope. When the box cannot be built or is
 * refused, the lake is reported as not placed and the feature body is skipped.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.FutureFeatureScope;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

// Admits the full-height lake envelope before the lake feature runs.
@Pseudo
@Mixin(targets = "hu.belnevik.abyssal.forge.NativeWastelandLake", remap = false)
public abstract class AbyssalLakeScope {
    @WrapMethod(method =
            "place(Lnet/minecraft/world/level/WorldGenLevel;" +
                    "Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;" +
                    "Lnet/minecraft/world/level/block/state/BlockState;)Z")
    private static boolean authorityLake(WorldGenLevel level, RandomSource random,
                                         BlockPos origin, BlockState fluid,
                                         Operation<Boolean> original) {
        final BoundingBox envelope;
        try {
            // The box spans 16 blocks on X and Z around the origin and runs from getMinY to
            // getMaxY. For example, origin x=100, z=-40 gives x 92..107 and z -48..-33. Exact
            // arithmetic throws instead of wrapping near the int limits.
            envelope = new BoundingBox(Math.subtractExact(origin.getX(), 8), level.getMinY(),
                    Math.subtractExact(origin.getZ(), 8), Math.addExact(origin.getX(), 7),
                    level.getMaxY(), Math.addExact(origin.getZ(), 7));
        } catch (ArithmeticException saturated) {
            return false;
        }

        final FutureFeatureScope scope =
                FutureFeatureScope.admit(level, envelope);
        // A null scope means the envelope was refused.
        if (scope == null)
            return false;
        // The scope stays open for the whole wrapped call and is closed even if that call throws.
        try (scope) {
            return original.call(level, random, origin, fluid);
        }
    }
}
