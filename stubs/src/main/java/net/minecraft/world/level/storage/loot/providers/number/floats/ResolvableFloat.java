// Stand-in for Minecraft's ResolvableFloat: a float that is either fixed or worked out when needed.
package net.minecraft.world.level.storage.loot.providers.number.floats;

public interface ResolvableFloat {
    float resolve();

    record Constant(float value) implements ResolvableFloat {
        @Override public float resolve() { return value; }
    }
}
