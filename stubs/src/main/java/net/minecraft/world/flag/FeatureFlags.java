// Stand-in for Minecraft's FeatureFlags: the enabled feature flags
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of();
}
