// Stand-in for Minecraft's TagType: the kind of one NBT tag (its id).
package net.minecraft.nbt;

public record TagType<T extends Tag>(byte id) {}
