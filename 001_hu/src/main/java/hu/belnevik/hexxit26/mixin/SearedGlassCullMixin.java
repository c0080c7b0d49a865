/*
 * Hooks BlockBehaviour.skipRendering at its head to hide the shared face between two blocks of
 * forgeweave:seared_glass.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips rendering the faces between two adjacent seared glass blocks.
 */
@Mixin(value = BlockBehaviour.class, remap = false)
public abstract class SearedGlassCullMixin {
    @Inject(method = "skipRendering", at = @At("HEAD"), cancellable = true, require = 1)
    private void hexxit$glassInternalFace(BlockState state, BlockState neighbor,
                                          Direction face,
                                          CallbackInfoReturnable<Boolean> ci) {
        // The same-block test comes first, so the registry lookup runs only when both sides match;
        // seared glass next to any other block falls through to the original check, which still
        // decides that face.
        if (state.getBlock() == neighbor.getBlock()
                && BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()
                .equals("forgeweave:seared_glass")) ci.setReturnValue(true);
    }
}
