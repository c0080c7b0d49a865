// Stand-in for twilightforest's UncraftingMenu: the uncrafting table's input, assembly grid and recipe choice (the mod is absent, so it offers no recipes).
package twilightforest.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class UncraftingMenu extends AbstractContainerMenu {
    public final SimpleContainer tinkerInput = new SimpleContainer(1);
    public final SimpleContainer assemblyMatrix = new SimpleContainer(9);
    public int unrecipeInCycle;
    public Recipe<?> storedGhostRecipe;

    public UncraftingMenu(int id, Inventory inventory, Level level, ContainerLevelAccess access) {
        // All arguments are ignored and no slots are added, unlike the mod's menu, which lays out
        // table and player slots.
        super(null, id);
    }

    @SuppressWarnings("unused")
    private static Recipe<?>[] getRecipesFor(ItemStack input, Level level) { return new Recipe<?>[0]; }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override public boolean stillValid(Player player) { return true; }
}
