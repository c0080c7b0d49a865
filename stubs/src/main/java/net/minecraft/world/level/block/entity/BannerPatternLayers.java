// Stand-in for Minecraft's BannerPatternLayers: the coloured patterns laid over a banner or shield.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    /** One pattern (by id) in one colour. */
    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {}

    /** A banner pattern: its texture id and name key. */
    public record BannerPattern(net.minecraft.resources.Identifier assetId, String translationKey) {}
}
