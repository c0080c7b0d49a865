/*
 * Container menu for a three-slot bank plus the player's inventory. Slots 0 and 1 take inputs,
 * slot 2 accepts no placement, slots 3 to 29 show main inventory indices 9 to 35, and slots 30 to
 * 38 show hotbar indices 0 to 8. quickMoveStack routes shift-clicks between these ranges by that
 * numbering.
 */
package hu.belnevik.futurepreservation;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class LegacySmithingMenu extends AbstractContainerMenu {
	private final Container bank;

	public LegacySmithingMenu(int containerId, Inventory inventory) {
		this(containerId, inventory, new SimpleContainer(3));
	}

	public LegacySmithingMenu(int containerId, Inventory inventory, Container bank) {
		super(FuturePreservation.SMITHING_MENU.get(), containerId);
		this.bank = bank;
		// Rejects a bank with fewer than 3 slots before any slot is bound to it.
		checkContainerSize(bank, 3);
		addSlot(new Slot(bank, 0, 35, 35));
		addSlot(new Slot(bank, 1, 75, 35));
		addSlot(new Slot(bank, 2, 133, 35) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}
		});
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Example: row 1, column 2 maps to inventory index 20, drawn at x 44, y 102.
				addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, 8 + column * 18, 142));
		}
	}

	@Override
	public boolean stillValid(Player player) {
		return bank.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size()) {
			return ItemStack.EMPTY;
		}
		Slot slot = slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack original = slot.getItem();
		ItemStack stored = original.copy();
		if (index < 3) {
			// Bank items go to slots 3 to 38, filled from the hotbar end first.
			if (!moveItemStackTo(original, 3, 39, true)) {
				return ItemStack.EMPTY;
			}
		} else if (original.is(FuturePreservation.resolveItem("netheriteingot"))) {
			if (!moveItemStackTo(original, 1, 2, false)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(original, 0, 1, false)) {
			return ItemStack.EMPTY;
		}
		if (original.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// An unchanged count means nothing moved; returning EMPTY ends the repeated shift-click.
		if (original.getCount() == stored.getCount()) {
			return ItemStack.EMPTY;
		}
		slot.onTake(player, original);
		return stored;
	}
}
