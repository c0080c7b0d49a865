/*
 * Once Attributes finishes static initialization, hands off to
 * LegacyAttributeBounds.applyOriginalVanillaAttributes.
 */
package hu.belnevik.legacypreservation.a.mixin;

import hu.belnevik.legacypreservation.a.LegacyAttributeBounds;

import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Attributes.class, remap = false)
abstract class AttributesBoundsMixin {
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void legacyA$originalBounds(CallbackInfo ci) {
        // Hooking the RETURN of <clinit> means every static attribute field is already assigned
        // when this runs, and it runs only once per class load.
        LegacyAttributeBounds.applyOriginalVanillaAttributes();
    }
}
