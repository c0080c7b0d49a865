// Stand-in for Minecraft's CraftingMenu: the 3x3 crafting table (slot 0 result, 1-9 grid, 10-36
// inventory, 37-45 hotbar). On the server a grid change looks up the crafting recipe and writes the
// result, as the game does.
package net.minecraft.world.inventory;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractCraftingMenu {
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int id, Inventory inventory) {
        this(id, inventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(null, id, 3, 3);
        this.access = access;
        this.player = inventory.player;
        addResultSlot(player, 124, 35);
        addCraftingGridSlots(30, 17);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @SuppressWarnings("unchecked")
    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, ServerLevel level, Player player,
            CraftingContainer craftSlots, ResultContainer resultSlots, RecipeHolder<CraftingRecipe> recipeHint) {
        CraftingInput input = craftSlots.asCraftInput();
        ServerPlayer server = (ServerPlayer) player;
        ItemStack result = ItemStack.EMPTY;
        // The recipe hint is not passed on here, unlike the game, which gives it to the recipe
        // lookup.
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level);
        if (recipe.isPresent() && resultSlots.setRecipeUsed(server, recipe.get())) {
            ItemStack assembled = recipe.get().value().assemble(input);
            if (assembled.isItemEnabled(level.enabledFeatures())) result = assembled;
        }
        resultSlots.setItem(0, result);
        menu.setRemoteSlot(0, result);
        if (server.connection != null) server.connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), 0, result));
    }

    @Override
    public void slotsChanged(Container container) {
        access.execute((level, pos) -> {
            if (level instanceof ServerLevel server) slotChangedCraftingGrid(this, server, player, craftSlots, resultSlots, null);
        });
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns grid items with placeItemBackInInventory, while the game clears the container in
        // a way that drops them for a dead or disconnected player.
        access.execute((level, pos) -> {
            for (int i = 0; i < craftSlots.getContainerSize(); i++)
                if (!craftSlots.getItem(i).isEmpty()) player.getInventory().placeItemBackInInventory(craftSlots.removeItemNoUpdate(i));
        });
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        if (index == 0) return quickCraft(player, 10, 46);
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 10 ? moveItemStackTo(stack, 10, 46, false)
                : index < 37 ? moveItemStackTo(stack, 37, 46, false) : moveItemStackTo(stack, 10, 37, false);
        if (!moved) return ItemStack.EMPTY;
        slot.setChanged();
        return copy;
    }

    /**
     * Always true, where the game requires the player to stay near a crafting table at the menu's
     * position.
     */
    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public Slot getResultSlot() { return slots.get(0); }

    @Override
    public List<Slot> getInputGridSlots() { return slots.subList(1, 10); }
}
