// Stand-in for Minecraft's BannerRenderer: draws a banner's pattern layers over a model (nothing is drawn by the stand-in).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class BannerRenderer {
    private BannerRenderer() {}

    public static <S> void submitPatterns(SpriteGetter sprites, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                                          Model<S> model, S state, boolean banner, DyeColor base, BannerPatternLayers patterns) {
    }
}
