/*
 * Exposes the creative screen's slotClicked method, so other code can cast the screen to this
 * interface and trigger slot clicks.
 */
package hu.belnevik.qol.recipes.mixin;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = CreativeModeInventoryScreen.class, remap = false)
public interface CreativeClickAccess {
    @Invoker("slotClicked") void yarcf$click(Slot slot, int slotId, int button, ContainerInput type);
}
