// Stand-in for Minecraft's FurnaceMenu: a furnace's input, fuel (fuel items only) and result slots
// over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends AbstractFurnaceMenu {
    private final Container container;
    private final ContainerData data;

    public FurnaceMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    public FurnaceMenu(int id, Inventory inventory, Container container, ContainerData data) {
        // Unlike Minecraft, the menu type is null and the four data values are neither checked nor
        // added as data slots.
        super(null, id);
        checkContainerSize(container, 3);
        this.container = container;
        this.data = data;
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53) {
            @Override public boolean mayPlace(ItemStack stack) { return container.canPlaceItem(1, stack); }
        });
        addSlot(new Slot(container, 2, 116, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++) for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
    }

    public boolean isLit() { return data.get(0) > 0; }

    /** How much of the current fuel is left (0..1). */
    public float getLitProgress() {
        int total = data.get(1);
        return Math.clamp(data.get(0) / (float) (total == 0 ? 200 : total), 0.0F, 1.0F);
    }
}
