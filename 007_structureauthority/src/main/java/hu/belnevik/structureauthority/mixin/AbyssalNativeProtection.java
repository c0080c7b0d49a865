/*
 * Puts StructureAuthority's Abyssal feature check in front of
 * NativeWastelandProtection.protectedVolume, with the target named by string under @Pseudo.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.structureauthority.StructureAuthority;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "hu.belnevik.abyssal.forge.NativeWastelandProtection", remap = false)
public abstract class AbyssalNativeProtection {
    @Inject(method = "protectedVolume(Lnet/minecraft/world/level/WorldGenLevel;" +
            "Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void authorityAbyssalVolume(WorldGenLevel level, BoundingBox box,
                                               CallbackInfoReturnable<Boolean> cir) {
        // Only a conflict overrides the result, forcing true. Otherwise the callback is left alone
        // and Abyssal's own check decides, so this hook can add protection but never removes it.
        if (StructureAuthority.abyssalFeatureConflict(level, box))
            cir.setReturnValue(true);
    }
}
