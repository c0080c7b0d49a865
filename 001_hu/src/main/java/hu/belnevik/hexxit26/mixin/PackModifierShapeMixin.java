/*
 * Vetoes applying a PackAugments.Resonant modifier to a tool that PackAugments.supportsResonance
 * rejects, by answering at the head of ModifierApplication.acceptsToolShape.
 */
package hu.belnevik.hexxit26.mixin;

import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.modifier.ModifierApplication;

import hu.belnevik.hexxit26.PackAugments;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuses resonant modifiers on tools that do not support resonance.
 */
@Mixin(value = ModifierApplication.class, remap = false)
abstract class PackModifierShapeMixin {
    @Inject(method = "acceptsToolShape", at = @At("HEAD"), cancellable = true)
    private static void packShape(HolderLookup.Provider registries, Modifier modifier,
            ItemStack tool, CallbackInfoReturnable<Boolean> callback) {
        // Only the false case is forced; for any other modifier, or for a tool that supports
        // resonance, the original shape check still runs and decides.
        if (modifier instanceof PackAugments.Resonant
                && !PackAugments.supportsResonance(tool))
            callback.setReturnValue(false);
    }
}
