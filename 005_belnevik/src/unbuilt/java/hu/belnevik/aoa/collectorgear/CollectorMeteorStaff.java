/*
 * Registers a meteor staff item, its falling meteor projectile and its cast sound, and prices each
 * cast through a single RuneCosts hook bound from outside. bindRuneCosts must run before any
 * server-side use, because use() requires the hook to be present. On the server, use() ray-casts
 * up to 70 blocks from the player's eye and charges the adjusted runes. It then applies the sound,
 * cooldown, stat and durability cost, and spawns eight meteors 30 blocks above the hit block. Each
 * meteor moves itself in tick(), hurts or explodes on impact, and removes itself after its
 * lifetime.
 */
package hu.belnevik.aoa.collectorgear;

import hu.belnevik.aoa.AoaColourCannon;
import hu.belnevik.aoa.AoaCrysteviaStaffs;
import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalHunterMagic;

import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.RegistryObject;

public final class CollectorMeteorStaff {
    /**
     * Process-wide hook, set once by bindRuneCosts and read on every server-side Staff.use.
     */
    private static RuneCosts runeCosts;

    /**
     * Receives the caster, the staff stack and the base map from originalCosts, and returns the
     * rune map actually charged.
     */
    public interface RuneCosts {
        Map<Item, Integer> adjusted(Player owner, ItemStack stack, Map<Item, Integer> base);
    }

    /**
     * Synchronized, so two concurrent binders cannot both see null; a second bind throws instead
     * of replacing the first.
     */
    public static synchronized void bindRuneCosts(RuneCosts costs) {
        if (runeCosts != null) throw new IllegalStateException("Duplicate staff rune-cost owner");
        runeCosts = Objects.requireNonNull(costs);
    }

