// Stand-in for Minecraft's Shearable: an entity that shears can crop (wool, mushrooms).
package net.minecraft.world.entity;

public interface Shearable {
    boolean readyForShearing();

    void shear(net.minecraft.server.level.ServerLevel level, net.minecraft.sounds.SoundSource source, net.minecraft.world.item.ItemStack tool);
}
