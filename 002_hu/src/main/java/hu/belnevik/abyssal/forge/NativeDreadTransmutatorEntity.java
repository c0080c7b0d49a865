/*
 * Furnace-like container with three slots (0 input, 1 fuel, 2 output) that turns a dread shard
 * into a dreadium ingot over 200 ticks of burning fuel. serverTick drives all state: it counts
 * fuel down, lights new fuel only when a recipe can run, advances progress, fills the output and
 * switches the block's LIT state. progressData exposes the three counters to
 * NativeDreadTransmutatorMenu. Per-face Forge item handlers give automation the same placement and
 * extraction rules as the player.
 */
package hu.belnevik.abyssal.forge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public final class NativeDreadTransmutatorEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    public static final int PROCESS_TICKS = 200;
    private static final int[] TOP = {0};
    private static final int[] BOTTOM = {2, 1};
    private static final int[] SIDES = {1};
    /**
     * Fuel times added at run time through registerFuel. An entry here wins over every built-in
     * fuel, so an entry of zero stops that item from being fuel at all.
     */
    private static final Map<Item, Integer> EXTRA_FUELS = new ConcurrentHashMap<>();

    private NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private int processTime;
    private int burnTime;
    private int currentItemBurnTime;
    /**
     * Item handlers for the top face, the bottom face and one shared side face, at indices 0, 1
     * and 2 as getCapability reads them. reviveCaps rebuilds them after invalidateCaps retires
     * them.
     */
    private LazyOptional<IItemHandlerModifiable>[] sided = SidedInvWrapper.create(this, Direction.UP, Direction.DOWN, Direction.NORTH);

    /**
     * The indices match the menu's accessors: 0 is progress, 1 is remaining burn and 2 is the
     * total burn of the current fuel. Unknown indices read as zero and ignore writes.
     */
    public final ContainerData progressData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> processTime;
                case 1 -> burnTime;
                case 2 -> currentItemBurnTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> processTime = value;
                case 1 -> burnTime = value;
                case 2 -> currentItemBurnTime = value;
                default -> { }
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public NativeDreadTransmutatorEntity(BlockPos pos, BlockState state) {
        super(NativeMaterialGap.TRANSMUTATOR_ENTITY.get(), pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.abyssalcraft.transmutator");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new NativeDreadTransmutatorMenu(id, inventory, this);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    public int processTime() {
        return processTime;
    }

    public int burnTime() {
        return burnTime;
    }

    public int currentItemBurnTime() {
        return currentItemBurnTime;
    }

    public static boolean hasRecipe(ItemStack input) {
        return !input.isEmpty() && input.is(NativeMaterialGap.DREAD_SHARD.get());
    }

    public static ItemStack recipeResult(ItemStack input) {
        return hasRecipe(input) ? new ItemStack(NativeMaterialGap.DREADIUM_INGOT.get()) : ItemStack.EMPTY;
    }

    public static float recipeExperience(ItemStack result) {
        return result.is(NativeMaterialGap.DREADIUM_INGOT.get()) ? 0.2F : 0.0F;
    }

    /**
     * A negative tick count removes the item's entry; zero or more replaces it.
     */
    public static void registerFuel(Item item, int ticks) {
        if (ticks < 0) {
            EXTRA_FUELS.remove(item);
        } else {
            EXTRA_FUELS.put(item, ticks);
        }
    }

    /**
     * Lookup order is run-time registrations, then named abyssalcraft items, then blaze powder and
     * blaze rods, then liquid coralium in a fluid container. Coralium gives 20000 ticks per 1000
     * units, so a container holding 500 units gives 10000 ticks. Anything else yields 0, which
     * means the item is not fuel.
     */
    public static int fuelTime(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        Integer registered = EXTRA_FUELS.get(stack.getItem());
        if (registered != null) {
            return registered;
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key.getNamespace().equals("abyssalcraft")) {
            int shadow = switch (key.getPath()) {
                case "corflesh", "corbone" -> 100;
                case "cbrick", "coralium" -> 200;
                case "ccluster2" -> 400;
                case "ccluster3" -> 600;
                case "ccluster4" -> 800;
                case "ccluster5" -> 1000;
                case "ccluster6" -> 1200;
                case "ccluster7" -> 1400;
                case "ccluster8" -> 1600;
                case "ccluster9" -> 1800;
                case "cpearl" -> 2000;
                case "transmutationgem", "methane" -> 10000;
                case "cchunk" -> 16200;
                default -> 0;
            };
            if (shadow > 0) {
                return shadow;
            }
        }
        if (stack.is(Items.BLAZE_POWDER)) {
            return 1200;
        }
        if (stack.is(Items.BLAZE_ROD)) {
            return 2400;
        }
        return FluidUtil.getFluidContained(stack)
                .filter(fluid -> BuiltInRegistries.FLUID.getKey(fluid.getFluid())
                        .equals(Identifier.parse("abyssalcraft:liquidcoralium")))
                .map(fluid -> (int) ((fluid.getAmount() / 1000.0F) * 20000.0F))
                .orElse(0);
    }

    public boolean canProcess() {
        ItemStack result = recipeResult(items.get(0));
        ItemStack output = items.get(2);
        // The output slot must be empty, or hold the same item and components with room under both
        // the container's and the item's stack limit; for example, 63 ingots plus one fits a limit
        // of 64.
        return !result.isEmpty() && (output.isEmpty()
                || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= Math.min(getMaxStackSize(), output.getMaxStackSize()));
    }

    /**
     * Runs every server tick. A blaze rod's 2400 ticks is set on the tick it is lit and then
     * counted down before processing on each later tick, so it powers 2400 ticks of progress,
     * which is twelve ingots at 200 ticks each.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state,
                                  NativeDreadTransmutatorEntity entity) {
        boolean wasLit = entity.burnTime > 0;
        if (entity.burnTime > 0) {
            entity.burnTime--;
        }
        boolean canProcess = entity.canProcess();
        // Fuel is lit only when the old fuel is spent and a recipe can run, so fuel is not used up
        // on an empty or full machine. A non-fuel item sets both burn counters to 0 and is not
        // consumed.
        if (entity.burnTime == 0 && canProcess) {
            ItemStack fuel = entity.items.get(1);
            entity.currentItemBurnTime = entity.burnTime = fuelTime(fuel);
            if (entity.burnTime > 0) {
                // The remainder is read before shrinking because an emptied stack no longer
                // reports its item. It replaces the fuel only when the last item is used.
                ItemStackTemplate remainder = fuel.getCraftingRemainder();
                fuel.shrink(1);
                if (fuel.isEmpty()) {
                    entity.items.set(1, remainder == null ? ItemStack.EMPTY : remainder.create());
                }
            }
        }
        if (entity.burnTime > 0 && canProcess) {
            entity.processTime++;
            if (entity.processTime == PROCESS_TICKS) {
                entity.processTime = 0;
                ItemStack result = recipeResult(entity.items.get(0));
                if (entity.items.get(2).isEmpty()) {
                    entity.items.set(2, result);
                } else {
                    entity.items.get(2).grow(result.getCount());
                }
                entity.items.get(0).shrink(1);
            }
        } else {
            // Losing the fuel or the recipe resets progress, so a partly processed shard starts
            // again from zero.
            entity.processTime = 0;
        }
        boolean lit = entity.burnTime > 0;
        // The block state changes only when the machine goes from lit to unlit or back, with
        // UPDATE_ALL to update neighbours and clients, so there is no block update every tick.
        if (wasLit != lit) {
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, lit), Block.UPDATE_ALL);
        }
        if (wasLit || lit || entity.processTime != 0) {
            entity.setChanged();
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slot 0 accepts any item, slot 1 accepts only items with a fuel time, and the output slot
        // accepts nothing.
        return slot == 0 || slot == 1 && fuelTime(stack) > 0;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The bottom face exposes output then fuel, the top face the input, and every other face
        // the fuel. A copy is returned so callers cannot change the shared arrays.
        return (side == Direction.DOWN ? BOTTOM : side == Direction.UP ? TOP : SIDES).clone();
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return this.canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // The only blocked extraction is the fuel slot from below, and even that is allowed when
        // it holds an empty or water bucket, so bucket remainders can be pulled out.
        return side != Direction.DOWN || slot != 1 || stack.is(Items.BUCKET) || stack.is(Items.WATER_BUCKET);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list means slots missing from the saved data load as empty instead of keeping
        // old items.
        this.items = NonNullList.withSize(3, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        this.burnTime = Math.max(0, input.getIntOr("BurnTime", 0));
        // Progress is clamped below PROCESS_TICKS so that serverTick's exact-equality check can
        // still be reached. A missing ItemBurnTime falls back to the fuel time of whatever is in
        // the fuel slot.
        this.processTime = Math.clamp(input.getIntOr("ProcessTime", 0), 0, PROCESS_TICKS - 1);
        this.currentItemBurnTime = Math.max(0, input.getIntOr("ItemBurnTime", fuelTime(this.items.get(1))));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.items);
        output.putInt("BurnTime", this.burnTime);
        output.putInt("ProcessTime", this.processTime);
        output.putInt("ItemBurnTime", this.currentItemBurnTime);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Contents drop into the world only on the server, before the base removal side effects
        // run.
        if (this.level != null && !this.level.isClientSide()) {
            Containers.dropContents(this.level, pos, this);
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER) {
            // Removed entities and null-side queries get no handler; east, west and south all
            // share the NORTH wrapper at index 2.
            if (this.isRemoved() || side == null) {
                return LazyOptional.empty();
            }
            return this.sided[side == Direction.UP ? 0 : side == Direction.DOWN ? 1 : 2].cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        for (LazyOptional<IItemHandlerModifiable> lazy : this.sided) {
            lazy.invalidate();
        }
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // New wrappers are built because the old ones were invalidated and cannot be handed out
        // again.
        this.sided = SidedInvWrapper.create(this, Direction.UP, Direction.DOWN, Direction.NORTH);
    }
}
