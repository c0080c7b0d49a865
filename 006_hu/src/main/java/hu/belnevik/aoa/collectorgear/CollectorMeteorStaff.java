/*
 * Registers a staff that calls down a shower of meteors, along with the meteor projectile it
 * creates. On the server, using the staff goes through the shared finite-charge cast, whose
 * callback ray-casts up to 70 blocks along the player's look and spawns eight meteors 30 blocks
 * above the block it hits. Each meteor flies straight without gravity and ray-casts for blocks and
 * entities every tick. On impact it hurts the struck entity through the hunter magic helper,
 * explodes, and then removes itself.
 */
package hu.belnevik.aoa.collectorgear;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.FiniteStaffCharges;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalHunterMagic;

import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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
     * These are filled in by register(). The staff reads CAST and Meteor's spawning constructor
     * reads METEOR, so register must run before any meteor is created.
     */
    public static RegistryObject<EntityType<Meteor>> METEOR;
    public static RegistryObject<SoundEvent> CAST;
    public static final Random ITEM_RANDOM = new Random();

    private CollectorMeteorStaff() {
    }

    public interface RuneCosts {
        Map<Item, Integer> adjusted(Player player, ItemStack stack, Map<Item, Integer> costs);
    }

    @Deprecated
    public static void bindRuneCosts(RuneCosts ignored) {
    }

    public static void register() {
        METEOR = AoaLegacy.ENTITIES.register(
                "meteor_fall", () -> EntityType.Builder.of(Meteor::new, MobCategory.MISC).sized(0.25F, 0.25F)
                        .clientTrackingRange(8).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("meteor_fall"))));
        CAST = AoaSounds.SOUNDS.register("item.staff.meteor.cast",
                () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.staff.meteor.cast")));
        AoaLootItems.item("meteor_staff", properties -> new Staff(properties.durability(1190).enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust"))));
    }

    public static final class Staff extends Item {
        public Staff(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // If the charge helper reports the hand as blocked, the use fails on both sides before
            // anything is cast.
            if (FiniteStaffCharges.handBlocked(player, hand)) return InteractionResult.FAIL;
            if (level instanceof ServerLevel serverLevel) {
                return FiniteStaffCharges.cast(serverLevel, player, player.getItemInHand(hand), FiniteStaffCharges.Staff.METEOR, CAST.get(),
                        12, () -> summon(serverLevel, player));
            }
            // The client only reports success; all casting happens in the server branch above.
            return InteractionResult.SUCCESS;
        }

        private boolean summon(ServerLevel serverLevel, Player player) {
            Vec3 look = player.getEyePosition();
            // Fluid.ANY lets a water or lava surface count as the target. A miss returns false, so
            // the cast callback learns that nothing was summoned.
            BlockHitResult blockHit = serverLevel.clip(new ClipContext(look, look.add(player.getLookAngle().scale(70.0)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
            if (blockHit.getType() == HitResult.Type.MISS) return false;
            BlockPos position = blockHit.getBlockPos();
            boolean summoned = false;
            for (int k = 0; k < 8; ++k) {
                // x and z fall in [X − 4, X + 4) around the hit block; for example, a hit at x =
                // 100 gives x between 96 and 104. The result is true if at least one of the eight
                // meteors was added.
                summoned |= serverLevel.addFreshEntity(new Meteor(serverLevel, player,
                        position.getX() - 4 + ITEM_RANDOM.nextFloat() * 8.0f, position.getY() + 30,
                        position.getZ() - 4 + ITEM_RANDOM.nextFloat() * 8.0f));
            }
            return summoned;
        }

        public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay,
                Consumer<Component> output, TooltipFlag tooltipFlag) {
            output.accept(Component.translatable("aoa3.collector.meteor.damage", 14));
            output.accept(Component.translatable("aoa3.collector.meteor.effect"));
            FiniteStaffCharges.appendTooltip(stack, FiniteStaffCharges.Staff.METEOR, output);
        }
    }

    public static final class Meteor extends ThrowableItemProjectile {
        private int age;
        private int lifespan;
        /**
         * Only the spawning constructor sets sourceWeapon and lifespan. A meteor made through the
         * type-and-level constructor keeps false and 0, so on the server it is discarded after one
         * tick of movement and never explodes.
         */
        private boolean sourceWeapon;

        public Meteor(EntityType<? extends Meteor> type, Level level) {
            super(type, level);
        }

        public Meteor(ServerLevel serverLevel, LivingEntity sourceEntity, double x, double y, double z) {
            super(METEOR.get(), sourceEntity, serverLevel, net.minecraft.world.item.ItemStack.EMPTY);
            sourceWeapon = true;
            lifespan = 120;
            setPos(x, y, z);
            setYRot(0.0f);
            setXRot(360.0f);
            // The meteor falls 3 blocks on the first tick with a small random horizontal drift
            // around 0.03. Speed decays by 0.99 per tick, so a 30-block drop takes about 11 ticks:
            // 3 × (1 − 0.99^10) / 0.01 ≈ 28.7 blocks after 10 ticks.
            setDeltaMovement(random.nextGaussian() / 33.0 + 0.03, -3.0, random.nextGaussian() / 33.0 + 0.03);
        }

        protected Item getDefaultItem() {
            return Items.AIR;
        }

        protected double getDefaultGravity() {
            return 0.0;
        }

        /**
         * This keeps a meteor from being affected by the explosions of the others in the same
         * shower.
         */
        public boolean ignoreExplosion(Explosion explosion) {
            return true;
        }

        @Override
        public void tick() {
            if (isRemoved()) return;
            baseTick();
            // The age limit applies only on the server. Age is compared before it increments, so
            // with lifespan 120 the meteor moves on ages 0 through 120 and is discarded on the
            // next tick.
            if (!(level() instanceof ServerLevel) || age++ <= lifespan) {
                Vec3 start = position();
                Vec3 motion = getDeltaMovement();
                Vec3 end = start.add(motion);
                HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                Vec3 impact = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
                // The entity search stops at the block impact point, so an entity behind a wall is
                // not hit. It skips the owner and widens the swept box by 0.5, with a 0.3 margin.
                EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, start, impact,
                        getBoundingBox().expandTowards(motion).inflate(0.5), entity -> entity != getOwner() && canHitEntity(entity), 0.3f);
                if (entityHit != null) hit = entityHit;
                // A cancelled Forge impact event skips onHit, but the meteor still advances and
                // keeps flying.
                if (hit.getType() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
                    setPos(hit.getLocation());
                    onHit(hit);
                }
                setPos(end);
                setDeltaMovement(motion.scale(0.99));
            } else {
                discard();
            }
        }

        protected void onHit(HitResult result) {
            if (!(level() instanceof ServerLevel serverLevel)) return;
            // Block hits always explode, while entity hits explode only when the magic damage of
            // 14 lands. In every case, including when there is no living owner, the meteor is
            // removed.
            if (sourceWeapon && getOwner() instanceof LivingEntity owner) {
                if (result instanceof BlockHitResult) {
                    explode(serverLevel, owner);
                } else if (result instanceof EntityHitResult entityHit
                        && OriginalHunterMagic.hurt(serverLevel, this, owner, entityHit.getEntity(), 14.0f)) {
                    explode(serverLevel, owner);
                }
            }
            discard();
        }

        private void explode(ServerLevel serverLevel, LivingEntity owner) {
            // The destructive-physics world rule decides whether the 1.4-radius blast breaks
            // blocks; the blast never starts fires.
            boolean fire = serverLevel.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
            serverLevel.explode(owner, getX(), getY(), getZ(), 1.4f, false,
                    fire ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        }
    }
}
