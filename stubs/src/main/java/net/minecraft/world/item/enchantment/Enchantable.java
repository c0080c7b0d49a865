// Stand-in for Minecraft's Enchantable: how well an item takes enchantments
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
