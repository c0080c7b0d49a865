/*
 * Extends the result of ForgeweaveModifiers.ids with every id that ModifierRegistry reports, by
 * rewriting the return value after the original method finishes.
 */
package hu.belnevik.hexxit26.mixin;

import dev.torretec.forgeweave.api.modifier.ModifierRegistry;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the registered modifier ids to ForgeWeave's set of modifier ids.
 */
@Mixin(value = ForgeweaveModifiers.class, remap = false)
abstract class PackModifierBookMixin {
    @Inject(method = "ids", at = @At("RETURN"), cancellable = true)
    private static void packBookIds(
            CallbackInfoReturnable<Set<Identifier>> callback) {
        // The LinkedHashSet keeps the original ids first and in their order, appends registry ids
        // after them and drops duplicates; the result is wrapped read-only before it is returned.
        LinkedHashSet<Identifier> ids =
                new LinkedHashSet<>(callback.getReturnValue());
        ids.addAll(ModifierRegistry.modifierIds());
        callback.setReturnValue(Collections.unmodifiableSet(ids));
    }
}
