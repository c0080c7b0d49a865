// Stand-in for the inventory mod's (org.anti_ad) item area: menu slot indices and the row width.
package org.anti_ad.mc.ipnext.inventory;

import java.util.List;

public final class ItemArea {
    private final List<Integer> slotIndices;
    private final int width;

    public ItemArea(List<Integer> slotIndices, int width) {
        this.slotIndices = List.copyOf(slotIndices);
        this.width = width;
    }

    public List<Integer> getSlotIndices() { return slotIndices; }

    public int getWidth() { return width; }
}
