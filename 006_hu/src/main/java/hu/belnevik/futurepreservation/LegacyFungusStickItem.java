/*
 * An item with 100 durability that mines every block at a fixed speed of 2.0.
 */
package hu.belnevik.futurepreservation;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class LegacyFungusStickItem extends Item {
  public LegacyFungusStickItem(final Item.Properties properties){super(properties.durability(100));}
  @Override public float getDestroySpeed(final ItemStack stack, final BlockState state){return 2.0F;}
}
