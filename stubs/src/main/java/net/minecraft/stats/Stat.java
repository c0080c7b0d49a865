// Stand-in for Minecraft's Stat: one statistic (a type and a value).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {}
