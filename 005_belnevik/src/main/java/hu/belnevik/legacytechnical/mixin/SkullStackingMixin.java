/*
 * Short-circuits ItemStack's component equality and hashing for the stacks SkullProfiles
 * recognises; all other stacks fall through to vanilla.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.randompatches.SkullProfiles;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Lets equivalent player-head profiles stack and hash consistently.
@Mixin(ItemStack.class)
public abstract class SkullStackingMixin {
    @Inject(method = "isSameItemSameComponents", at = @At("HEAD"), cancellable = true, require = 1)
    private static void legacy$skinEquivalentHeads(ItemStack first, ItemStack second, CallbackInfoReturnable<Boolean> callback) {
        // Only a positive answer is forced; when SkullProfiles finds no equivalence, the vanilla
        // comparison still runs.
        if (SkullProfiles.equivalent(first, second)) callback.setReturnValue(true);
    }

    @Inject(method = "hashItemAndComponents", at = @At("HEAD"), cancellable = true, require = 1)
    private static void legacy$consistentHash(ItemStack stack, CallbackInfoReturnable<Integer> callback) {
        // A null hash leaves vanilla hashing in place; for hashed collections to stay consistent,
        // stacks that equivalent accepts must get equal hashes here.
        Integer hash = SkullProfiles.hash(stack);
        if (hash != null) callback.setReturnValue(hash);
    }
}
