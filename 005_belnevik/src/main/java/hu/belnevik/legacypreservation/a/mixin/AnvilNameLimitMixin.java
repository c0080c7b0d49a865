/*
 * Raises the anvil rename limit from 50 to 256 characters in two places. The public
 * MAX_NAME_LENGTH field is rewritten once class initialization finishes, and every int literal 50
 * inside validateName is replaced by 256.
 */
package hu.belnevik.legacypreservation.a.mixin;

import hu.belnevik.legacypreservation.a.LegacyTechnicalA;

import net.minecraft.world.inventory.AnvilMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AnvilMenu.class, remap = false)
abstract class AnvilNameLimitMixin {
    @Shadow
    @Final
    @Mutable
    public static int MAX_NAME_LENGTH;

    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void legacyA$publishedLimit(CallbackInfo ci) {
        // Runs at the RETURN of the static initializer, so it overwrites whatever value the
        // initializer assigned. @Mutable lets this final field be written.
        MAX_NAME_LENGTH = LegacyTechnicalA.ANVIL_NAME_LIMIT;
    }

    @ModifyConstant(method = "validateName", constant = @Constant(intValue = 50))
    private static int legacyA$serverLimit(int ignored) {
        return LegacyTechnicalA.ANVIL_NAME_LIMIT;
    }
}
