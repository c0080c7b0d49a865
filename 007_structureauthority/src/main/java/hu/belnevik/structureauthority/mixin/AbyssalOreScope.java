/*
 * Wraps the ore vein helper so that a vein is only placed after FutureFeatureScope admits the box
 * the vein will occupy, and is then placed inside that scope. A refused box makes the helper
 * return false without running.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.abyssal.forge.NativeProtectedOreFeature;
import hu.belnevik.structureauthority.FutureFeatureScope;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

// Admits the eventual ore envelope before the vein helper runs.
@Pseudo
@Mixin(targets = "hu.belnevik.abyssal.forge.NativeWastelandOres", remap = false)
public abstract class AbyssalOreScope {
    @WrapMethod(method =
            "vein(Lnet/minecraft/world/level/WorldGenLevel;" +
                    "Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;" +
                    "Lnet/minecraft/world/level/block/Block;I)Z")
    private static boolean authorityVein(WorldGenLevel level, RandomSource random,
                                         BlockPos origin, Block block, int radius,
                                         Operation<Boolean> original) {
        // The box comes from NativeProtectedOreFeature.volume, given the origin shifted by 8 on X
        // and Z and the vein's own radius. For example, origin (0, 40, 0) is passed as (8, 40, 8).
        final BoundingBox envelope = NativeProtectedOreFeature.volume(origin.offset(8, 0, 8), radius);

        final FutureFeatureScope scope =
                FutureFeatureScope.admit(level, envelope);
        if (scope == null)
            return false;
        // Closing the scope after the call, even on an exception, keeps the admission limited to
        // this one vein.
        try (scope) {
            return original.call(level, random, origin, block, radius);
        }
    }
}
