/*
 * Sorts one section of the open container with pickup clicks. Stacks of the same item are merged
 * first; then a target layout is worked out and reached by swapping slots through the cursor.
 * DEFAULT fills the section in item order row by row, VERTICAL column by column, HORIZONTAL starts
 * each new item on a fresh row while the rows left allow it. INVENTORY places items by the current
 * ruleset (locked slots untouched), the rest in free slots outside every rule's area first.
 * EVEN_STACKS spreads each item evenly over the slots that hold it (the crafting grid).
 */
package hu.belnevik.qol.inventory.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class InvTweaksHandlerSorting {
	private final LegacyContext context;
	private final InvTweaksConfig config;
	private final ContainerSection section;
	private final SortingMethod method;
	private final int rowSize;
	private final IContainerManager manager;
	private final int size;
	private final boolean[] locked;

	public InvTweaksHandlerSorting(LegacyContext context, InvTweaksConfig config, ContainerSection section,
			SortingMethod method, int rowSize) {
		this.context = context;
		this.config = config;
		this.section = section;
		this.method = method;
		this.rowSize = rowSize > 0 ? rowSize : 9;
		this.manager = context.manager();
		this.size = manager.getSize(section);
		this.locked = new boolean[size];
		if (method == SortingMethod.INVENTORY && section == ContainerSection.INVENTORY) {
			boolean[] rules = config.getLockedSlots();
			for (int i = 0; i < size && i < rules.length; i++) locked[i] = rules[i];
		}
	}

	public void sort() {
		if (!manager.hasSection(section) || size == 0) return;
		// Anything held is put down first, so every click below starts with an empty cursor.
		if (!context.cursor().isEmpty()) {
			int empty = manager.getFirstEmptyIndex(section);
			if (empty < 0 || !manager.putHoldItemDown(section, empty)) return;
		}
		if (method == SortingMethod.EVEN_STACKS) {
			even();
		} else {
			merge();
			LegacyStack[] target = method == SortingMethod.INVENTORY ? byRules() : byOrder();
			arrange(target);
		}
		manager.applyChanges();
	}

	private LegacyStack stack(int index) {
		return manager.getItemStack(section, index);
	}

	private void merge() {
		for (int i = 0; i < size; i++) {
			if (locked[i]) continue;
			for (int j = i + 1; j < size; j++) {
				LegacyStack into = stack(i);
				if (into.isEmpty() || into.getCount() >= into.getMaxStackSize()) break;
				if (!locked[j] && LegacyStack.same(into, stack(j))) manager.move(section, j, section, i);
			}
		}
	}

	private List<LegacyStack> sortedStacks() {
		List<LegacyStack> items = new ArrayList<>();
		for (int i = 0; i < size; i++) if (!locked[i] && !stack(i).isEmpty()) items.add(stack(i).copy());
		InvTweaks order = InvTweaks.getInstance();
		items.sort(order::compareItems);
		return items;
	}

	private LegacyStack[] byOrder() {
		List<LegacyStack> items = sortedStacks();
		LegacyStack[] target = new LegacyStack[size];
		int rows = (size + rowSize - 1) / rowSize;
		List<Integer> positions = new ArrayList<>();
		if (method == SortingMethod.VERTICAL) {
			for (int col = 0; col < rowSize; col++)
				for (int row = 0; row < rows; row++) if (row * rowSize + col < size) positions.add(row * rowSize + col);
		} else {
			for (int i = 0; i < size; i++) positions.add(i);
		}
		positions.removeIf(index -> locked[index]);
		if (method == SortingMethod.HORIZONTAL) {
			int next = 0;
			for (int i = 0; i < items.size() && next < positions.size(); i++) {
				LegacyStack item = items.get(i);
				boolean newKind = i > 0 && !item.getItem().id.equals(items.get(i - 1).getItem().id);
				int position = positions.get(next);
				int rowStart = (position / rowSize + 1) * rowSize;
				// Jump to the next row only when what is left still fits after the jump.
				if (newKind && position % rowSize != 0) {
					int after = (int) positions.stream().filter(p -> p >= rowStart).count();
					if (after >= items.size() - i) while (positions.get(next) < rowStart) next++;
				}
				target[positions.get(next++)] = item;
			}
			return target;
		}
		for (int i = 0; i < items.size() && i < positions.size(); i++) target[positions.get(i)] = items.get(i);
		return target;
	}

	private LegacyStack[] byRules() {
		List<LegacyStack> items = sortedStacks();
		LegacyStack[] target = new LegacyStack[size];
		boolean[] taken = locked.clone();
		boolean[] ruled = new boolean[size];
		boolean[] placed = new boolean[items.size()];
		IItemTree tree = config.getTree();
		for (InvTweaksConfigSortingRule rule : config.getRules()) {
			for (int slot : rule.getPreferredSlots()) if (slot < size) ruled[slot] = true;
			for (int i = 0; i < items.size(); i++) {
				if (placed[i]) continue;
				LegacyStack item = items.get(i);
				if (!tree.matches(tree.getItems(item.getItem().id, item.getItemDamage(), item.extra), rule.getKeyword()))
					continue;
				for (int slot : rule.getPreferredSlots())
					if (slot < size && !taken[slot]) {
						target[slot] = item;
						taken[slot] = placed[i] = true;
						break;
					}
			}
		}
		List<Integer> free = new ArrayList<>();
		for (int i = 0; i < size; i++) if (!taken[i]) free.add(i);
		free.sort(Comparator.comparing(index -> ruled[index]));
		int next = 0;
		for (int i = 0; i < items.size() && next < free.size(); i++) if (!placed[i]) target[free.get(next++)] = items.get(i);
		return target;
	}

	private static boolean matches(LegacyStack current, LegacyStack wanted) {
		return LegacyStack.same(current, wanted) && current.getCount() == wanted.getCount();
	}

	private void arrange(LegacyStack[] target) {
		boolean[] fixed = locked.clone();
		for (int i = 0; i < size; i++) {
			if (target[i] == null || fixed[i]) continue;
			if (matches(stack(i), target[i])) {
				fixed[i] = true;
				continue;
			}
			int from = -1;
			for (int j = 0; j < size && from < 0; j++) if (j != i && !fixed[j] && matches(stack(j), target[i])) from = j;
			if (from < 0) continue;
			if (!swap(from, i)) return;
			fixed[i] = true;
		}
	}

	/** Puts the stack at from into to and whatever was at to into from. */
	private boolean swap(int from, int to) {
		boolean occupied = !stack(to).isEmpty();
		manager.click(section, from, false);
		manager.click(section, to, false);
		if (occupied) manager.click(section, from, false);
		if (context.cursor().isEmpty()) return true;
		// A slot refused the stack: put it back where there is room and stop.
		if (!manager.putHoldItemDown(section, from)) {
			int empty = manager.getFirstEmptyIndex(section);
			if (empty >= 0) manager.putHoldItemDown(section, empty);
		}
		return false;
	}

	private void even() {
		boolean[] done = new boolean[size];
		for (int i = 0; i < size; i++) {
			if (done[i] || stack(i).isEmpty()) continue;
			List<Integer> group = new ArrayList<>();
			int total = 0;
			for (int j = i; j < size; j++)
				if (!done[j] && LegacyStack.same(stack(i), stack(j))) {
					group.add(j);
					done[j] = true;
					total += stack(j).getCount();
				}
			if (group.size() < 2) continue;
			int[] wanted = new int[group.size()];
			for (int k = 0; k < wanted.length; k++) wanted[k] = total / wanted.length + (k < total % wanted.length ? 1 : 0);
			for (int give = 0; give < wanted.length; give++) {
				for (int take = 0; take < wanted.length; take++) {
					int surplus = stack(group.get(give)).getCount() - wanted[give];
					int deficit = wanted[take] - stack(group.get(take)).getCount();
					if (surplus <= 0) break;
					if (deficit > 0) manager.moveSome(section, group.get(give), section, group.get(take), Math.min(surplus, deficit));
				}
			}
		}
	}
}
