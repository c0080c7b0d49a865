// Stand-in for Minecraft's CraftingInput: a crafting grid trimmed to the rows and columns that hold
// items; Positioned also says where the trimmed grid starts in the full one.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Crops a row-major grid to the box around its non-empty stacks. Minecraft's class compares inputs
 * by size and contents, but this stub has no equals, so two equal grids stay unequal.
 */
public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final int width, height;
    private final List<ItemStack> items;

    public record Positioned(CraftingInput input, int left, int top) {}

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (!items.get(x + y * width).isEmpty()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        if (right < 0) return new Positioned(EMPTY, 0, 0);
        List<ItemStack> trimmed = new ArrayList<>();
        for (int y = top; y <= bottom; y++)
            for (int x = left; x <= right; x++) trimmed.add(items.get(x + y * width));
        return new Positioned(new CraftingInput(right - left + 1, bottom - top + 1, List.copyOf(trimmed)), left, top);
    }

    public int width() { return width; }

    public int height() { return height; }

    @Override public int size() { return items.size(); }

    @Override public ItemStack getItem(int index) { return items.get(index); }

    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }

    public List<ItemStack> items() { return items; }

    public int ingredientCount() {
        return (int) items.stream().filter(stack -> !stack.isEmpty()).count();
    }
}
