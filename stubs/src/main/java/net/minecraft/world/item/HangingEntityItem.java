// Stand-in for Minecraft's HangingEntityItem: places a painting or item frame on a wall.
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
    public HangingEntityItem(Properties properties) { super(properties); }
}
