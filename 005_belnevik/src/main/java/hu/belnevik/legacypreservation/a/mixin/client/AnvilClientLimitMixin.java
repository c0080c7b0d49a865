/*
 * Raises the client anvil screen's rename limit to 256 by replacing the literal 50 in subInit.
 * This matches the server-side limit in AnvilNameLimitMixin.
 */
package hu.belnevik.legacypreservation.a.mixin.client;

import hu.belnevik.legacypreservation.a.LegacyTechnicalA;

import net.minecraft.client.gui.screens.inventory.AnvilScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = AnvilScreen.class, remap = false)
abstract class AnvilClientLimitMixin {
    @ModifyConstant(method = "subInit", constant = @Constant(intValue = 50))
    private int legacyA$inputLimit(int ignored) {
        return LegacyTechnicalA.ANVIL_NAME_LIMIT;
    }
}
