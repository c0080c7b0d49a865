// Stand-in for Minecraft's PackSource: where a pack comes from (built in, world, server).
package net.minecraft.server.packs.repository;

public enum PackSource { DEFAULT, BUILT_IN, FEATURE, WORLD, SERVER }