    /**
     * Null until register() runs; Staff.use and Meteor's spawning constructor call get() on these.
     */
    public static RegistryObject<EntityType<Meteor>> METEOR;
    public static RegistryObject<SoundEvent> CAST;
    public static void register() {
        // A 0.25-block cube; updateInterval(1) sends the position to tracking clients every tick,
        // which suits a projectile moving 3 blocks per tick.
        METEOR = AoaLegacy.ENTITIES.register("meteor_fall", () -> EntityType.Builder.<Meteor>of(Meteor::new, MobCategory.MISC)
                .sized(0.25F,0.25F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("meteor_fall"))));
        CAST = AoaSounds.SOUNDS.register("item.staff.meteor.cast", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.staff.meteor.cast")));
        AoaLootItems.item("meteor_staff", p -> new Staff(p.durability(1190).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust"))));
    }

    /**
     * Base price is one compass_rune, two lunar_rune and two kinetic_rune; Map.of is immutable, so
     * an adjuster must build a new map rather than edit this one.
     */
    public static Map<Item, Integer> originalCosts() { return Map.of(AoaLegacy.item("compass_rune"),1,AoaLegacy.item("lunar_rune"),2,AoaLegacy.item("kinetic_rune"),2); }
    public static final class Staff extends Item {
        public Staff(Properties properties){ super(properties); }
        public InteractionResult use(Level level, Player p, InteractionHand hand){
            // Off-hand use is refused while the main hand holds a Deeplands gun, a colour cannon
            // or the gardener item, so the main-hand item takes priority.
            if(hand == InteractionHand.OFF_HAND && (p.getMainHandItem().getItem() instanceof AoaDeeplandsGuns.Gun || p.getMainHandItem().getItem() instanceof AoaColourCannon.Cannon || p.getMainHandItem().is(AoaLegacy.item("gardener")))) return InteractionResult.FAIL;
            // The client reports success without acting; all effects happen on the server.
            if(!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
            RuneCosts owner = Objects.requireNonNull(CollectorMeteorStaff.runeCosts, "Shared source rune adjustments absent");
            Vec3 eye = p.getEyePosition();
            // Fluid.ANY lets water or lava surfaces stop the ray, so liquids can be targeted.
            BlockHitResult hit=sl.clip(new ClipContext(eye,eye.add(p.getLookAngle().scale(70)),ClipContext.Block.COLLIDER,ClipContext.Fluid.ANY,p));
            // Nothing within 70 blocks means no runes, cooldown or durability are spent.
            if(hit.getType()==HitResult.Type.MISS) return InteractionResult.FAIL;
            ItemStack stack=p.getItemInHand(hand);
            // Runes are taken only once a target exists; if consumeRunes returns false, nothing
            // else happens.
            if(!AoaCrysteviaStaffs.consumeRunes(p, owner.adjusted(p,stack,originalCosts()))) return InteractionResult.FAIL;
            sl.playSound(null,p.getX(),p.getY(),p.getZ(),CAST.get(),SoundSource.PLAYERS,1,1); p.getCooldowns().addCooldown(stack,12); p.awardStat(Stats.ITEM_USED.get(this)); stack.hurtAndBreak(1,p,hand);
            BlockPos center=hit.getBlockPos();
            // x and z are center minus 4 plus nextFloat()*8, giving offsets in [-4, 4); for
            // example, center x=100 with nextFloat 0.25 gives 98.0.
            for(int i=0;i<8;i++) sl.addFreshEntity(new Meteor(sl,p,center.getX()-4+ITEM_RANDOM.nextFloat()*8,center.getY()+30,center.getZ()-4+ITEM_RANDOM.nextFloat()*8));
            return InteractionResult.SUCCESS;
        }
        /**
         * The 14 shown here matches the literal damage that Meteor.onHit passes to
         * OriginalHunterMagic.hurt.
         */
        public void appendHoverText(ItemStack s, TooltipContext c, TooltipDisplay d, Consumer<Component> t, TooltipFlag f){ t.accept(Component.translatable("aoa3.collector.meteor.damage",14)); t.accept(Component.translatable("aoa3.collector.meteor.effect")); t.accept(Component.translatable("aoa3.collector.meteor.runes")); }
    }
    public static final class Meteor extends ThrowableItemProjectile {
        /**
         * age counts server ticks against lifetime. sourceWeapon is set only by the spawning
         * constructor, so meteors built by the type constructor never hurt or explode.
         */
        private int age,lifetime; private boolean sourceWeapon;
        public Meteor(EntityType<? extends Meteor> type, Level level){ super(type,level); }
        /**
         * Falls at 3 blocks per tick with a small horizontal drift (Gaussian/33 + 0.03), so it
         * covers the 30-block drop in roughly ten ticks.
         */
        public Meteor(ServerLevel level,LivingEntity owner,double x,double y,double z){ super(METEOR.get(),owner,level,ItemStack.EMPTY); sourceWeapon=true; lifetime=120; setPos(x,y,z); setYRot(0); setXRot(360); setDeltaMovement(random.nextGaussian()/33+.03,-3,random.nextGaussian()/33+.03); }
        protected Item getDefaultItem(){ return Items.AIR; }
        /**
         * No gravity, so only the 0.99 drag in tick() changes speed. Ignoring explosions keeps
         * sibling meteors from knocking each other aside.
         */
        protected double getDefaultGravity(){ return 0; } public boolean ignoreExplosion(Explosion e){ return true; }
        /**
         * Because age++ is compared before it increments, a meteor is discarded on its 122nd
         * server tick. The block ray ignores fluids, and an entity hit within the swept box,
         * inflated by 0.5 and excluding the owner, replaces the block hit. Forge may cancel the
         * impact; the position still advances to end afterwards.
         */
        @Override public void tick(){ if(isRemoved()) return; baseTick(); if(level() instanceof ServerLevel){ if(age++>lifetime){ discard(); return; } } Vec3 start=position(), mot=getDeltaMovement(), end=start.add(mot); HitResult hit=level().clip(new ClipContext(start,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this)); Vec3 hitEnd=hit.getType()==HitResult.Type.MISS?end:hit.getLocation(); EntityHitResult entityHit=ProjectileUtil.getEntityHitResult(level(),this,start,hitEnd,getBoundingBox().expandTowards(mot).inflate(.5), e->e!=getOwner()&&canHitEntity(e),.3f); if(entityHit!=null) hit=entityHit; if(hit.getType()!=HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this,hit)) { setPos(hit.getLocation()); onHit(hit); } setPos(end); setDeltaMovement(mot.scale(.99)); }
        /**
         * A block hit always explodes; an entity hit explodes only if hurt reports 14 damage
         * landed. On the server, any hit discards the meteor, even without a living owner.
         */
        protected void onHit(HitResult hit){ if(level() instanceof ServerLevel sl){ if(sourceWeapon&&getOwner() instanceof LivingEntity owner){ if(hit instanceof BlockHitResult) explode(sl,owner); else if(hit instanceof EntityHitResult er&&OriginalHunterMagic.hurt(sl,this,owner,er.getEntity(),14)) explode(sl,owner); } discard(); } }
        /**
         * Power 1.4 with no fire; blocks break like TNT only when the DESTRUCTIVE_WEAPON_PHYSICS
         * game rule is on.
         */
        private void explode(ServerLevel l,LivingEntity o){ l.explode(o,getX(),getY(),getZ(),1.4f,false,l.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get())?Level.ExplosionInteraction.TNT:Level.ExplosionInteraction.NONE); }
    }
    /**
     * A shared, unseeded Random used only for the meteor spawn offsets.
     */
    public static final Random ITEM_RANDOM=new Random();
    private CollectorMeteorStaff(){}
}
