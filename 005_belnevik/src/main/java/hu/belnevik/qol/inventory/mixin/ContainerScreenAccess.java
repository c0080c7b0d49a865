package hu.belnevik.qol.inventory.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Accessor for the protected container-screen slot lookup. */
@Mixin(value = AbstractContainerScreen.class, remap = false)
public interface ContainerScreenAccess {
    /** Finds the slot under local screen coordinates. */
    @Invoker("getHoveredSlot")
    Slot legacy$slotAt(double mouseX, double mouseY);
}
