// Stand-in for the forgeweave tool mod's PartItem: a tool part item made of a material.
package dev.torretec.forgeweave.item;

import net.minecraft.world.item.Item;

public class PartItem extends Item {
    public PartItem(Properties properties) {
        super(properties);
    }
}
