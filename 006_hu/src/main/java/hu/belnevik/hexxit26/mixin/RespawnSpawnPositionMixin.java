/*
 * At the start of ServerPlayer.adjustSpawnLocation, asks RespawnSearch for a position installed by
 * resumeWith for this same player, level and suggestion, and returns it in place of the vanilla
 * search. Outside a resumed respawn, preparedPosition gives null and the method runs as usual.
 */
package hu.belnevik.hexxit26.mixin;

import hu.belnevik.hexxit26.RespawnSearch;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns the prepared world-spawn position from adjustSpawnLocation while a deferred respawn is
 * being resumed.
 */
@Mixin(value = ServerPlayer.class, remap = false)
public abstract class RespawnSpawnPositionMixin {
    @Inject(method = "adjustSpawnLocation", at = @At("HEAD"), cancellable = true)
    private void hexxit$usePreparedWorldSpawn(
        ServerLevel level,
        BlockPos suggestion,
        CallbackInfoReturnable<BlockPos> callback
    ) {
        var prepared = RespawnSearch.preparedPosition((ServerPlayer) (Object) this, level, suggestion);
        if (prepared != null) callback.setReturnValue(prepared);
    }
}
