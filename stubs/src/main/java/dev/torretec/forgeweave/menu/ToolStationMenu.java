// Stand-in for the forgeweave tool mod's tool station menu: the station's slots (tool in 0, reagents after it), a result slot (6) and the player's inventory.
package dev.torretec.forgeweave.menu;

import dev.torretec.forgeweave.block.ToolStationBlockEntity;
import dev.torretec.forgeweave.modifier.ModifierApplication;

import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Rebuilds the result from the station's slots on every change, and when the result is taken it
 * removes one tool and the outcome's reagent costs.
 */
public class ToolStationMenu extends AbstractContainerMenu {
    private final Container station;
    private final RegistryAccess registries;
    private final ResultContainer result = new ResultContainer();

    public ToolStationMenu(int id, Inventory inventory, Container station, ContainerLevelAccess access,
                           ToolStationBlockEntity entity, boolean client) {
        super(null, id);
        this.station = station;
        this.registries = inventory.player.registryAccess();
        for (int i = 0; i < station.getContainerSize(); i++) addSlot(new Slot(station, i, 0, 0) {
            @Override public void setChanged() { super.setChanged(); slotsChanged(station); }
        });
        addSlot(new Slot(result, 0, 0, 0) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public void onTake(Player player, ItemStack taken) { consume(); }
        });
        addStandardInventorySlots(inventory, 8, 84);
        slotsChanged(station);
    }

    private Optional<ModifierApplication.Outcome> outcome() {
        return ModifierApplication.resolve(registries, station.getItem(0), IntStream.range(1, station.getContainerSize()).mapToObj(station::getItem).toList());
    }

    /** The modified tool shows in the result slot. */
    @Override
    public void slotsChanged(Container container) {
        result.setItem(0, outcome().map(ModifierApplication.Outcome::output).orElse(ItemStack.EMPTY));
    }

    /** Taking the result uses up the tool and the recipe's reagents. */
    private void consume() {
        outcome().ifPresent(outcome -> {
            station.removeItem(0, 1);
            for (ItemStack cost : outcome.cost()) {
                int left = cost.getCount();
                for (int i = 1; i < station.getContainerSize() && left > 0; i++)
                    if (ItemStack.isSameItem(station.getItem(i), cost)) left -= station.removeItem(i, left).getCount();
            }
        });
        slotsChanged(station);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in this stub.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays usable at any distance in this stub.
        return true;
    }
}
