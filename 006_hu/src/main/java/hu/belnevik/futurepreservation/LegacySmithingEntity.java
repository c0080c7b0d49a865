/*
 * Block entity of the old smithing table: a three-slot container (0 input, 1 addition, 2 output)
 * saved with the block. craft() turns a diamond tool or armour piece in slot 0 plus a netherite
 * ingot in slot 1 (the legacy one, or the vanilla one that stacks of the legacy ingot become) into
 * a fresh netherite piece in slot 2, using one of each input; it does nothing while the output is
 * occupied or when either input does not fit. The slots are dropped when the entity is removed
 * with its block.
 */
package hu.belnevik.futurepreservation;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class LegacySmithingEntity extends BlockEntity implements Container {
    /** Diamond piece suffix to the legacy netherite item of that piece. */
    private static final Map<String, String> PIECES = Map.of(
            "sword", "netheritesword", "pickaxe", "netheritepickaxe", "axe", "netheriteaxe",
            "shovel", "netheriteshovel", "hoe", "netheritehoe", "helmet", "netheritehelmet",
            "chestplate", "netheritebody", "leggings", "netheritelegs", "boots", "netheriteboots");
    private final NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);

    public LegacySmithingEntity(BlockPos pos, BlockState state) {
        super(FuturePreservation.SMITHING_ENTITY.get(), pos, state);
    }

    public void craft() {
        ItemStack base = items.get(0), addition = items.get(1);
        if (!items.get(2).isEmpty() || base.isEmpty() || addition.isEmpty()
                || !addition.is(FuturePreservation.resolveItem("netheriteingot")) && !addition.is(Items.NETHERITE_INGOT)) {
            return;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(base.getItem());
        String piece = id.getNamespace().equals("minecraft") && id.getPath().startsWith("diamond_")
                ? PIECES.get(id.getPath().substring("diamond_".length())) : null;
        if (piece == null) {
            return;
        }
        Item result = FuturePreservation.resolveItem(piece);
        items.set(2, new ItemStack(result));
        base.shrink(1);
        addition.shrink(1);
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, count);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < items.size(); slot++) items.set(slot, ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        clearContent();
        ContainerHelper.loadAllItems(input, items);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) Containers.dropContents(level, pos, this);
        super.preRemoveSideEffects(pos, state);
    }
}
