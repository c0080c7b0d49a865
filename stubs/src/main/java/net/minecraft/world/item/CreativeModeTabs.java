// Stand-in for Minecraft's CreativeModeTabs: keys of the vanilla creative tabs
package net.minecraft.world.item;

/**
 * Vanilla creative tab keys, plus a rebuild hook that refills every registered tab.
 */
public final class CreativeModeTabs {
    public static final net.minecraft.resources.ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    public static final net.minecraft.resources.ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final net.minecraft.resources.ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final net.minecraft.resources.ResourceKey<CreativeModeTab> NATURAL_BLOCKS = key("natural_blocks");

    private static net.minecraft.resources.ResourceKey<CreativeModeTab> key(String name) {
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, net.minecraft.resources.Identifier.withDefaultNamespace(name));
    }

    /** Builds every tab's contents; true (the stand-in rebuilds on every call). */
    public static boolean tryRebuildTabContents(net.minecraft.world.flag.FeatureFlagSet features, boolean hasPermissions, net.minecraft.core.HolderLookup.Provider registries) {
        // Feature flags and registries are ignored here, whereas vanilla builds with them and
        // rebuilds only when those or the permission flag change.
        for (CreativeModeTab tab : net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(hasPermissions));
        return true;
    }
}
