// Stand-in for the forgeweave tool mod's tool station menu: the station's slots and a result slot (6).
package dev.torretec.forgeweave.menu;

import dev.torretec.forgeweave.block.ToolStationBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ToolStationMenu extends AbstractContainerMenu {
    public ToolStationMenu(int id, Inventory inventory, Container station, ContainerLevelAccess access,
                           ToolStationBlockEntity entity, boolean client) {
        super(null, id);
        for (int i = 0; i < station.getContainerSize(); i++) addSlot(new Slot(station, i, 0, 0));
        addSlot(new Slot(new SimpleContainer(1), 0, 0, 0));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
