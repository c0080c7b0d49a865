/*
 * Places a just-picked-up item, or returns true at once when sorting on pickup is disabled. It
 * finds a flagged, non-empty slot among inventory slots 27 to 35 and tries the preferred slots of
 * every rule whose keyword matches the item's tree entries. It then falls back to the first empty
 * slot and commits queued moves with applyChanges.
 */
package hu.belnevik.qol.inventory.core;

import java.util.List;

/** Pure pickup-layout rule backend. */
public final class PickupPolicy {
    private PickupPolicy() {}

    /** Applies disabled short-circuit, preferred placement, then first free slot. */
    public static boolean handle(IContainerManager manager, InvTweaksConfig config,
                                 boolean[] sourceFlags, boolean[] targetFlags) {
        if (!config.enabled("enableSortingOnPickup")) return true;
        // When several rows are flagged, the highest wins because later matches overwrite earlier
        // ones; flags at rows 2 and 5 select slot 32.
        int changed = -1;
        for (int row = 0; row < 9; row++)
            if (sourceFlags[row] && targetFlags[row]
                    && !manager.getItemStack(ContainerSection.INVENTORY, row + 27).isEmpty()) changed = row + 27;
        if (changed < 0) return false;
        InvTweaksItemTree tree = config.getTree();
        LegacyStack item = manager.getItemStack(ContainerSection.INVENTORY, changed);
        List materialized = tree.getItems(item.getItem().id, item.getItemDamage());
        boolean moved = true;
        for (InvTweaksConfigSortingRule rule : config.getRules()) {
            if (!tree.matches(materialized, rule.getKeyword())) continue;
            for (int preferred : rule.getPreferredSlots()) {
                // Reaching the item's own slot means it already sits where this rule prefers it,
                // which also ends the outer rule loop.
                if (preferred == changed) { moved = false; break; }
                if (manager.isSlotEmpty(ContainerSection.INVENTORY, preferred)
                        && manager.move(ContainerSection.INVENTORY, changed, ContainerSection.INVENTORY, preferred))
                    { moved = false; break; }
            }
            // Stop only once the item already sits in a preferred slot.
            if (!moved) break;
        }
        if (moved) for (int slot = 0; slot < manager.getSize(ContainerSection.INVENTORY); slot++)
            if (manager.isSlotEmpty(ContainerSection.INVENTORY, slot)
                    && manager.move(ContainerSection.INVENTORY, changed, ContainerSection.INVENTORY, slot)) break;
        manager.applyChanges();
        return true;
    }
}
