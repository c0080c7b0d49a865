// Stand-in for Forge's IItemHandlerModifiable: an item handler whose slots may also be set directly.
package net.minecraftforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, net.minecraft.world.item.ItemStack stack);
}
