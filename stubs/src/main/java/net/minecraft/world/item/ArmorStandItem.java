// Stand-in for Minecraft's ArmorStandItem: places an armour stand.
package net.minecraft.world.item;

public class ArmorStandItem extends Item {
    public ArmorStandItem(Properties properties) { super(properties); }
}
