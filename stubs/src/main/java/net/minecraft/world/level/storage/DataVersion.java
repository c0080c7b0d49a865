// Stand-in for Minecraft's DataVersion: the number saved data is stamped with.
package net.minecraft.world.level.storage;

public record DataVersion(int version) {}
