/*
 * A multi-dose curative drink. Each use removes every active effect that lists this item as a
 * cure, lowers the "content" dose count (10 when absent) and updates the custom model value. When
 * the last dose is used it returns a glass bottle. Creative players still get cured but use no
 * dose.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class NativeDreadAntidoteItem extends Item {
    public NativeDreadAntidoteItem(Properties p){super(p);} 
    public static int doses(ItemStack s){return s.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag().getIntOr("content",10);}
    /**
     * Maps doses to a model value: 7–8 give 0.2, 5–6 give 0.4, 3–4 give 0.6, 1–2 give 0.8, and
     * anything else, including a full 9 or 10, gives 0.
     */
    public static float model(int doses){return doses<9&&doses>6?.2F:doses<7&&doses>4?.4F:doses<5&&doses>2?.6F:doses<3&&doses>0?.8F:0F;}
    @Override public ItemStack finishUsingItem(ItemStack s, Level level, LivingEntity living){
        // Runs on the server only. It iterates a copy because removeEffect changes the live set of
        // active effects.
        if(!level.isClientSide())for(var effect:List.copyOf(living.getActiveEffects()))if(effect.getEffect().value().getCurativeItems().stream().anyMatch(cure->cure.is(s.getItem())))living.removeEffect(effect.getEffect());
        // Returns the stack untouched, so creative use never consumes a dose.
        if(living instanceof Player p&&p.getAbilities().instabuild)return s;
        int doses=doses(s)-1;
        // A stack with one dose left drops to 0 here and becomes an empty glass bottle.
        if(doses==0)return new ItemStack(Items.GLASS_BOTTLE);
        // Stores the new count and its model value. For example, 8 doses used once leaves 7,
        // giving 0.2.
        CompoundTag tag=s.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag();tag.putInt("content",doses);s.set(DataComponents.CUSTOM_DATA,CustomData.of(tag));s.set(DataComponents.CUSTOM_MODEL_DATA,new CustomModelData(List.of(model(doses)),List.of(),List.of(),List.of()));return s;
    }
    /**
     * Shows the same count that doses reads, so an untagged stack reads "10 uses left".
     */
    @Override public void appendHoverText(ItemStack s, TooltipContext c, TooltipDisplay d, Consumer<Component> l, TooltipFlag f){l.accept(Component.literal(doses(s)+" uses left"));}
}
