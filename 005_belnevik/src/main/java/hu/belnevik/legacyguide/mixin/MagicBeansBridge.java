/*
 * Hooks the return of the magic beans item's useOn and reports a successful use to guide progress
 * as an item use.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "twilightforest.item.MagicBeansItem", remap = false)
public abstract class MagicBeansBridge {
    @Inject(method = "useOn", at = @At("RETURN"), remap = false)
    private void legacyGuide(UseOnContext context, CallbackInfoReturnable<InteractionResult> reply) {
        // consumesAction is true only for a successful result, and the player must be server-side.
        // A fresh magic_beans stack is looked up by id and reported, not the stack held in the
        // context.
        if (reply.getReturnValue().consumesAction() && context.getPlayer() instanceof ServerPlayer player) GuideProgress.itemUsed(player, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("twilightforest:magic_beans"))));
    }
}
