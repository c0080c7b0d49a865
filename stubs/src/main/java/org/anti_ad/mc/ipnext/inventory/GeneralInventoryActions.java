// Stand-in for the inventory mod's (org.anti_ad) sort and move actions (mixin target); its own
// sorting is not part of the stand-in, so the actions do nothing unless a mixin takes them over.
package org.anti_ad.mc.ipnext.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public final class GeneralInventoryActions {
    public static final GeneralInventoryActions INSTANCE = new GeneralInventoryActions();

    public void doSort(AbstractContainerMenu menu, boolean ctrl, boolean shift) {}

    public void doSortInColumns(AbstractContainerMenu menu, boolean ctrl, boolean shift) {}

    public void doSortInRows(AbstractContainerMenu menu, boolean ctrl, boolean shift) {}

    public void doMoveMatch() {}

    public void doThrowMatch() {}
}
