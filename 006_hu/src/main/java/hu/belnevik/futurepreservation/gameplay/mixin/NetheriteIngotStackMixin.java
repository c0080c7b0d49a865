/*
 * Rewrites ItemStack constructor arguments at its start so that stacks of
 * futureminecraf:netheriteingot become vanilla netherite ingots. The first modifier swaps the item
 * holder, and the second rebuilds the component map on the vanilla ingot's prototype components
 * while keeping the stack's own changes. Every stack built through this constructor passes through
 * both, so no stack of the custom ingot holds that item.
 */
package hu.belnevik.futurepreservation.gameplay.mixin;

import net.minecraft.core.Holder;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ItemStack.class, remap = false)
public abstract class NetheriteIngotStackMixin {
	@ModifyVariable(method = "<init>(Lnet/minecraft/core/Holder;ILnet/minecraft/core/component/PatchedDataComponentMap;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1, remap = false)
	private static Holder<Item> hexxit$canonicalNetheriteIngot(Holder<Item> item) {
		// Null holders and holders without a registry key pass through unchanged, because the map
		// yields false.
		if (item != null && item.unwrapKey().map(key -> key.identifier().toString().equals("futureminecraf:netheriteingot")).orElse(false)) {
			// orElseThrow fails construction if the vanilla netherite_ingot is absent from the
			// item registry.
			return BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace("netherite_ingot")).orElseThrow();
		}
		return item;
	}

	@ModifyVariable(method = "<init>(Lnet/minecraft/core/Holder;ILnet/minecraft/core/component/PatchedDataComponentMap;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1, remap = false)
	private static PatchedDataComponentMap hexxit$canonicalNetheriteComponents(PatchedDataComponentMap components, Holder<Item> item, int count, PatchedDataComponentMap patch) {
		// An unkeyed holder maps to "" and returns the components untouched.
		String id = item.unwrapKey().map(key -> key.identifier().toString()).orElse("");
		if (!id.equals("futureminecraf:netheriteingot") && !id.equals("minecraft:netherite_ingot")) {
			return components;
		}
		Holder.Reference<Item> netherite = BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace("netherite_ingot")).orElseThrow();
		// asPatch keeps only the stack's explicit changes, such as a custom name, and reapplies
		// them over the vanilla ingot's defaults.
		return PatchedDataComponentMap.fromPatch(netherite.components(), components.asPatch());
	}
}
