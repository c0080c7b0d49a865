// Stand-in for Minecraft's FieldSelector: a root-level field to keep, by name and tag type.
package net.minecraft.nbt.visitors;

import net.minecraft.nbt.TagType;

public record FieldSelector(TagType<?> type, String name) {}
