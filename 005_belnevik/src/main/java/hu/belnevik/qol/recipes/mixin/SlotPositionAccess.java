/*
 * Lets code move slots on screen by writing their x and y position fields directly.
 */
package hu.belnevik.qol.recipes.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Slot.class, remap = false)
public interface SlotPositionAccess {
    @Mutable @Accessor("x") void yarcf$setX(int x);
    @Mutable @Accessor("y") void yarcf$setY(int y);
}
