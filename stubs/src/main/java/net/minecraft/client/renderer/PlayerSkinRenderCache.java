// Stand-in for Minecraft's PlayerSkinRenderCache: skins of player heads by profile (kept per profile).
package net.minecraft.client.renderer;

public class PlayerSkinRenderCache {
}
