/*
 * Exposes LifestealOnHitSeam's fraction field through a generated getter reached by casting a seam
 * to this interface.
 */
package hu.belnevik.hexxit26.mixin;

import dev.torretec.forgeweave.combat.LifestealOnHitSeam;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = LifestealOnHitSeam.class, remap = false)
public interface VampiricNecroticAccess {
    @Accessor("fraction") float vampiric$fraction();
}
