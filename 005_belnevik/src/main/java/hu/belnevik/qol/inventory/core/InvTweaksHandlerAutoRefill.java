/*
 * Refills an inventory slot (an INVENTORY section index, hotbar slots are 27-35) from another stack
 * of the same item. Damageable items match any damage; with autoRefillBeforeBreak the most worn
 * replacement that still has the threshold of uses left is taken, otherwise the first one found.
 */
package hu.belnevik.qol.inventory.core;

public class InvTweaksHandlerAutoRefill {
	private final LegacyContext context;
	private final InvTweaksConfig config;

	public InvTweaksHandlerAutoRefill(LegacyContext context, InvTweaksConfig config) {
		this.context = context;
		this.config = config;
	}

	/** Returns whether a replacement was moved into the slot. */
	public boolean autoRefillSlot(int slot, String id, int damage) {
		IContainerManager manager = context.manager();
		if (!manager.hasSection(ContainerSection.INVENTORY) || manager.getSlot(ContainerSection.INVENTORY, slot) == null)
			return false;
		String wanted = InvTweaksObfuscation.getNamespacedID(id);
		int threshold = config.getIntProperty("autoRefillDamageThreshhold");
		int best = -1;
		for (int i = 0; i < manager.getSize(ContainerSection.INVENTORY); i++) {
			LegacyStack candidate = manager.getItemStack(ContainerSection.INVENTORY, i);
			if (i == slot || candidate.isEmpty() || !candidate.getItem().id.equals(wanted)) continue;
			if (!candidate.isItemStackDamageable()) {
				if (candidate.getItemDamage() != damage) continue;
				best = i;
				break;
			}
			int usesLeft = candidate.getMaxDamage() - candidate.getItemDamage();
			if (config.enabled("autoRefillBeforeBreak") && usesLeft < threshold) continue;
			if (best < 0 || config.enabled("autoRefillBeforeBreak")
					&& candidate.getItemDamage() > manager.getItemStack(ContainerSection.INVENTORY, best).getItemDamage())
				best = i;
		}
		if (best < 0 || !manager.move(ContainerSection.INVENTORY, best, ContainerSection.INVENTORY, slot)) return false;
		manager.applyChanges();
		if (config.enabled("enableSounds")) context.playSound(true);
		return true;
	}
}
