// Stand-in for Minecraft's Weighted: an entry with a weight
package net.minecraft.util.random;

public record Weighted<T>(T value, int weight) {
}
