/*
 * Reapplies ReachPolicy at the end of each updatePlayerAttributes call, so the policy acts on the
 * attributes vanilla has just recalculated.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.reach.ReachPolicy;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies the reach policy after every vanilla `ServerPlayer` attribute update. */
@Mixin(ServerPlayer.class)
public abstract class PlayerRangeMixin {
    @Inject(method = "updatePlayerAttributes", at = @At("TAIL"), require = 1)
    private void legacy$rangePolicy(CallbackInfo callback) {
        // Runs at TAIL, after vanilla finishes, so that same call cannot overwrite the policy's
        // changes.
        ReachPolicy.apply((ServerPlayer)(Object) this);
    }
}
