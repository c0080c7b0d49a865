/*
 * Helpers for loot bag stacks: custom data flags and credit, five-slot container contents, and
 * inserting a stack into a range of container slots. A bag counts as opened once its contents are
 * written or its generated flag is set.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

final class StackOps {
	/**
	 * Returns a copy; edits take effect only when written back through data(s, tag), as
	 * contents(s, items) does.
	 */
	static CompoundTag data(ItemStack s) {
		return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	static void data(ItemStack s, CompoundTag tag) {
		s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	static boolean opened(ItemStack s) {
		return data(s).getBooleanOr("lootbags_generated", false)
			|| s.has(DataComponents.CONTAINER);
	}

	/**
	 * Pads with EMPTY to at least 5 entries, and extra stored items are kept. Entries are copies,
	 * so callers can mutate them freely.
	 */
	static List<ItemStack> contents(ItemStack s) {
		ArrayList<ItemStack> result = new ArrayList<>();
		s.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
			.itemCopies().forEach(i -> result.add(i.copy()));
		while (result.size() < 5)
			result.add(ItemStack.EMPTY);
		return result;
	}

	/**
	 * Also sets the generated flag, so opened() stays true even if the container component is
	 * later removed.
	 */
	static void contents(ItemStack s, List<ItemStack> items) {
		s.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
		CompoundTag tag = data(s);
		tag.putBoolean("lootbags_generated", true);
		data(s, tag);
	}

	static boolean emptyBag(ItemStack s) {
		return opened(s) && contents(s).stream().allMatch(ItemStack::isEmpty);
	}

	static ItemStack insert(Container target, int start, int end, ItemStack source) {
		return insert(target, start, end, source, false);
	}

	/**
	 * Works on a copy of source, walks the slots from start to end-1 in order, merges into empty
	 * slots or same-item, same-component slots, and returns the leftover. For example, with a
	 * limit of 64, an old count of 60 and 10 left over, 4 move and 6 return. Slots refused by
	 * canPlaceItem are skipped unless internalOutput is set and the slot is a machine output.
	 */
	static ItemStack insert(Container target, int start, int end, ItemStack source,
		boolean internalOutput) {
		ItemStack left = source.copy();

		for (int i = start; i < end && !left.isEmpty(); i++) {
			if (!(internalOutput && target instanceof MachineEntity machine && machine.output(i))
				&& !target.canPlaceItem(i, left)) {
				continue;
			}

			ItemStack old = target.getItem(i);
			int limit = Math.min(target.getMaxStackSize(), left.getMaxStackSize());

			if (old.isEmpty() || ItemStack.isSameItemSameComponents(old, left)) {
				int n = Math.min(left.getCount(), limit - old.getCount());

				if (n > 0) {
					if (old.isEmpty()) {
						target.setItem(i, left.copyWithCount(n));
					} else {
						old.grow(n);
						target.setChanged();
					}

					left.shrink(n);
				}
			}
		}

		return left;
	}

	/**
	 * Missing credit reads as 0.
	 */
	static long credit(ItemStack s) {
		return data(s).getLongOr("lootbags_credit", 0L);
	}

	private StackOps() {
	}
}
