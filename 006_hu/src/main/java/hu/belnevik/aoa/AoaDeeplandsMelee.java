/*
 * Registers two melee reward items, a pick-sword and a greatblade, and supplies the damage and
 * proc formulas they use. Both share a Reward base. It wears durability on mining, keeps the
 * stored damage modifier in step with the hardcore flag on every inventory tick, and adds one
 * tooltip line. The greatblade runs its own server-side attack. It scales damage by strength,
 * weakness, sever level and swing, applies it, and shows sweep and damage particles. It then wears
 * one durability and may roll a heavy slowness on the target. register may run only once.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class AoaDeeplandsMelee {
    /**
     * These three tags drive RockPickSword's mining speeds.
     */
    public static final TagKey<Block> ROCK = TagKey.create(Registries.BLOCK, AoaLegacy.id("legacy_rock_material"));
    public static final TagKey<Block> METAL = TagKey.create(Registries.BLOCK, AoaLegacy.id("legacy_iron_material"));
    public static final TagKey<Block> SOFT = TagKey.create(Registries.BLOCK, AoaLegacy.id("legacy_soft_sword_material"));
    /**
     * Shared and unseeded; only meleeEffect draws from it, for the slowness roll.
     */
    public static final Random PROC_RANDOM = new Random();
    /**
     * Set by the first register call so that a second call throws instead of registering the items
     * again.
     */
    private static boolean registered;
    private AoaDeeplandsMelee() {}
    public static void register() {
        if (registered) throw new IllegalStateException("Deeplands melee rewards registered twice");
        registered = true;
        // Both names are checked before either item is added, so a collision throws with nothing
        // half-registered.
        for (String name : List.of("rock_pick_sword","subterranean_greatblade")) if (AoaLegacy.CATALOG.containsKey(name)) throw new IllegalStateException("Duplicate original reward "+name);
        // 15.0 equals originalDamage(false,false), so inventoryTick rewrites this modifier only
        // while hardcore is on.
        AoaLootItems.item("rock_pick_sword", p -> new RockPickSword(p.durability(1950).enchantable(10).attributes(modifiers("rock_pick_sword",15.0,-2.4,false)).component(DataComponents.WEAPON,new Weapon(1)).component(DataComponents.TOOL,rockTool())));
        // 21.5 equals originalDamage(true,false); reach=true adds 2.0 interaction range, and only
        // this item repairs with magic_repair_dust.
        AoaLootItems.item("subterranean_greatblade", p -> new SubterraneanGreatblade(p.durability(1160).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")).attributes(modifiers("subterranean_greatblade",21.5,-3.2400001287460327,true))));
    }
    /**
     * Rules are tried in order: blocks tagged incorrect-for-diamond never drop, pickaxe-mineable
     * blocks mine at 4.0 with drops, and cobweb mines at 15.0; anything else uses 1.0, and each
     * mined block costs 2 durability.
     */
    private static net.minecraft.world.item.component.Tool rockTool() { HolderGetter<Block> blocks=BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK); return new net.minecraft.world.item.component.Tool(List.of(net.minecraft.world.item.component.Tool.Rule.deniesDrops(blocks.getOrThrow(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)),net.minecraft.world.item.component.Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE),4.0F),net.minecraft.world.item.component.Tool.Rule.minesAndDrops(HolderSet.direct(Blocks.COBWEB.builtInRegistryHolder()),15.0F)),1.0F,2,false); }
    /**
     * All modifiers add flat values in the main hand. The id+"_damage" id is the key inventoryTick
     * searches for, so changing it here would stop the hardcore update.
     */
    private static ItemAttributeModifiers modifiers(String id,double damage,double speed,boolean reach) { ItemAttributeModifiers.Builder b=ItemAttributeModifiers.builder().add(Attributes.ATTACK_DAMAGE,new AttributeModifier(AoaLegacy.id(id+"_damage"),damage,AttributeModifier.Operation.ADD_VALUE),EquipmentSlotGroup.MAINHAND).add(Attributes.ATTACK_SPEED,new AttributeModifier(AoaLegacy.id(id+"_speed"),speed,AttributeModifier.Operation.ADD_VALUE),EquipmentSlotGroup.MAINHAND); if(reach) b.add(Attributes.ENTITY_INTERACTION_RANGE,new AttributeModifier(AoaLegacy.id(id+"_reach"),2.0,AttributeModifier.Operation.ADD_VALUE),EquipmentSlotGroup.MAINHAND); return b.build(); }
    /**
     * Hardcore scales by 1.25: greatblade 21.5 to 26.875, sword 15.0 to 18.75.
     */
    public static double originalDamage(boolean greatblade,boolean hardcore) { return (greatblade?21.5:15.0)*(hardcore?1.25:1.0); }
    // Strength adds 3 per level, weakness removes 4 per level and sever adds 1.5 per level;
    // the total is scaled by the attack strength.
    public static float originalPlayerDamage(float base,int strength,int weakness,int sever,float swing) { return (base+strength*3-weakness*4+sever*1.5F)*(swing+0.01F); }
    /**
     * This amounts to random < 0.2*swing: a 20% chance at full swing and 10% at half; at swing 0
     * the division gives infinity or NaN, so it never procs.
     */
    public static boolean originalProc(float random,float swing) { return 0.2F > random/swing; }
    /**
     * Returns 0 when no sever enchantment is registered; otherwise returns its level on the stack.
     */
    public static int sever(ItemStack stack,LivingEntity attacker) { return attacker.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT,AoaLegacy.id("sever"))).map(e->EnchantmentHelper.getItemEnchantmentLevel(e,stack)).orElse(0); }
    private abstract static class Reward extends Item {
        /**
         * The flag picks the modifier id, the damage value and the tooltip key.
         */
        final boolean greatblade; Reward(Properties p,boolean greatblade){super(p); this.greatblade=greatblade;}
        /**
         * Players with instabuild (creative) cannot break blocks with these items.
         */
        public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity entity){return !(entity instanceof Player p&&p.getAbilities().instabuild);}
        /**
         * Only on the server and only for blocks with nonzero hardness: instant-break blocks cost
         * no durability.
         */
        @Override public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity){if(!level.isClientSide() && state.getDestroySpeed(level,pos)!=0.0F)stack.hurtAndBreak(2,entity,EquipmentSlot.MAINHAND);return true;}
        // Replaces the damage modifier when its amount no longer matches the current difficulty value.
        public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
            ItemAttributeModifiers modifiers=stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,ItemAttributeModifiers.EMPTY);
            Identifier id=AoaLegacy.id((greatblade?"subterranean_greatblade":"rock_pick_sword")+"_damage");
            double value=originalDamage(greatblade,OriginalHunters.HARDCORE.get());
            // Leaves the stack untouched unless an entry with this id holds a different amount.
            // Stacks lacking the modifier are never given one, and matching stacks skip the
            // rebuild. Example: hardcore on, greatblade storing 21.5 against 26.875 triggers the
            // rewrite.
            if(modifiers.modifiers().stream().noneMatch(entry->entry.modifier().id().equals(id)&&entry.modifier().amount()!=value))return;
            ItemAttributeModifiers.Builder rebuilt=ItemAttributeModifiers.builder();
            // Copies every entry in order with its attribute, slot and display; only the matching
            // id gets the new amount, keeping its operation.
            for(ItemAttributeModifiers.Entry entry:modifiers.modifiers()) { AttributeModifier mod=entry.modifier(); if(mod.id().equals(id))mod=new AttributeModifier(id,value,mod.operation()); rebuilt.add(entry.attribute(),mod,entry.slot(),entry.display()); }
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS,rebuilt.build());
        }
        public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> consumer, TooltipFlag flag) { consumer.accept(Component.translatable("aoa3.deeplands_melee."+(greatblade?"subterranean":"rock_pick"))); }
    }
    /**
     * Overrides the Tool component's speeds here: rock, metal or anvil 4.0, cobweb 15.0, soft 1.5,
     * else 1.0; the checks run in that order.
     */
    public static final class RockPickSword extends Reward { public RockPickSword(Properties p){super(p,false);} @Override public float getDestroySpeed(ItemStack stack,BlockState state){return state.is(ROCK)||state.is(METAL)||state.is(BlockTags.ANVIL)?4.0F:state.is(Blocks.COBWEB)?15.0F:state.is(SOFT)?1.5F:1.0F;} }
    /**
     * Attacks only on the server, passing -1 so the weapon's damage is used; the finally resets
     * the attack-strength ticker even if attackEntity throws, and true is returned on both sides.
     */
    public static class SubterraneanGreatblade extends Reward { public SubterraneanGreatblade(Properties p){super(p,true);} protected double weaponDamage(){return originalDamage(true,OriginalHunters.HARDCORE.get());} public ItemUseAnimation getUseAnimation(ItemStack stack){return ItemUseAnimation.BLOCK;} @Override public float getDestroySpeed(ItemStack stack,BlockState state){return state.is(Blocks.COBWEB)?25.0F:state.is(SOFT)?2.0F:1.0F;} public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity){ if(player.level() instanceof ServerLevel) try { attackEntity(stack,entity,player,-1.0F); } finally { player.resetAttackStrengthTicker(); } return true; }
        /**
         * Returns true only when the measured damage is positive, which is also the only case that
         * rolls meleeEffect.
         */
        public boolean attackEntity(ItemStack stack, Entity target, LivingEntity attacker, float damage){
            if(!(attacker.level() instanceof ServerLevel level)) return false;
            float hit=0.0F;
            // A negative damage value means the weapon's own damage is used.
            if(damage<0.0F)damage=(float)weaponDamage()+1.0F;
            DamageSource source=attacker instanceof Player p?level.damageSources().playerAttack(p):level.damageSources().mobAttack(attacker);
            float before;
            if(attacker instanceof Player p){
                // Projectiles take the unscaled value with no swing scaling, particles or
                // durability loss; meleeEffect later ignores them as they are not living.
                if(target instanceof AbstractHurtingProjectile){ if(target.hurtServer(level,source,damage))hit=damage; }
                else {
                    MobEffectInstance strength=attacker.getEffect(MobEffects.STRENGTH), weakness=attacker.getEffect(MobEffects.WEAKNESS);
                    // Non-living targets start from 0 health; swing is read before the hit lands.
                    before=target instanceof LivingEntity l?l.getHealth():0.0F; float swing=p.getAttackStrengthScale(0.0F);
                    float original=originalPlayerDamage(damage,strength==null?0:strength.getAmplifier()+1,weakness==null?0:weakness.getAmplifier()+1,sever(stack,attacker),swing);
                    // The dragon is hurt through its first part rather than through hurtServer on
                    // the dragon itself.
                    boolean applied=target instanceof EnderDragon dragon?dragon.hurt(level,dragon.getParts()[0],source,original):target.hurtServer(level,source,original);
                    if(applied){
                        // The sweep particle sits one block in front along the attacker's yaw, and
                        // it and the sound appear only at full charge.
                        if(swing>=1.0F){ double x=-Mth.sin(attacker.getYRot()*Mth.DEG_TO_RAD), z=Mth.cos(attacker.getYRot()*Mth.DEG_TO_RAD); level.sendParticles(ParticleTypes.SWEEP_ATTACK,target.getX()+x,target.getY()+target.getBbHeight()*0.5,target.getZ()+z,0,x,0.0,z,0.0); level.playSound(null,attacker.getX(),attacker.getY(),attacker.getZ(),SoundEvents.PLAYER_ATTACK_SWEEP,SoundSource.PLAYERS,1.0F,1.0F); }
                        // Counts health actually lost after armour and other reductions; for
                        // non-living targets it falls back to the pre-scaling damage.
                        hit=target instanceof LivingEntity l?before-l.getHealth():damage;

                        // One damage indicator particle per two points of damage dealt.
                        int particles=(int)(hit/2.0F); if(particles>0)level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,target.getX(),target.getY()+target.getBbHeight()*0.5,target.getZ(),particles,0.1,0.0,0.1,0.2);
                        // One durability per applied player hit, on top of the Weapon-less path
                        // used here.
                        stack.hurtAndBreak(1,attacker,EquipmentSlot.MAINHAND);
                    }
                }
            } else {
                // Non-player attackers skip swing scaling, and sever adds 1 per level instead of
                // 1.5.
                MobEffectInstance strength=attacker.getEffect(MobEffects.STRENGTH), weakness=attacker.getEffect(MobEffects.WEAKNESS);
                before=target instanceof LivingEntity l?l.getHealth():0.0F;
                if(strength!=null)damage+=(strength.getAmplifier()+1)*3; if(weakness!=null)damage-=(weakness.getAmplifier()+1)*4;
                // The cast is reached only when before>0, which only a LivingEntity target can
                // give.
                if(target.hurtServer(level,source,damage+sever(stack,attacker))&&before>0.0F)hit=before-((LivingEntity)target).getHealth();
            }
            // A fully absorbed or non-living hit ends here without the effect roll.
            if(hit<=0.0F)return false; meleeEffect(stack,attacker,target,hit); return true;
        }
        protected void meleeEffect(ItemStack stack,LivingEntity attacker,Entity target,float ignored){
            // Runs inside attackEntity before onLeftClickEntity's reset, so swing still reflects
            // the charged attack; a proc gives 30 ticks of Slowness at amplifier 50, ambient and
            // without particles.
            if(target instanceof LivingEntity living){float swing=attacker instanceof Player p?p.getAttackStrengthScale(1.0E-6F):1.0F;if(originalProc(PROC_RANDOM.nextFloat(),swing)) living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,30,50,true,false));}
        }
    }
}
