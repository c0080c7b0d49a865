/*
 * Cancels ServerPlayerGameMode.abortDestroyBlock at its start whenever the given position differs
 * from destroyPos, so an abort for another block leaves the current mining in place.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ignores abort requests for a block other than the one currently being mined.
 */
@Mixin(value = ServerPlayerGameMode.class, remap = false)
public abstract class MiningAbortPositionMixin {
    @Shadow private BlockPos destroyPos;

    @Inject(method = "abortDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void hexxit$ignoreAbortForAnotherBlock(
        BlockPos pos,
        int sequence,
        CallbackInfo ci
    ) {
        // Compared with equals; a null destroyPos makes every abort be ignored.
        if (!pos.equals(destroyPos)) ci.cancel();
    }
}
