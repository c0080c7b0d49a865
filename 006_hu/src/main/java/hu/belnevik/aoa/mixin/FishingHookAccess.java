/*
 * Accessor pair for the fishing hook's private lureSpeed field: one getter and one setter.
 * @Mutable lets the setter write the field even if it is final.
 */
package hu.belnevik.aoa.mixin;

import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads and writes the hook's private lure speed. */
@Mixin(FishingHook.class)
public interface FishingHookAccess {
    @Accessor(value = "lureSpeed", remap = false)
    int aoa$lureTicks();

    @Mutable
    @Accessor(value = "lureSpeed", remap = false)
    void aoa$lureTicks(int twentieths);
}
