/*
 * Click shortcuts in container screens. With a shortcut held while clicking a slot, the clicked
 * stack moves to another section: the other container (chest and player inventory), or the
 * section above or below while the forward or back movement key is held, or out of the window
 * with the drop shortcut. The one-item shortcut moves a single item, all-items every stack of the
 * clicked item in its section, everything every stack in the section. Without a shortcut the
 * click is left to the game.
 */
package hu.belnevik.qol.inventory.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvTweaksHandlerShortcuts {
	public enum ShortcutType { ALL_ITEMS, EVERYTHING, ONE_ITEM, DROP, MOVE_UP, MOVE_DOWN }

	private static final List<ContainerSection> ORDER = List.of(ContainerSection.CHEST,
			ContainerSection.INVENTORY_NOT_HOTBAR, ContainerSection.INVENTORY_HOTBAR);
	private final LegacyContext context;
	private final InvTweaksConfig config;
	private final Map<ShortcutType, List<InvTweaksShortcutMapping>> shortcuts = new EnumMap<>(ShortcutType.class);
	private final Map<Integer, Boolean> pressed = new HashMap<>();

	public InvTweaksHandlerShortcuts(LegacyContext context, InvTweaksConfig config) {
		this.context = context;
		this.config = config;
	}

	public void loadShortcuts() {
		shortcuts.clear();
		for (int i = 0; i < InvTweaksConfig.SHORTCUT_KEYS.length; i++)
			shortcuts.put(ShortcutType.values()[i],
					InvTweaksConfig.shortcuts(config.properties.getProperty(InvTweaksConfig.SHORTCUT_KEYS[i])));
		shortcuts.put(ShortcutType.MOVE_UP, List.of(new InvTweaksShortcutMapping(context.forwardKey())));
		shortcuts.put(ShortcutType.MOVE_DOWN, List.of(new InvTweaksShortcutMapping(context.backKey())));
	}

	public void updatePressedKeys() {
		pressed.clear();
		for (List<InvTweaksShortcutMapping> mappings : shortcuts.values())
			for (InvTweaksShortcutMapping mapping : mappings)
				for (int key : mapping.getKeyCodes()) pressed.put(key, LegacyInput.isKeyDown(key));
	}

	private boolean triggered(ShortcutType type) {
		for (InvTweaksShortcutMapping mapping : shortcuts.getOrDefault(type, List.of()))
			if (mapping.isTriggered(pressed)) return true;
		return false;
	}

	/** Returns true when the click was taken as a shortcut. */
	public boolean handleShortcut() {
		IContainerManager manager = context.manager();
		LegacySlot focused = context.focusedSlot();
		if (focused == null || !focused.getHasStack() || !context.cursor().isEmpty()) return false;
		ContainerSection from = manager.getSlotSection(focused.index);
		int index = manager.getSlotIndex(focused.index);
		if (from == null || index < 0) return false;
		boolean drop = triggered(ShortcutType.DROP);
		boolean up = triggered(ShortcutType.MOVE_UP), down = triggered(ShortcutType.MOVE_DOWN);
		boolean all = triggered(ShortcutType.ALL_ITEMS), everything = triggered(ShortcutType.EVERYTHING);
		boolean one = !all && triggered(ShortcutType.ONE_ITEM);
		if (!drop && !up && !down && !all && !everything && !one) return false;
		ContainerSection to = drop ? from : target(manager, from, up, down);
		if (to == null) return false;
		LegacyStack clicked = focused.getStack().copy();
		List<Integer> sources = new ArrayList<>();
		if (all || everything) {
			for (int i = 0; i < manager.getSize(from); i++) {
				LegacyStack stack = manager.getItemStack(from, i);
				if (!stack.isEmpty() && (everything || LegacyStack.same(stack, clicked))) sources.add(i);
			}
		} else sources.add(index);
		boolean moved = false;
		for (int source : sources) moved |= drop ? dropStack(manager, from, source, one) : moveStack(manager, from, source, to, one);
		manager.applyChanges();
		if (moved && config.enabled("enableSounds")) context.playSound(true);
		return true;
	}

	/** The other container, or the section above or below in chest, main rows, hotbar order. */
	private static ContainerSection target(IContainerManager manager, ContainerSection from, boolean up, boolean down) {
		List<ContainerSection> present = ORDER.stream().filter(manager::hasSection).toList();
		ContainerSection own = from == ContainerSection.INVENTORY ? ContainerSection.INVENTORY_NOT_HOTBAR : from;
		int position = present.indexOf(own);
		if (up || down) {
			if (position < 0) return present.isEmpty() ? null : present.get(up ? present.size() - 1 : 0);
			int next = Math.floorMod(position + (up ? -1 : 1), present.size());
			return next == position ? null : present.get(next);
		}
		if (own != ContainerSection.CHEST && manager.hasSection(ContainerSection.CHEST)) return ContainerSection.CHEST;
		if (own == ContainerSection.CHEST) return ContainerSection.INVENTORY;
		if (own == ContainerSection.INVENTORY_NOT_HOTBAR && manager.hasSection(ContainerSection.INVENTORY_HOTBAR))
			return ContainerSection.INVENTORY_HOTBAR;
		return manager.hasSection(ContainerSection.INVENTORY_NOT_HOTBAR) && own != ContainerSection.INVENTORY_NOT_HOTBAR
				? ContainerSection.INVENTORY_NOT_HOTBAR : null;
	}

	private static boolean dropStack(IContainerManager manager, ContainerSection from, int index, boolean one) {
		return one ? manager.moveSome(from, index, from, -999, 1) : manager.move(from, index, from, -999);
	}

	/** Fills stacks of the same item in the target first, then the first empty slots. */
	private static boolean moveStack(IContainerManager manager, ContainerSection from, int index, ContainerSection to,
			boolean one) {
		boolean moved = false;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < manager.getSize(to); i++) {
				LegacyStack source = manager.getItemStack(from, index);
				if (source.isEmpty()) return moved;
				LegacyStack target = manager.getItemStack(to, i);
				boolean fits = pass == 0 ? LegacyStack.same(source, target) && target.getCount() < target.getMaxStackSize()
						: target.isEmpty();
				if (!fits || from == to && i == index) continue;
				boolean done = one ? manager.moveSome(from, index, to, i, 1) : manager.move(from, index, to, i);
				moved |= done;
				if (one && done) return true;
			}
		}
		return moved;
	}
}
