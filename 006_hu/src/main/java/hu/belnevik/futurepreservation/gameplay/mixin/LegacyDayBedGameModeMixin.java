/*
 * Hooks the server's block-use handling so that after every useItemOn call, whatever its result,
 * LegacyGameplayBlocks.finishOriginalDayBedUse runs with the player, level and hit. The
 * interaction result is left unchanged.
 */
package hu.belnevik.futurepreservation.gameplay.mixin;

import hu.belnevik.futurepreservation.gameplay.LegacyGameplayBlocks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerPlayerGameMode.class, remap = false)
public abstract class LegacyDayBedGameModeMixin {
	/**
	 * Injecting at RETURN puts the call after the vanilla interaction on each return path; remap =
	 * false makes the method name match as written.
	 */
	@Inject(method = "useItemOn", at = @At("RETURN"), remap = false)
	private void preserveOriginalDayBedAfterNativeUse(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> returnValue) {
		LegacyGameplayBlocks.finishOriginalDayBedUse(player, level, hit);
	}
}
