/*
 * Replaces the 600-tick limit in the login listener's tick method with the configured
 * loginTimeoutTicks.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Configures the login timeout measured in login ticks. */
@Mixin(ServerLoginPacketListenerImpl.class)
public abstract class LoginTimeoutMixin {
    /**
     * Read every tick; at twenty ticks per second, the vanilla 600 ticks is thirty seconds.
     */
    @ModifyConstant(method = "tick", constant = @Constant(intValue = 600), require = 1)
    private int legacy$loginTicks(int value) { return TechnicalPolicy.get().loginTimeoutTicks(); }
}
