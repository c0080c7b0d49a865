// Stand-in for Minecraft's InclusiveRange: a closed range of comparable values.
package net.minecraft.util;

public record InclusiveRange<T extends Comparable<T>>(T minInclusive, T maxInclusive) {
    public boolean isValueInRange(T value) { return value.compareTo(minInclusive) >= 0 && value.compareTo(maxInclusive) <= 0; }
}
