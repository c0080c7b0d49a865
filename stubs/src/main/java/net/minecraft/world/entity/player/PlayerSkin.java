// Stand-in for Minecraft's PlayerSkin: a player's skin
package net.minecraft.world.entity.player;

public record PlayerSkin(net.minecraft.core.ClientAsset.Texture body) {
}
