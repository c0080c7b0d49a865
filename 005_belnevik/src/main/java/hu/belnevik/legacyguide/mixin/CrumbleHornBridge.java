/*
 * Hooks the return of the crumble horn's crumbleBlock and reports each successful crumble to guide
 * progress as an item use.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "twilightforest.item.CrumbleHornItem", remap = false)
public abstract class CrumbleHornBridge {
    @Inject(method = "crumbleBlock", at = @At("RETURN"), remap = false)
    private void legacyGuide(ServerLevel level, LivingEntity user, BlockPos pos, CallbackInfoReturnable<Boolean> reply) {
        // Reports only when crumbleBlock returned true and the user is a server player. The
        // reported stack is the item the player is currently using.
        if (Boolean.TRUE.equals(reply.getReturnValue()) && user instanceof ServerPlayer player) GuideProgress.itemUsed(player, player.getUseItem());
    }
}
