// Stand-in for Minecraft's FeatureFlagSet: the enabled experimental features (every item is enabled here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    public static FeatureFlagSet of() { return EMPTY; }

    private FeatureFlagSet() {}
}
