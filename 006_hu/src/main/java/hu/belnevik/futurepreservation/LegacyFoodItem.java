/*
 * A food item that, when its bowl flag is set, gives the eater a vanilla bowl on the server after
 * eating, either merged into the inventory or dropped at the player.
 */
package hu.belnevik.futurepreservation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class LegacyFoodItem extends Item {
  private final boolean bowl;
  public LegacyFoodItem(final Item.Properties properties, final boolean bowl) { super(properties); this.bowl=bowl; }
  /**
   * Creative mode is read before super runs; the stack that super returns then loses one more item
   * in creative mode.
   */
  @Override public ItemStack finishUsingItem(final ItemStack stack, final Level level, final LivingEntity entity) { final boolean creative=entity instanceof Player player&&player.getAbilities().instabuild; if(this.bowl&&!level.isClientSide()&&entity instanceof Player player) giveOriginalBowl(player); ItemStack result=super.finishUsingItem(stack,level,entity); if(creative) result.shrink(1); return result; }
  private static void giveOriginalBowl(final Player player) {
    final ItemStack bowl=new ItemStack(Items.BOWL);
    boolean given=false;
    // First adds to an existing plain bowl stack below its max size in slots 0 to 35, and
    // otherwise uses the first empty slot.
    for(int i=0;i<Inventory.INVENTORY_SIZE;i++){ final ItemStack inventoryStack=player.getInventory().getItem(i); if(ItemStack.isSameItemSameComponents(inventoryStack,bowl)&&inventoryStack.getCount()<inventoryStack.getMaxStackSize()){inventoryStack.grow(1); given=true; break;}}
    if(!given) for(int i=0;i<Inventory.INVENTORY_SIZE;i++) if(player.getInventory().getItem(i).isEmpty()){player.getInventory().setItem(i,bowl);given=true;break;}
    // Plays a pickup sound at volume 0.2 with pitch ((a-b)*0.7+1)*2 for random floats a and b,
    // which ranges from 0.6 to 3.4. Without room, the bowl drops at the player with a 40-tick
    // pickup delay and no horizontal motion.
    if(given){player.getInventory().setChanged(); player.level().playSound(null,player.getX(),player.getY()+0.5,player.getZ(),SoundEvents.ITEM_PICKUP,SoundSource.PLAYERS,0.2F,((player.getRandom().nextFloat()-player.getRandom().nextFloat())*0.7F+1.0F)*2.0F);} else if(player.level() instanceof ServerLevel level){ItemEntity entity=new ItemEntity(level,player.getX(),player.getY()+0.5,player.getZ(),bowl); entity.setPickUpDelay(40); entity.setDeltaMovement(0.0,entity.getDeltaMovement().y,0.0); level.addFreshEntity(entity);}
  }
}
