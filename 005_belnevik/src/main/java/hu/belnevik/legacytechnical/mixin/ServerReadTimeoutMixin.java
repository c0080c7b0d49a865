/*
 * Rewrites the timeout string constant in the connection listener's static initializer with the
 * policy's read timeout in whole seconds.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.server.network.ServerConnectionListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Replaces the read timeout duration with the configured whole-second value. */
@Mixin(ServerConnectionListener.class)
public abstract class ServerReadTimeoutMixin {
    /**
     * Runs once, at class initialization, so later policy changes don't reach it; integer division
     * truncates, so 45500 ms gives 45 and 999 ms gives 0.
     */
    @ModifyConstant(method = "<clinit>", constant = @Constant(stringValue = "30"), require = 1)
    private static String legacy$readSeconds(String value) { return Long.toString(TechnicalPolicy.get().readTimeoutMillis() / 1_000L); }
}
