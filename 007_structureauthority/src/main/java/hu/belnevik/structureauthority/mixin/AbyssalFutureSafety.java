/*
 * Cancels NativeShoggothStructureGuard.conflicts at its head and supplies its own answer, so
 * Abyssal's own body never runs. A box conflicts when StructureAuthority reports a structure
 * conflict in the level, or a reservation conflict in the chunk generator state for the level's
 * dimension.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.abyssal.forge.NativeShoggothStructureGuard;
import hu.belnevik.structureauthority.StructureAuthority;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Replaces Abyssal's structure conflict check with StructureAuthority's structure
// and reservation checks.
@Mixin(value = NativeShoggothStructureGuard.class, remap = false)
public abstract class AbyssalFutureSafety {
    @Inject(method =
            "conflicts(Lnet/minecraft/server/level/ServerLevel;" +
                    "Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void authorityFuture(ServerLevel level, BoundingBox box,
                                        CallbackInfoReturnable<Boolean> cir) {
        // The OR short-circuits, so the reservation lookup only runs when the structure check has
        // returned false. True from either check reports a conflict to the caller.
        cir.setReturnValue(
                StructureAuthority.conflicts(level, box)
                        || StructureAuthority.reservationConflict(level.getChunkSource().getGeneratorState(),
                                level.dimension().identifier(), box));
    }
}
