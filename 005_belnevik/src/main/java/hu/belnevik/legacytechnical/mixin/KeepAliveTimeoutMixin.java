/*
 * Changes the server's keep-alive loop. The 15-second constant becomes the configured interval.
 * While a challenge is still pending, the whole keepConnectionAlive call is skipped until
 * TechnicalPolicy reports that the wait has expired.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Uses the configured keep-alive interval and waits on a pending challenge until it has expired.
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class KeepAliveTimeoutMixin {
    @Shadow private boolean keepAlivePending;
    @Shadow private long keepAliveTime;

    @Inject(method = "keepConnectionAlive", at = @At("HEAD"), cancellable = true, require = 1)
    private void legacy$waitForExistingChallenge(CallbackInfo callback) {
        // Elapsed time is measured from keepAliveTime, the stored send time; when nothing is
        // pending or the wait has expired, vanilla's body runs unchanged.
        if (keepAlivePending && !TechnicalPolicy.keepAliveExpired(Util.getMillis() - keepAliveTime)) callback.cancel();
    }

    /**
     * The policy value is read on each call, so an interval of 5000 makes the next challenge wait
     * five seconds.
     */
    @ModifyConstant(method = "keepConnectionAlive", constant = @Constant(longValue = 15_000L), require = 1)
    private long legacy$keepAliveInterval(long value) { return TechnicalPolicy.get().keepAliveMillis(); }
}
