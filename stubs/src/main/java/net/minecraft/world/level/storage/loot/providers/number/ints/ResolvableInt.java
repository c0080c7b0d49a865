// Stand-in for Minecraft's ResolvableInt: an int that is either fixed or worked out when needed.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public interface ResolvableInt {
    int resolve();

    record Constant(int value) implements ResolvableInt {
        @Override public int resolve() { return value; }
    }
}
