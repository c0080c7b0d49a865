// Stand-in for Minecraft's CustomData: free-form data on a stack
package net.minecraft.world.item.component;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new net.minecraft.nbt.CompoundTag());
    public static final com.mojang.serialization.Codec<CustomData> CODEC = net.minecraft.nbt.CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag);
    private final net.minecraft.nbt.CompoundTag tag;

    private CustomData(net.minecraft.nbt.CompoundTag tag) { this.tag = tag; }

    public static CustomData of(net.minecraft.nbt.CompoundTag tag) { return new CustomData(tag.copy()); }

    public net.minecraft.nbt.CompoundTag copyTag() { return tag.copy(); }

    public boolean isEmpty() { return tag.isEmpty(); }

    @Override public boolean equals(Object other) { return other instanceof CustomData data && tag.equals(data.tag); }

    @Override public int hashCode() { return tag.hashCode(); }

    /** Edits a copy of the stack's tag and stores it back (an empty result removes the component). */
    public static void update(net.minecraft.core.component.DataComponentType<CustomData> type, net.minecraft.world.item.ItemStack stack, java.util.function.Consumer<net.minecraft.nbt.CompoundTag> edit) {
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        edit.accept(tag);
        if (tag.isEmpty()) stack.remove(type); else stack.set(type, of(tag));
    }
}
