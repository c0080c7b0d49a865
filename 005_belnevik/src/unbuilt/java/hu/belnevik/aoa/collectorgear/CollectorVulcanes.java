/*
 * Registers a base Vulcane and seven augmented ones, each augment's plain item, and the use sound,
 * and delegates revenge state and damage to a Bindings pair bound once from outside. A server-side
 * use succeeds only when the bound Revenge is active with a target and TrueDamage lands. It then
 * applies the kind-specific effect, plays the sound, spends one durability point and disables
 * revenge. bind must run before any server-side use, since use() requires the bindings.
 */
package hu.belnevik.aoa.collectorgear;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class CollectorVulcanes {
    /**
     * Set once by bind and read on every server-side Vulcane.use.
     */
    private static Bindings bindings;
    public interface Revenge {
        /**
         * active gates use, target names the entity struck, and disable ends the revenge state
         * once the hit lands.
         */
        boolean active(Player owner); LivingEntity target(Player owner); void disable(Player owner);
    }
    /**
     * Returns whether the damage applied; false makes use fail with nothing spent.
     */
    public interface TrueDamage { boolean hurt(ServerLevel level, LivingEntity target, Player owner, float amount); }
    public record Bindings(Revenge revenge, TrueDamage trueDamage) {
        /**
         * The compact constructor rejects null members, so use() can call both callbacks without
         * further checks.
         */
        public Bindings { Objects.requireNonNull(revenge); Objects.requireNonNull(trueDamage); }
    }
    /**
     * Synchronized; a second bind throws instead of replacing the first.
     */
    public static synchronized void bind(Bindings owner) {
        if (bindings != null) throw new IllegalStateException("Duplicate Vulcane combat binding");
        bindings = owner;
    }

    public static RegistryObject<SoundEvent> USE;
    /**
     * Each name yields the items "<name>_vulcane" and "vulcane_augment_<name>", and must match a
     * case in additionalEffect, or using that Vulcane throws.
     */
    public static final List<String> AUGMENTS=List.of("fire","impairment","poison","power","wither","equality","battle");
    public static void register(){
        USE=AoaSounds.SOUNDS.register("item.vulcane.use",()->SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.vulcane.use")));
        // The base Vulcane has 50 durability and deals 15 damage; augmented ones have 75 and deal
        // 20.
        AoaLootItems.item("vulcane",p->new Vulcane(p.durability(50).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")),"base",15)); for(String s:AUGMENTS){ AoaLootItems.item(s+"_vulcane",p->new Vulcane(p.durability(75).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")),s,20)); AoaLootItems.item("vulcane_augment_"+s,Item::new); }
    }
    public static final class Vulcane extends Item {
        public final String kind; public final float sourceDamage;
        public Vulcane(Properties properties,String kind,float sourceDamage){ super(properties); this.kind=kind; this.sourceDamage=sourceDamage; }
        public ItemUseAnimation getUseAnimation(ItemStack stack){ return ItemUseAnimation.BOW; }
        public InteractionResult use(Level level,Player p,InteractionHand hand){
            // Unlike the meteor staff, the client side reports FAIL.
            if(!(level instanceof ServerLevel sl)) return InteractionResult.FAIL;
            Bindings owner=Objects.requireNonNull(CollectorVulcanes.bindings,"Genuine shared Vulcane revenge/damage callbacks absent");
            if(!owner.revenge().active(p)) return InteractionResult.FAIL;
            // An active revenge state must name a target; null throws.
            LivingEntity target=Objects.requireNonNull(owner.revenge().target(p),"Active revenge without source target");
            // Damage comes first, so a failed hit spends no durability and leaves revenge active.
            if(!owner.trueDamage().hurt(sl,target,p,sourceDamage))return InteractionResult.FAIL;
            // Revenge is disabled last, so each revenge window allows exactly one strike.
            additionalEffect(target,p); sl.playSound(null,p.getX(),p.getY(),p.getZ(),USE.get(),SoundSource.PLAYERS,1,1); p.getItemInHand(hand).hurtAndBreak(1,p,hand); owner.revenge().disable(p);
            return InteractionResult.SUCCESS;
        }
        /**
         * Durations are in ticks, and an amplifier of n means level n+1; for example, slowness 100
         * at 2 is Slowness III for five seconds. Equality heals the user by half the damage (20
         * gives 10 health), only while hurt. Battle buffs the user rather than the target.
         */
        public void additionalEffect(LivingEntity target,Player owner){ switch(kind){ case "fire"->target.igniteForSeconds(8); case "impairment"->target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,100,2,true,false)); case "poison"->target.addEffect(new MobEffectInstance(MobEffects.POISON,140,1,true,false)); case "power"->target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,100,1,true,false)); case "wither"->target.addEffect(new MobEffectInstance(MobEffects.WITHER,70,2,true,true)); case "equality"->{ if(owner.isAlive()&&owner.getHealth()>0&&owner.getHealth()<owner.getMaxHealth()) owner.heal(sourceDamage/2); } case "battle"->owner.addEffect(new MobEffectInstance(MobEffects.STRENGTH,200,1,true,true)); case "base"->{} default-> throw new IllegalStateException("Unrecognized genuine Vulcane "+kind); } }
        /**
         * Every Vulcane lists its true damage and the revenge rule; augmented kinds add their own
         * line.
         */
        public void appendHoverText(ItemStack s,TooltipContext c,TooltipDisplay d,Consumer<Component>t,TooltipFlag f){ t.accept(Component.translatable("aoa3.collector.vulcane.true_damage",sourceDamage)); t.accept(Component.translatable("aoa3.collector.vulcane.revenge")); if(!kind.equals("base")) t.accept(Component.translatable("aoa3.collector.vulcane."+kind)); }
    }
    private CollectorVulcanes(){}
}
