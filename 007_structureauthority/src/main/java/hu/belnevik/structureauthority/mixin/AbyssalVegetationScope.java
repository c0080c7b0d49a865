/*
 * Runs the wasteland vegetation patch inside a FutureFeatureScope that owns a fixed box of columns
 * beside the patch surface position. The patch is skipped when that scope is refused.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.FutureFeatureScope;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "hu.belnevik.abyssal.forge.NativeWastelandVegetation", remap = false)
public abstract class AbyssalVegetationScope {
    @WrapMethod(method = "patch(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/util/RandomSource;"
            + "Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;)V")
    private static void authorityPatch(WorldGenLevel level, RandomSource random, BlockPos surface, Block leaves,
            Operation<Void> original) {
        // Full-height box over the columns 1 to 30 blocks past the patch origin.
        BoundingBox owned;
        try {
            // For example, a surface at x=100, z=-5 gives x 101..130 and z -4..25, spanning the
            // level's minimum to maximum Y.
            owned = new BoundingBox(Math.addExact(surface.getX(), 1), level.getMinY(),
                    Math.addExact(surface.getZ(), 1), Math.addExact(surface.getX(), 30),
                    level.getMaxY(), Math.addExact(surface.getZ(), 30));
        } catch (ArithmeticException ignored) {
            // addExact throws when adding up to 30 to x or z would overflow an int, and the patch
            // then does not run at all.
            return;
        }
        // A null scope means admission was refused, so the patch is skipped. A granted scope is
        // closed even if the patch throws.
        try (var scope = FutureFeatureScope.admit(level, owned)) {
            if (scope != null) original.call(level, random, surface, leaves);
        }
    }
}
