// Stand-in for Minecraft's ContainerHelper: splits stacks out of slot lists and saves them as an "Items" list.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {}

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0 ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Writes the non-empty slots as {Slot, item...} entries under "Items". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            if (ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, items.get(i)).getOrThrow() instanceof CompoundTag tag) {
                tag.putByte("Slot", (byte) i);
                list.add(tag);
            }
        }
        output.store("Items", com.mojang.serialization.Codec.PASSTHROUGH, new com.mojang.serialization.Dynamic<>(NbtOps.INSTANCE, list));
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        input.read("Items", com.mojang.serialization.Codec.PASSTHROUGH).ifPresent(dynamic -> {
            if (!(dynamic.convert(NbtOps.INSTANCE).getValue() instanceof ListTag list)) return;
            for (CompoundTag tag : list.compoundStream().toList()) {
                int slot = tag.getByteOr("Slot", (byte) 0) & 255;
                if (slot < items.size()) items.set(slot, ItemStack.CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(ItemStack.EMPTY));
            }
        });
    }
}
