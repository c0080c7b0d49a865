/*
 * Serves the infusion table's crafting menu, with a ten-slot input container and a one-slot
 * output. Every change to the inputs on the server looks up a matching infusion recipe and shows
 * its result in the output only if the player's skill meets the recipe's requirement. Taking the
 * result calls commit, which uses one of each input, grants XP and recomputes the output. Closing
 * the menu hands the inputs back to the player.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.tslat.aoa3.crafting.recipes.InfusionTableRecipe;
import net.tslat.aoa3.port.recipe.NativeRecipes;
import net.tslat.aoa3.port.recipe.StationInputs;

/** Infusion Table menu matching the native infusion recipes. */
public final class AoaInfusionMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "aoa3");
    public static final RegistryObject<MenuType<AoaInfusionMenu>> TYPE =
        MENUS.register("infusion", () -> new MenuType<>(AoaInfusionMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Every change to the inputs goes to slotsChanged; owner stays null while fields are
     * initialised, so changes made before the constructor sets it are ignored.
     */
    public final SimpleContainer inputs = new SimpleContainer(10) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (owner != null) owner.slotsChanged(this);
        }
    };
    private AoaInfusionMenu owner;
    private final SimpleContainer output = new SimpleContainer(1);
    private final Player player;
    private final ContainerLevelAccess access;
    /**
     * The recipe found by the last server lookup, or null; the output slot and commit both depend
     * on it.
     */
    private RecipeHolder<InfusionTableRecipe> matched;
    /**
     * Set during commit so that each input removal, which calls setChanged, does not trigger a new
     * recipe lookup partway through.
     */
    private boolean committing;

    /**
     * Client-side constructor; with NULL access, stillValid falls back to true.
     */
    public AoaInfusionMenu(int id, Inventory inventory) { this(id, inventory, ContainerLevelAccess.NULL); }
    public AoaInfusionMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE.get(), id);
        this.player = inventory.player;
        this.access = access;
        this.owner = this;
        // Slot order matters to quickMoveStack: 0 is the output, 1 to 10 are the inputs, 11 to 37
        // the main inventory and 38 to 46 the hotbar.
        addSlot(new Slot(output, 0, 139, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player taker) {
                // The client always allows pickup, while the server checks the skill again because
                // it may have changed since the preview was built.
                return taker.level().isClientSide()
                    || matched != null && (taker.getAbilities().instabuild
                    || PlayerSkills.effective(taker, NativeSkillState.Skill.INFUSION) >= matched.value().getInfusionReq());
            }
            // Inputs are used up before the stack is handed over.
            @Override public void onTake(Player taker, ItemStack stack) { commit(); super.onTake(taker, stack); }
        });
        addSlot(new Slot(inputs, 0, 17, 35) {
            // Input slot 0 holds a single item.
            @Override public int getMaxStackSize() { return 1; }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++)
            addSlot(new Slot(inputs, 1 + col + row * 3, 45 + col * 18, 17 + row * 18));
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    public StationInputs.Infusion recipeInput() {
        var list = new ArrayList<ItemStack>();
        for (int i = 0; i < 10; i++) list.add(inputs.getItem(i));
        return new StationInputs.Infusion(list);
    }

    @Override
    public void slotsChanged(Container changed) {
        // Recipes are matched only on the server, and never while commit is still removing inputs.
        if (committing || player.level().isClientSide()) return;
        var input = recipeInput();
        matched = player.level().getServer().getRecipeManager()
            .getRecipeFor(NativeRecipes.INFUSION.get(), input, player.level()).orElse(null);
        ItemStack result = ItemStack.EMPTY;
        // A matching recipe whose skill requirement is not met leaves the output empty, so nothing
        // can be taken.
        if (matched != null && (player.getAbilities().instabuild
            || PlayerSkills.effective(player, NativeSkillState.Skill.INFUSION) >= matched.value().getInfusionReq()))
            result = matched.value().assemble(input);
        output.setItem(0, result);
        broadcastChanges();
    }

    private void commit() {
        if (player.level().isClientSide() || matched == null || committing) return;
        var recipe = matched.value();
        // Commit stops with an exception if the inputs no longer fit the recipe that produced the
        // preview.
        if (!recipe.matches(recipeInput(), player.level())) throw new IllegalStateException("Infusion inputs changed before commit");
        committing = true;
        // Consume one of each input, returning any crafting remainder to its slot or to the player.
        for (int i = 0; i < 10; i++) {
            ItemStack slot = inputs.getItem(i);
            if (slot.isEmpty()) continue;
            var remainder = slot.getItem().getCraftingRemainder();
            inputs.removeItem(i, 1);
            // A crafting remainder goes back into the slot if that slot is now empty, and to the
            // player otherwise.
            if (remainder != null) {
                var restored = remainder.create();
                if (inputs.getItem(i).isEmpty()) inputs.setItem(i, restored);
                else AoAUtilityBlocks.give(player, restored);
            }
        }
        if (recipe.getMaxXp() > 0) {
            int min = recipe.getMinXp();
            int max = recipe.getMaxXp();
            // XP is drawn from min up to but not including max, so min 5 and max 10 give 5 to 9;
            // equal bounds give exactly min.
            PlayerSkills.add(player, NativeSkillState.Skill.INFUSION,
                min == max ? min : min + player.getRandom().nextInt(max - min));
        }
        // The flag is cleared first so the recomputation below is not skipped, which refreshes the
        // output for what remains in the inputs.
        committing = false;
        slotsChanged(inputs);
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid while the infusion table is still at the position and the player is
        // within 8 blocks, since 64 is 8 squared.
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock()
            == ((BlockItem) AoaLegacy.item("infusion_table")).getBlock()
            && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64, true);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the inputs are returned; the output is just a preview and holds nothing of its own.
        if (!player.level().isClientSide()) clearContainer(player, inputs);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot from = slots.get(index);
        if (!from.hasItem()) return ItemStack.EMPTY;
        ItemStack original = from.getItem();
        ItemStack moved = original.copy();
        // A shift-click on the output checks pickup, moves the stack into the player inventory
        // starting from the end, then calls onTake by hand so commit runs.
        if (index == 0) {
            if (!from.mayPickup(player) || !moveItemStackTo(original, 11, 47, true)) return ItemStack.EMPTY;
            // Whatever did not fit in the inventory is handed to the player before the output is recomputed.
            if (!original.isEmpty() && !player.level().isClientSide())
                AoAUtilityBlocks.give(player, original.split(original.getCount()));
            from.onTake(player, moved);
            return moved;
        }
        // Stacks from the inputs go to the player inventory, and inventory stacks go to input
        // slots 1 to 10.
        if (index < 11) {
            if (!moveItemStackTo(original, 11, 47, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(original, 1, 11, false)) return ItemStack.EMPTY;
        // A fully moved stack leaves its slot empty; a partial move just marks the slot changed.
        if (original.isEmpty()) from.setByPlayer(ItemStack.EMPTY);
        else from.setChanged();
        return moved;
    }
}
