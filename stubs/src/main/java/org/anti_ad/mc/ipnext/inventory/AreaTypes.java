// Stand-in for the inventory mod's (org.anti_ad) area finder: the sortable storage of a menu is the
// largest group of slots sharing one container that is not the player inventory, a crafting grid
// or a result slot; 9 wide, or narrower when it holds fewer slots.
package org.anti_ad.mc.ipnext.inventory;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;

public final class AreaTypes {
    public static final AreaTypes INSTANCE = new AreaTypes();
    private final AreaType sortableItemStorage = new AreaType();

    public AreaType getSortableItemStorage() { return sortableItemStorage; }

    public static final class AreaType {
        public ItemArea getItemArea(AbstractContainerMenu menu, List<Slot> slots) {
            Map<Container, List<Integer>> groups = new IdentityHashMap<>();
            for (Slot slot : slots) {
                if (slot.container instanceof Inventory || slot.container instanceof CraftingContainer
                        || slot.container instanceof ResultContainer) continue;
                groups.computeIfAbsent(slot.container, c -> new ArrayList<>()).add(slot.index);
            }
            List<Integer> best = List.of();
            for (List<Integer> group : groups.values()) if (group.size() > best.size()) best = group;
            return new ItemArea(best, Math.min(9, Math.max(1, best.size())));
        }
    }
}
