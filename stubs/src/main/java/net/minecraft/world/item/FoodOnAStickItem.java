// Stand-in for Minecraft's FoodOnAStickItem: steers a ridden mob (pig or strider).
package net.minecraft.world.item;

public class FoodOnAStickItem extends Item {
    public FoodOnAStickItem(Properties properties) {
        super(properties);
    }
}
