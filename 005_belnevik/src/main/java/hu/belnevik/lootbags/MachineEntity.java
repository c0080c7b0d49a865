/*
 * A single block entity runs three machine kinds, and nearly every method branches on the block's
 * kind. The opener takes bags in slots 0–8, generates their contents and moves them into slots
 * 9–35. The recycler turns items in slot 0 into credit and spends credit on a basic bag in slot 1.
 * Storage turns bags into credit and reserves a selected bag in slot 1, recording its price so
 * cycling can refund it. tick drives this each server tick, while the container, face and
 * capability methods expose the same slot layout to players, hoppers and item handlers. State is
 * written to the save and to the item form, and every value read back is clamped or reduced into
 * range.
 */
package hu.belnevik.lootbags;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

// Block entity shared by the opener, recycler and storage machines. Items, credit, cooldown and
// selection are persisted together in the world save and in the machine's item form.
final class MachineEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Every addition compares credit against MAX_CREDIT minus the amount, so the sum is never
     * computed past the ceiling. Every load path clamps stored credit into 0..MAX_CREDIT.
     */
    static final long MAX_CREDIT = 9_000_000_000_000_000L;
    /**
     * The opener uses 36 slots (0–8 input, 9–35 output); the other kinds use 9, but tick and the
     * face methods only address slot 0 as input and slot 1 as output.
     */
    private NonNullList<ItemStack> items;
    private long credit;
    /**
     * Price paid for the bag reserved in storage slot 1, where zero means no recorded reservation.
     * It is reset whenever slot 1 is taken, set directly or cleared.
     */
    private long storageOutputCost;
    private static final String LEGACY_RELEASE_CONFIG =
            "f1fcc58b9459a3b144bf79cc8f113c062a820ca678e9c7e00e0cf82129386296";

    /**
     * Opener ticks left before the next scan; loaded values are clamped to 0..72000.
     */
    private int cooldown;
    /**
     * May hold any int, since selection() and every loader reduce it modulo the number of
     * selectable bags.
     */
    private int selected;
    /**
     * Counts server ticks since creation or load and is never saved.
     */
    private long ticks;
    /**
     * One lazily built handler per side. HashMap also accepts the null side as a key, and
     * invalidateCaps invalidates and drops them all together.
     */
    private final Map<Direction, LazyOptional<IItemHandler>> handlers = new HashMap<>();

    MachineEntity(BlockPos pos, BlockState state) {
        super(LootBagsPort.MACHINE.get(), pos, state);
        // kind() reads the state passed to super, so the list size matches the machine type;
        // loadAdditional rebuilds it the same way.
        items = NonNullList.withSize(kind() == MachineBlock.Kind.OPENER ? 36 : 9, ItemStack.EMPTY);
    }

    /**
     * Throws ClassCastException if the current block is not a MachineBlock.
     */
    MachineBlock.Kind kind() {
        return ((MachineBlock) getBlockState().getBlock()).kind;
    }

    /**
     * Index of the first output slot: 9 for the opener, 1 for the others, matching output().
     */
    int outputStart() {
        return kind() == MachineBlock.Kind.OPENER ? 9 : 1;
    }

    boolean output(int slot) {
        return kind() == MachineBlock.Kind.OPENER ? slot >= 9 && slot < 36 : slot == 1;
    }

    List<BagDefinition> selectable() {
        // Only bags with a positive extraction cost can be chosen as storage output.
        return NativeConfig.bags().stream().filter(d -> d.extract() > 0).toList();
    }

    /**
     * floorMod keeps the index valid even for negative or stale values: selected 5 with 3
     * selectable bags picks index 2. An empty list makes floorMod throw ArithmeticException.
     */
    BagDefinition selection() {
        List<BagDefinition> list = selectable();
        return list.get(Math.floorMod(selected, list.size()));
    }

    /**
     * Only storage machines cycle, and only when slot 1 was empty or its bag was refunded, so a
     * bag that cannot be refunded blocks the change. With 3 bags, selected 2 becomes (2+1)%3 = 0.
     */
    void cycle() {
        if (kind() != MachineBlock.Kind.STORAGE || !cancelStorageOutput()) return;
        // The current reservation was refunded; move to the next bag. The next tick reserves it
        // if affordable, so a press alone leaves the credit as it was.
        selected = (selected + 1)%selectable().size();
        setChanged();
    }

    /**
     * Returns true once slot 1 is free with its cost credited back. It returns false and changes
     * nothing when the output cannot be refunded.
     */
    private boolean cancelStorageOutput() {
        ItemStack output = items.get(1);
        if (output.isEmpty()) {
            storageOutputCost = 0L;
            return true;
        }
        // Only an untouched single bag in the output slot can be taken back for a refund.
        if (!(output.getItem() instanceof BagItem bag)
                || output.getCount() != 1 || StackOps.opened(output) || !output.getComponentsPatch().isEmpty()) return false;
        long refund = storageOutputCost;
        if (refund == 0L && LEGACY_RELEASE_CONFIG.equals(NativeConfig.state().hash())) {
            refund = NativeConfig.rule(bag.definition).extract();
        }
        // A refund outside 1..Integer.MAX_VALUE, or one that would push credit past the ceiling,
        // blocks both the refund and the cycle.
        if (refund <= 0L || refund > Integer.MAX_VALUE || credit > MAX_CREDIT - refund) return false;
        credit += refund; items.set(1, ItemStack.EMPTY); storageOutputCost = 0L; return true;
    }

    /**
     * Does nothing while slot 1 is occupied, so a bag already there keeps its recorded cost.
     */
    private void reserveStorageOutput() {
        if (!items.get(1).isEmpty()) return;
        // Cleared before the affordability check, so an empty output never keeps a stale price.
        storageOutputCost = 0L;
        BagDefinition choice = selection(); int cost = choice.extract();
        // Place the selected bag in the output slot and remember its price for a later refund.
        if (cost > 0 && credit >= cost && LootCatalog.enabled(choice)) {
            credit -= cost; items.set(1, LootBagsPort.bag(choice));
            storageOutputCost = cost; setChanged();
        }
    }

    /**
     * Sanitizes a loaded cost: 0 stays 0, 1..Integer.MAX_VALUE is kept and anything else becomes
     * -1. cancelStorageOutput then refuses to refund that output.
     */
    private static long validStorageCost(long cost) {
        return cost == 0L ? 0L : cost > 0L && cost <= Integer.MAX_VALUE ? cost : -1L;
    }

    long credit() { return credit; }
    int cooldown() { return cooldown; }
    long ticks() { return ticks; }

    /**
     * The recycler shows credit divided by 729 with two decimals (credit 1458 shows "2.00"), and
     * storage shows raw credit with the translated name of the selected bag.
     */
    Component status() {
        return switch (kind()) {
            case OPENER -> Component.translatable("lootbags.opener");
            case RECYCLER -> !RecycleEconomy.available() ? Component.translatable("lootbags.recycler.paused")
                    : Component.translatable(RecycleEconomy.audit != null && !RecycleEconomy.audit.drawersRepaired
                            ? "lootbags.recycler.restricted" : "lootbags.recycler",
                            String.format(Locale.ROOT, "%.2f", credit / 729.0));
            case STORAGE -> Component.translatable("lootbags.storage", credit, Component.translatable(
                    "item.lootbags."+selection().id()));
        };
    }

    /**
     * Runs only in a server level, and ticks advances there on every call, whatever the kind.
     */
    void tick() {
        if (!(level instanceof ServerLevel w)) return;
        ticks++;
        switch (kind()) {
            case OPENER -> {
                // While cooling down, no bag is opened.
                if (cooldown > 0) { cooldown--; setChanged(); return; }
                // Scans input slots 0–8 in order. LootCatalog.generate decides whether a bag
                // yields contents this tick.
                for (int slot = 0; slot < 9; slot++) {
                    ItemStack bag = items.get(slot);
                    if (!bag.isEmpty() && LootCatalog.generate(w, bag, Vec3.atCenterOf(worldPosition))) {
                        // Move as much of the bag's contents as fits into the output slots.
                        List<ItemStack> contents = StackOps.contents(bag);
                        // Each content entry is replaced by what StackOps.insert returns for
                        // output slots 9–35, then the list is written back to the bag.
                        for (int i = 0; i < contents.size(); i++) contents.set(i, StackOps.insert(this,9,36,contents.get(i),true));
                        StackOps.contents(bag,contents); setChanged();
                        if (StackOps.emptyBag(bag)) {
                            // With a cooldown of 0 the loop keeps going, so several bags can be
                            // emptied in one tick.
                            bag.shrink(1); items.set(slot, ItemStack.EMPTY);
                            // A fully emptied bag starts the cooldown, which ends this tick's scan.
                            cooldown = NativeConfig.settings().openerCooldown();
                            if (cooldown > 0) break;
                        }
                    }
                }
            }
            case RECYCLER -> {
                // While the economy is unavailable, nothing is consumed or produced.
                if (!RecycleEconomy.available()) return;
                // At most one input item is consumed per tick.
                ItemStack input = items.get(0); long value = RecycleEconomy.value(input);
                // The input is only consumed when its value still fits under the credit ceiling.
                if (value > 0L && credit <= MAX_CREDIT - value) { credit += value; input.shrink(1); setChanged(); }
                // Turn enough credit into a basic bag once the output slot is free.
                if (items.get(1).isEmpty() && credit >= RecycleEconomy.COST) {
                    // For example, credit 1,100,000 leaves 6,500 and yields one bag for legacy
                    // index 0.
                    credit -= RecycleEconomy.COST;
                    items.set(1, LootBagsPort.bag(BagDefinition.byLegacy(0))); setChanged();
                }
            }
            case STORAGE -> {
                ItemStack input = items.get(0);
                // canPlaceItem checks slot 0 again each tick, so the cast to BagItem only runs on
                // a bag.
                if (canPlaceItem(0, input)) {
                    long value = NativeConfig.rule(((BagItem) input.getItem()).definition).insert();
                    // The bag is only stored when its full value fits under the credit ceiling.
                    if (credit <= MAX_CREDIT-value) { credit += value; input.shrink(1); setChanged(); }
                }
                // Runs every tick, so a freed output slot is refilled as soon as credit covers the
                // selected bag.
                reserveStorageOutput();
            }
        }
    }

    /**
     * Empty stacks and out-of-range slots are always rejected. The opener takes bags only in 0–8,
     * and the other kinds accept items only in slot 0.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        if (stack.isEmpty() || slot < 0 || slot >= getContainerSize()) return false;
        if (kind() == MachineBlock.Kind.OPENER) return slot < 9 && stack.getItem() instanceof BagItem;
        if (slot != 0) return false;
        if (kind() == MachineBlock.Kind.RECYCLER) return RecycleEconomy.value(stack) > 0L;
        // Storage only accepts single, unopened, unmodified bags with a positive insertion value.
        return stack.getItem() instanceof BagItem bag && NativeConfig.rule(bag.definition).insert() > 0
                && !StackOps.opened(stack) && stack.getCount() == 1 && stack.getComponentsPatch().isEmpty();
    }
    boolean canUserPlace(int slot, ItemStack stack) { return !output(slot) && canPlaceItem(slot, stack); }
    /**
     * The bottom face exposes the outputs and every other face the inputs: for the opener, 9–35
     * below and 0–8 elsewhere; for the others, slot 1 below and slot 0 elsewhere.
     */
    @Override public int[] getSlotsForFace(Direction direction) {
        if (kind() == MachineBlock.Kind.OPENER) {
            return direction == Direction.DOWN ? IntStream.range(9,36).toArray() : IntStream.range(0,9).toArray();
        }
        return direction == Direction.DOWN ? new int[]{1} : new int[]{0};
    }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return !output(slot) && canUserPlace(slot, stack);
    }
    /**
     * Extraction ignores the side and the stack and allows only output slots.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return output(slot); }
    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }
    /**
     * ContainerHelper.removeItem splits off up to count items, and setChanged runs only if
     * something was taken.
     */
    @Override public ItemStack removeItem(int slot, int count) {
        if (slot < 0 || slot >= items.size() || count <= 0) return ItemStack.EMPTY;
        ItemStack result = ContainerHelper.removeItem(items, slot, count);
        if (!result.isEmpty()) {
            // A storage output that was actually taken no longer carries a refundable cost.
            if (slot == 1 && kind() == MachineBlock.Kind.STORAGE) storageOutputCost = 0L;
            setChanged();
        }
        return result;
    }
    /**
     * Takes the whole stack without setChanged, but still drops a storage reservation.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack result = ContainerHelper.takeItem(items, slot);
        if (slot == 1 && kind() == MachineBlock.Kind.STORAGE && !result.isEmpty()) storageOutputCost = 0L;
        return result;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        // Unlike getItem, an out-of-range slot throws here rather than being ignored.
        if (slot < 0 || slot >= items.size()) throw new IndexOutOfBoundsException(slot);
        // Reject stacks larger than the item or this container allows.
        if (!stack.isEmpty() && stack.getCount() > Math.min(stack.getMaxStackSize(), getMaxStackSize()))
            throw new IllegalArgumentException("Overstacked machine insertion");
        // A directly set storage output carries no reservation.
        if (slot == 1 && kind() == MachineBlock.Kind.STORAGE) storageOutputCost = 0L;
        items.set(slot, stack); setChanged();
    }
    @Override public void clearContent() {
        // NonNullList.clear resets each slot to the EMPTY default while keeping the size.
        items.clear();
        storageOutputCost = 0L;
        setChanged();
    }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    // Intentionally empty: the contents are not spilled when the block is removed.
    public void preRemoveSideEffects(BlockPos pos, BlockState replacement) {}

    /**
     * A handler is built once per side and reused; after removal, requests fall through to super.
     */
    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER && !isRemoved()) {
            return handlers.computeIfAbsent(side, key -> LazyOptional.of(() -> new MachineHandler(this, key))).cast();
        }
        return super.getCapability(capability, side);
    }
    /**
     * Invalidating notifies holders of the handed-out optionals, and clearing lets getCapability
     * build fresh handlers later.
     */
    @Override public void invalidateCaps() {
        super.invalidateCaps();
        handlers.values().forEach(LazyOptional::invalidate);
        handlers.clear();
    }

    /**
     * The output cost is written only for storage machines, and the other kinds load it as 0.
     */
    @Override protected void saveAdditional(ValueOutput out) { super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items); out.putLong("Credit", credit); out.putInt("Cooldown", cooldown); out.putInt("Selected", selected);
        if (kind() == MachineBlock.Kind.STORAGE) out.putLong("StorageOutputCost", storageOutputCost); }
    /**
     * The list is rebuilt at the kind's size before loading, so no slots from earlier contents
     * survive. Credit, cooldown, selection and cost are then bounded as in the other load paths.
     */
    @Override protected void loadAdditional(ValueInput in) { super.loadAdditional(in);
        items = NonNullList.withSize(kind() == MachineBlock.Kind.OPENER ? 36 : 9, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(in, items); credit = bounded(in.getLongOr("Credit", 0L));
        cooldown = Math.clamp(in.getIntOr("Cooldown", 0), 0, 72000); selected = Math.floorMod(in.getIntOr("Selected", 0), selectable().size());
        storageOutputCost = kind() == MachineBlock.Kind.STORAGE ? validStorageCost(in.getLongOr("StorageOutputCost", 0L)) : 0L; }

    private static long bounded(long value) {
        return Math.clamp(value, 0L, MAX_CREDIT);
    }

    /**
     * Builds the item form: contents as the CONTAINER component, and credit, cooldown, selection
     * and the storage cost as custom data through StackOps.data.
     */
    ItemStack portable() {
        ItemStack item = new ItemStack(getBlockState().getBlock().asItem());
        // The machine's item form carries its contents and state as components.
        item.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        var data = new CompoundTag();
        data.putLong("lootbags_credit", credit); data.putInt("lootbags_cooldown", cooldown);
        data.putInt("lootbags_selected", selected);
        if (kind() == MachineBlock.Kind.STORAGE) data.putLong("lootbags_storage_output_cost", storageOutputCost);
        StackOps.data(item, data); return item;
    }
    /**
     * Reads the same keys portable writes when the block is placed from components, with missing
     * values defaulting to zero.
     */
    @Override protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        var data = input.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        credit = bounded(data.getLongOr("lootbags_credit", 0L));
        cooldown = Math.clamp(data.getIntOr("lootbags_cooldown", 0), 0, 72000);
        selected = Math.floorMod(data.getIntOr("lootbags_selected", 0), selectable().size());
        storageOutputCost = kind() == MachineBlock.Kind.STORAGE ? validStorageCost(data.getLongOr("lootbags_storage_output_cost", 0L)) : 0L;
    }
    /**
     * Reuses portable so the implicit components and the item form always share the same keys.
     */
    @Override protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder); var item = portable();
        builder.set(DataComponents.CONTAINER, item.get(DataComponents.CONTAINER));
        builder.set(DataComponents.CUSTOM_DATA,item.get(DataComponents.CUSTOM_DATA));
    }

    /**
     * Same reads as applyImplicitComponents, but taken from a stack through StackOps.data and
     * followed by setChanged.
     */
    void restoreItem(ItemStack item) {
        // Restores contents and state from the machine's item form.
        item.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        var data = StackOps.data(item);
        credit = bounded(data.getLongOr("lootbags_credit", 0L));
        cooldown = Math.clamp(data.getIntOr("lootbags_cooldown", 0), 0, 72000);
        selected = Math.floorMod(data.getIntOr("lootbags_selected", 0), selectable().size());
        storageOutputCost = kind() == MachineBlock.Kind.STORAGE ? validStorageCost(data.getLongOr("lootbags_storage_output_cost", 0L)) : 0L;
        setChanged();
    }

    /**
     * Sets credit directly, clamped to 0..MAX_CREDIT, with no setChanged.
     */
    void fixtureCredit(long value) {
        credit = bounded(value);
    }
}
