/*
 * The item order of the sorting core. compareItems puts empty stacks last, then orders by the item
 * tree (items earlier in the tree first, unknown items after known ones), then by item number,
 * damage (tools least worn first, or most worn first with invertToolDamageSorting), enchantments
 * (more levels first), custom name and count (larger first). Reads the tree and settings of the
 * bound context's config.
 */
package hu.belnevik.qol.inventory.core;

import java.util.List;
import java.util.Objects;

public final class InvTweaks {
	private static final InvTweaks INSTANCE = new InvTweaks();

	public static InvTweaks getInstance() {
		return INSTANCE;
	}

	private InvTweaks() {}

	/** Negative when first sorts before second. */
	public int compareItems(LegacyStack first, LegacyStack second) {
		if (first.isEmpty() || second.isEmpty()) return Boolean.compare(first.isEmpty(), second.isEmpty());
		InvTweaksConfig config = LegacyContext.current().config();
		int byTree = Integer.compare(order(config, second), order(config, first));
		if (byTree != 0) return byTree;
		int byNumber = Integer.compare(first.getItem().number, second.getItem().number);
		if (byNumber != 0) return byNumber;
		int byId = first.getItem().id.compareTo(second.getItem().id);
		if (byId != 0) return byId;
		if (first.getItemDamage() != second.getItemDamage()) {
			int byDamage = Integer.compare(first.getItemDamage(), second.getItemDamage());
			return first.isItemStackDamageable() && config.enabled("invertToolDamageSorting") ? -byDamage : byDamage;
		}
		int byEnchantments = Integer.compare(levels(second), levels(first));
		if (byEnchantments != 0) return byEnchantments;
		if (!Objects.equals(first.customName, second.customName)) {
			if (first.customName == null) return 1;
			if (second.customName == null) return -1;
			return first.customName.compareTo(second.customName);
		}
		return Integer.compare(second.getCount(), first.getCount());
	}

	/** The highest tree order of the stack's entries, 0 when the tree does not know it. */
	private static int order(InvTweaksConfig config, LegacyStack stack) {
		if (config.getTree() == null) return 0;
		List<IItemTreeItem> items = config.getTree().getItems(stack.getItem().id, stack.getItemDamage(), stack.extra);
		return items.isEmpty() ? 0 : items.get(0).getOrder();
	}

	private static int levels(LegacyStack stack) {
		return stack.enchantments().values().stream().mapToInt(Integer::intValue).sum();
	}
}
