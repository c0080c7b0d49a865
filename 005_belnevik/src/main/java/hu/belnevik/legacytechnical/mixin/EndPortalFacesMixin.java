/*
 * Overrides which faces the end portal block entity reports for rendering: while its block state
 * is END_PORTAL, only the top and bottom faces are drawn.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Renders end-portal faces as horizontal planes only. */
@Mixin(TheEndPortalBlockEntity.class)
public abstract class EndPortalFacesMixin {
    @Inject(method = "shouldRenderFace", at = @At("HEAD"), cancellable = true, require = 1)
    private void legacy$horizontalSurfaces(Direction face, CallbackInfoReturnable<Boolean> callback) {
        // Any other block state skips the override and keeps the vanilla answer; the Y-axis test
        // accepts exactly UP and DOWN, so NORTH returns false.
        if (((TheEndPortalBlockEntity)(Object) this).getBlockState().is(Blocks.END_PORTAL)) {
            callback.setReturnValue(face.getAxis() == Direction.Axis.Y);
        }
    }
}
