/*
 * Rewrites ItemStack construction so that a stack built from the futureminecraf:whitedye item
 * becomes a vanilla white dye stack, and so that any white dye stack, from either id, starts from
 * vanilla white dye's default components. Two argument hooks run at the head of the same
 * constructor: one swaps the item holder and the other rebuilds the component map. Because the
 * component hook accepts both ids, its result does not depend on which hook runs first.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.core.Holder;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Constructs stacks of {@code futureminecraf:whitedye} as vanilla white dye, and builds white-dye
 * stacks on vanilla white dye's default components.
 */
@Mixin(value = ItemStack.class, remap = false)
public abstract class CanonicalWhiteDyeMixin {

    @ModifyVariable(
            method = "<init>(Lnet/minecraft/core/Holder;ILnet/minecraft/core/component/PatchedDataComponentMap;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private static Holder<Item> hexxit$canonicalWhiteItem(Holder<Item> item) {
        // A holder with no registry key counts as not matching, so it passes through unchanged.
        boolean futureWhiteDye = item.unwrapKey()
                .map(key -> key.identifier().toString().equals("futureminecraf:whitedye"))
                .orElse(false);
        return futureWhiteDye ? BuiltInRegistries.ITEM
                .get(Identifier.withDefaultNamespace("white_dye")).orElseThrow()
                : item;
    }

    @ModifyVariable(
            method = "<init>(Lnet/minecraft/core/Holder;ILnet/minecraft/core/component/PatchedDataComponentMap;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private static PatchedDataComponentMap hexxit$canonicalWhiteComponents(
            PatchedDataComponentMap components, Holder<Item> item, int count,
            PatchedDataComponentMap prototype) {
        String id = item.unwrapKey()
                .map(key -> key.identifier().toString()).orElse("");
        if (!id.equals("futureminecraf:whitedye")
                && !id.equals("minecraft:white_dye")) return components;
        // Rebuilds the map on white dye's defaults with the incoming map's patch laid on top, so
        // patched changes such as a custom name survive while the prototype of the incoming map is
        // replaced.
        return PatchedDataComponentMap.fromPatch(BuiltInRegistries.ITEM
                .get(Identifier.withDefaultNamespace("white_dye"))
                .orElseThrow()
                .components(), components.asPatch());
    }
}
