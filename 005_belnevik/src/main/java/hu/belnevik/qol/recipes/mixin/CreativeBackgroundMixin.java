/*
 * Draws extra background for the creative inventory screen by handing the screen and graphics to
 * YarcfClient.
 */
package hu.belnevik.qol.recipes.mixin;

import hu.belnevik.qol.recipes.YarcfClient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CreativeModeInventoryScreen.class, remap = false)
public abstract class CreativeBackgroundMixin {
    /**
     * Hooking at RETURN runs this after the screen's own background, so the extra drawing is
     * layered over it.
     */
    @Inject(method = "extractBackground", at = @At("RETURN"), remap = false)
    private void creativeGridBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a subtype of the screen at
        // compile time.
        YarcfClient.creativeBackground((CreativeModeInventoryScreen) (Object) this, graphics);
    }
}
