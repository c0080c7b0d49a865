/*
 * Invoker interface letting other code run a server player's private attribute update on demand.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/// Exposes the player's attribute update so its interaction range can be recomputed.
@Mixin(ServerPlayer.class)
public interface ServerPlayerRangeAccess {
    /**
     * Calling it also triggers PlayerRangeMixin, which reapplies the reach policy.
     */
    @Invoker("updatePlayerAttributes") void legacy$updatePlayerAttributes();
}
