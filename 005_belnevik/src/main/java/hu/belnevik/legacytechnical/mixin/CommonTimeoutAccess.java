/*
 * Accessor and invoker interface over the server's shared packet listener, letting other code
 * reset the keep-alive send time, pending flag and challenge, or start a keep-alive check
 * directly.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/// Exposes small pieces of vanilla keep-alive state.
@Mixin(ServerCommonPacketListenerImpl.class)
public interface CommonTimeoutAccess {
    @Accessor("keepAliveTime") void legacy$keepAliveTime(long value);
    @Accessor("keepAlivePending") void legacy$keepAlivePending(boolean value);
    @Accessor("keepAlivePending") boolean legacy$keepAlivePending();
    @Accessor("keepAliveChallenge") long legacy$keepAliveChallenge();
    /**
     * Runs the vanilla keep-alive method, so the hooks KeepAliveTimeoutMixin places on it apply to
     * this call too.
     */
    @Invoker("keepConnectionAlive") void legacy$keepConnectionAlive();
}
