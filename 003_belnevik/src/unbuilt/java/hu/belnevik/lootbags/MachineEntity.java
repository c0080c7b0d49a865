/*
 * Runs one of three machine behaviours, chosen by the kind of the MachineBlock the entity sits on.
 * The opener unpacks bags from slots 0–8 into slots 9–35. The recycler turns valued items into
 * credit and credit into a bag. The storage machine banks bags as credit and pays out the selected
 * bag. tick drives all three on the server only; canPlaceItem and output decide which slots take
 * input and which give output, and both the sided container methods and MachineHandler rely on
 * them. Credit, cooldown and selection persist through saveAdditional/loadAdditional, and through
 * portable and the implicit-component methods when the block travels as an item; all of these
 * share key names and clamps.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

final class MachineEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Upper bound for credit. Every addition first checks credit <= MAX_CREDIT - value, so the sum
     * never passes this limit and, since the limit is below Long.MAX_VALUE, never overflows.
     */
    static final long MAX_CREDIT = 9_000_000_000_000_000L;
    private NonNullList<ItemStack> items;
    /**
     * ticks counts server ticks and is not written by saveAdditional, so it restarts at zero after
     * a load. cooldown is the opener's wait in ticks, and selected indexes selectable().
     */
    private long credit, ticks; private int cooldown, selected;
    /**
     * Holds one cached item-handler capability per side, the null side included; getCapability
     * fills it and invalidateCaps empties it.
     */
    private final Map<Direction, LazyOptional<IItemHandler>> handlers = new HashMap<>();

    MachineEntity(BlockPos pos, BlockState state) {
        super(LootBagsPort.MACHINE.get(), pos, state);
        // The slot count depends on kind: 36 for the opener (0–8 bag input, 9–35 output) and 9 for
        // the others, which use only slot 0 as input and slot 1 as output.
        items = NonNullList.withSize(kind() == MachineBlock.Kind.OPENER ? 36 : 9, ItemStack.EMPTY);
    }
    /**
     * kind is read from the current block state on every call, so the entity must sit on a
     * MachineBlock.
     */
    MachineBlock.Kind kind() { return ((MachineBlock) getBlockState().getBlock()).kind; }
    int outputStart() { return kind() == MachineBlock.Kind.OPENER ? 9 : 1; }
    boolean output(int slot) { return kind() == MachineBlock.Kind.OPENER ? slot >= 9 && slot < 36 : slot == 1; }
    List<BagDefinition> selectable() { return NativeConfig.bags().stream().filter(d -> d.extract() > 0).toList(); }
    /**
     * floorMod wraps selected into range even if the list of selectable bags has shrunk since the
     * value was stored; for example, selected 5 with 3 entries picks index 2.
     */
    BagDefinition selection() { var list = selectable(); return list.get(Math.floorMod(selected, list.size())); }
    /**
     * Advances to the next selectable bag and wraps to 0 after the last one.
     */
    void cycle() { selected = (selected + 1) % selectable().size(); setChanged(); }
    long credit() { return credit; }
    int cooldown() { return cooldown; }
    long ticks() { return ticks; }
    Component status() { return switch (kind()) {
        case OPENER -> Component.translatable("lootbags.opener");
        // When the economy is unavailable, a paused text replaces the credit display. Otherwise
        // credit is shown divided by 729 with two decimals in Locale.ROOT, so 1458 credit reads
        // "2.00" in any locale. The key switches to the restricted text while an audit exists
        // whose drawersRepaired flag is false.
        case RECYCLER -> !RecycleEconomy.available() ? Component.translatable("lootbags.recycler.paused") : Component.translatable(
                RecycleEconomy.audit != null && !RecycleEconomy.audit.drawersRepaired
                    ? "lootbags.recycler.restricted" : "lootbags.recycler",
                String.format(Locale.ROOT, "%.2f", credit / 729.0));
        case STORAGE -> Component.translatable(
                "lootbags.storage", credit, Component.translatable("item.lootbags." + selection().id()));
    }; }

    void tick() {
        // Client-side levels do nothing; all machine work runs on a ServerLevel.
        if (!(level instanceof ServerLevel world)) return;
        ticks++;
        switch (kind()) {
            case OPENER -> {
                // While cooling down, each tick only decrements the counter, so no bag is opened
                // until it reaches zero.
                if (cooldown > 0) { cooldown--; setChanged(); return; }
                for (int i = 0; i < 9; i++) {
                    // Skips empty slots and any bag for which LootCatalog.generate returns false
                    // at the block centre.
                    var bag = items.get(i); if (bag.isEmpty() || !LootCatalog.generate(world, bag, Vec3.atCenterOf(worldPosition))) continue;
                    var stacks = StackOps.contents(bag);
                    // Each content entry is replaced by what StackOps.insert returns for slots
                    // 9–35, and the list is written back into the bag, so anything that does not
                    // fit stays in the bag for a later tick.
                    for (int j = 0; j < stacks.size(); j++) stacks.set(j, StackOps.insert(this, 9, 36, stacks.get(j), true));
                    StackOps.contents(bag, stacks); setChanged();
                    // A bag that still holds contents stays in its slot; only a fully emptied bag
                    // is removed and starts the cooldown.
                    if (!StackOps.emptyBag(bag)) continue;
                    bag.shrink(1); items.set(i, ItemStack.EMPTY); cooldown = NativeConfig.settings().openerCooldown();
                    // With a positive cooldown, at most one bag finishes per tick. With a cooldown
                    // of zero the loop carries on and may empty all nine bags in the same tick.
                    if (cooldown > 0) break;
                }
            }
            case RECYCLER -> {
                if (!RecycleEconomy.available()) return;
                var in = items.get(0); long value = RecycleEconomy.value(in);
                // At most one input item is consumed per tick, and only when its value fits under
                // MAX_CREDIT; otherwise the item stays in slot 0.
                if (value > 0 && credit <= MAX_CREDIT - value) { credit += value; in.shrink(1); setChanged(); }
                // A bag is minted only into an empty output slot, and only once credit reaches
                // 1093500; for example, credit 1100000 leaves 6500 after one bag.
                if (items.get(1).isEmpty() && credit >= 1093500L) {
                    credit -= 1093500L; items.set(1, LootBagsPort.bag(BagDefinition.byLegacy(0))); setChanged();
                }
            }
            case STORAGE -> {
                var in = items.get(0);
                // The slot's actual contents are rechecked with canPlaceItem, so a stack put there
                // by setItem that breaks the rules (for example, more than one bag) is never
                // consumed. This check also guarantees the BagItem cast below.
                if (canPlaceItem(0, in)) {
                    long value = NativeConfig.rule(((BagItem) in.getItem()).definition).insert();
                    if (credit <= MAX_CREDIT - value) { credit += value; in.shrink(1); setChanged(); }
                }
                var selected = selection();
                // Pays out the selected bag only when the output slot is empty, credit covers its
                // extract cost and LootCatalog enables it.
                if (items.get(1).isEmpty() && credit >= selected.extract()
                    && LootCatalog.enabled(selected)) {
                    credit -= selected.extract(); items.set(1, LootBagsPort.bag(selected)); setChanged();
                }
            }
        }
    }

    /**
     * Input rules per kind: the opener accepts bag items in slots 0–8 only; the recycler accepts
     * anything with a positive RecycleEconomy value in slot 0; storage accepts in slot 0 only a
     * single unopened bag with no component changes and a positive insert value.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        if (stack.isEmpty() || slot < 0 || slot >= getContainerSize()) return false;
        if (kind() == MachineBlock.Kind.OPENER) return slot < 9 && stack.getItem() instanceof BagItem;
        if (slot != 0) return false;
        if (kind() == MachineBlock.Kind.RECYCLER) return RecycleEconomy.value(stack) > 0;
        return stack.getItem() instanceof BagItem bag && NativeConfig.rule(bag.definition).insert() > 0
            && !StackOps.opened(stack) && stack.getCount() == 1 && stack.getComponentsPatch().isEmpty();
    }
    /**
     * Output slots are never user-fillable, even where canPlaceItem would accept the stack.
     */
    boolean canUserPlace(int slot, ItemStack stack) { return !output(slot) && canPlaceItem(slot, stack); }
    @Override public int[] getSlotsForFace(Direction side) {
        // The bottom face exposes the output slots and every other face exposes the input slots.
        if (kind() == MachineBlock.Kind.OPENER) return side == Direction.DOWN
                ? IntStream.range(9, 36).toArray() : IntStream.range(0, 9).toArray();
        return side == Direction.DOWN ? new int[] {1} : new int[] {0};
    }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return !output(slot) && canUserPlace(slot, stack);
    }
    /**
     * Output slots can be taken from through any face; no other slot can be.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return output(slot); }
    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        // Invalid slots and non-positive amounts give an empty stack, and setChanged runs only
        // when something was actually removed.
        if (slot < 0 || slot >= items.size() || amount <= 0) return ItemStack.EMPTY;
        var value = ContainerHelper.removeItem(items, slot, amount); if (!value.isEmpty()) setChanged(); return value;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        return slot < 0 || slot >= items.size() ? ItemStack.EMPTY : ContainerHelper.takeItem(items, slot);
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) throw new IndexOutOfBoundsException(slot);
        // Rejects any count above the smaller of the stack's own limit and the container's limit.
        if (!stack.isEmpty() && stack.getCount() > Math.min(stack.getMaxStackSize(), getMaxStackSize())) {
            throw new IllegalArgumentException("Overstacked machine insertion");
        }
        items.set(slot, stack); setChanged();
    }
    @Override public void clearContent() { items.clear(); setChanged(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {}
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Caches one LazyOptional per side so repeated queries share one handler; a removed entity
        // gets only the superclass result.
        if (cap == ForgeCapabilities.ITEM_HANDLER && !isRemoved()) return handlers
            .computeIfAbsent(side, key -> LazyOptional.of(() -> new MachineHandler(this, key))).cast();
        return super.getCapability(cap, side);
    }
    /**
     * Invalidates every cached handler and clears the map, so later queries create fresh handlers.
     */
    @Override public void invalidateCaps() { super.invalidateCaps(); handlers.values().forEach(LazyOptional::invalidate); handlers.clear(); }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putLong("Credit", credit); output.putInt("Cooldown", cooldown); output.putInt("Selected", selected);
    }
    @Override protected void loadAdditional(ValueInput input) {
        // The list is rebuilt at its kind's size before loading, so slots missing from the saved
        // data end up empty instead of keeping earlier contents.
        super.loadAdditional(input); items = NonNullList.withSize(kind() == MachineBlock.Kind.OPENER ? 36 : 9, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items); credit = bounded(input.getLongOr("Credit", 0L));
        // Loaded values are clamped the same way as on the item paths: credit to 0..MAX_CREDIT,
        // cooldown to 0..72000, and selected wrapped into the selectable list.
        cooldown = Math.clamp(input.getIntOr("Cooldown", 0), 0, 72_000); selected = Math.floorMod(input.getIntOr("Selected", 0), selectable().size());
    }
    private static long bounded(long value) { return Math.clamp(value, 0L, MAX_CREDIT); }

    /**
     * Builds the machine's block item, carrying all slots in the CONTAINER component and credit,
     * cooldown and selection under lootbags_ keys in custom data. applyImplicitComponents and
     * restoreItem read these same keys back.
     */
    ItemStack portable() {
        var stack = new ItemStack(getBlockState().getBlock().asItem());
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        var tag = new CompoundTag(); tag.putLong("lootbags_credit", credit);
        tag.putInt("lootbags_cooldown", cooldown); tag.putInt("lootbags_selected", selected);
        StackOps.data(stack, tag); return stack;
    }
    @Override protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        var container = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Copies the item's contents into the existing list, whose size was fixed by kind in the
        // constructor.
        container.copyInto(items);
        var tag = input.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        credit = bounded(tag.getLongOr("lootbags_credit", 0L)); cooldown = Math.clamp(tag.getIntOr("lootbags_cooldown", 0), 0, 72_000); selected = Math.floorMod(tag.getIntOr("lootbags_selected", 0), selectable().size());
    }
    @Override protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        // Reuses portable so the collected components match exactly what portable and
        // applyImplicitComponents use.
        var stack = portable();
        builder.set(DataComponents.CONTAINER, stack.get(DataComponents.CONTAINER));
        builder.set(DataComponents.CUSTOM_DATA, stack.get(DataComponents.CUSTOM_DATA));
    }
    /**
     * Performs the same restore as applyImplicitComponents, but reads custom data through
     * StackOps.data and calls setChanged; it is meant for a stack handed in directly.
     */
    void restoreItem(ItemStack stack) {
        stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        var tag = StackOps.data(stack); credit = bounded(tag.getLongOr("lootbags_credit", 0L)); cooldown = Math.clamp(tag.getIntOr("lootbags_cooldown", 0), 0, 72_000);
        selected = Math.floorMod(tag.getIntOr("lootbags_selected", 0), selectable().size()); setChanged();
    }
    /**
     * Sets credit directly, clamped to 0..MAX_CREDIT.
     */
    void fixtureCredit(long value) { credit = bounded(value); }
}
