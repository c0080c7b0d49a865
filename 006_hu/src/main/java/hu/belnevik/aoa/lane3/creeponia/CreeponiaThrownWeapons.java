/*
 * Registers three throwable weapons and a hellfire trail projectile, each described by one Kind
 * row of damage, launch speed and per-tick gravity. register must run during setup: it fills the
 * sound handles and SHOTS, adds an item for each throwable Kind, and adds dispenser behaviour once
 * the server starts. Players (Weapon.use) and dispensers (asProjectile) both build a Shot that
 * carries its Kind. Each tick the Shot moves itself, resolves block and entity hits, and onHit
 * applies the effect for its kind. A hellfire impact fires trail shots at nearby monsters; a trail
 * vanishes on its first solid hit.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaDamage;
import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.hunter.OriginalHunterMob;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

final class CreeponiaThrownWeapons {
    /**
     * Each id names both the entity type and the item; damage is used by rangedHit, speed by
     * shoot, and gravity is subtracted from vertical velocity every tick.
     */
    enum Kind {
        GOO("goo_ball", 3.5F, 3.0F, 0.05F),
        HELLFIRE("hellfire", 3.5F, 1.5F, 0.075F),
        VULKRAM("vulkram", 3.0F, 3.0F, 0.05F),
        HELLFIRE_TRAIL("hellfire_projectile", 0.0F, 1.5F, 0.0F);

        final String id;
        final float damage;
        final float speed;
        final float gravity;

        Kind(String id, float damage, float speed, float gravity) {
            this.id = id;
            this.damage = damage;
            this.speed = speed;
            this.gravity = gravity;
        }
    }

    /**
     * Empty until register runs, and Weapon and Shot read their entity type from here, so register
     * must come first.
     */
    static final Map<Kind, RegistryObject<EntityType<Shot>>> SHOTS = new EnumMap<>(Kind.class);
    /**
     * Both sound handles are assigned in register and read only on impact.
     */
    private static RegistryObject<SoundEvent> gooImpact;
    private static RegistryObject<SoundEvent> hellfireImpact;

    private CreeponiaThrownWeapons() {
    }

    static void register() {
        gooImpact = AoaSounds.original("item.thrown.goo_ball.impact");
        hellfireImpact = AoaSounds.original("item.thrown.hellfire.impact");
        for (Kind kind : Kind.values()) {
            // The factory lambda captures kind, so every Shot built from this entity type carries
            // the right Kind even when created by loading or spawning.
            SHOTS.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> EntityType.Builder.<Shot>of(
                    (type, level) -> new Shot(type, level, kind),
                    MobCategory.MISC
            ).sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)))));
            // The trail has no item of its own, so it gets no item here and no dispenser behaviour
            // below.
            if (kind != Kind.HELLFIRE_TRAIL) {
                AoaLootItems.item(kind.id, properties -> new Weapon(properties, kind));
            }
        }
        // Items are looked up by id only once the server has started, after all items are
        // registered.
        ServerStartedEvent.BUS.addListener(event -> {
            for (Kind kind : Kind.values()) {
                if (kind != Kind.HELLFIRE_TRAIL) {
                    DispenserBlock.registerProjectileBehavior(AoaLegacy.item(kind.id));
                }
            }
        });
    }

    private static final class Weapon extends Item implements ProjectileItem {
        private final Kind kind;

        Weapon(Properties properties, Kind kind) {
            super(properties);
            this.kind = kind;
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // On the client nothing is spawned; the server builds and launches the real shot.
            if (!(level instanceof ServerLevel server)) {
                return InteractionResult.SUCCESS;
            }
            ItemStack stack = player.getItemInHand(hand);
            Shot shot = new Shot(SHOTS.get(kind).get(), server, kind);
            shot.setOwner(player);
            // A one-item copy gives the shot its look without changing the player's stack.
            shot.setItem(stack.copyWithCount(1));
            shot.setPos(player.getX(), player.getEyeY(), player.getZ());
            Vec3 look = player.getLookAngle();
            shot.shoot(look.x, look.y, look.z, kind.speed, 0.0F);
            // Ammo is taken after the shot is built but before it is added, so a failed charge
            // never spawns it; the cost is 1 plus the greed value, e.g. greed 2 takes three.
            if (!AoaDeeplandsGuns.consumeAmmo(player, this, 1
                    + AoaDeeplandsGuns.enchant(server, stack, "greed"))) {
                return InteractionResult.FAIL;
            }
            server.addFreshEntity(shot);
            server.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Puts this item on a 7-tick cooldown.
            player.getCooldowns().addCooldown(getDefaultInstance(), 7);
            player.awardStat(Stats.ITEM_USED.get(this));
            return InteractionResult.SUCCESS;
        }

        @Override
        public Projectile asProjectile(Level level, Position position, ItemStack stack, Direction direction) {
            // Dispensed shots have no owner, so rangedHit takes its owner-null branches: goo and
            // vulkram always try to hurt, hellfire deals no direct damage but still spawns trails.
            Shot shot = new Shot(SHOTS.get(kind).get(), level, kind);
            shot.setPos(position.x(), position.y(), position.z());
            shot.setItem(stack.copyWithCount(1));
            return shot;
        }
    }

    static final class Shot extends ThrowableItemProjectile {
        private final Kind kind;
        /**
         * Counts ticks lived; it is saved as AoAAge so the 60-tick lifetime survives save and
         * load.
         */
        private int age;

        Shot(EntityType<? extends Shot> type, Level level, Kind kind) {
            super(type, level);
            this.kind = kind;
        }

        @Override
        protected Item getDefaultItem() {
            // Trail shots borrow the hellfire item for their look.
            return AoaLegacy.item(kind == Kind.HELLFIRE_TRAIL ? Kind.HELLFIRE.id : kind.id);
        }

        @Override
        public boolean ignoreExplosion(Explosion explosion) {
            return true;
        }

        @Override
        public void tick() {
            // Only baseTick runs from the parent; movement, collision and drag are all done below.
            if (this.isRemoved()) return;
            this.baseTick();
            // Shots expire after 60 ticks on the server
            if (++age > 60 && level() instanceof ServerLevel) {
                discard();
                return;
            }
            Vec3 position = position();
            Vec3 movement = getDeltaMovement();
            Vec3 target = position.add(movement);
            // Blocks are traced first so the entity search ends at the block hit point; an entity
            // hit then replaces the block hit.
            HitResult hit = level().clip(new ClipContext(position, target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 targetPos = hit.getType() == HitResult.Type.MISS ? target : hit.getLocation();
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, position, targetPos,
                    getBoundingBox().expandTowards(movement).inflate(0.5),
                    entity -> entity != this.getOwner() && this.canHitEntity(entity), 0.3F);
            if (entityHit != null) {
                hit = entityHit;
            }
            // If the Forge impact event cancels the hit, onHit is skipped but the shot still moves
            // on.
            if (hit.getType() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
                onHit(hit);
            }
            // onHit usually discards the shot, so moving it afterwards must be skipped.
            if (this.isRemoved()) return;
            // The shot moves to the full target even after hitting a non-solid block, which onHit
            // ignores.
            setPos(target);
            // Trail shots fall sharply once they are a few ticks old
            float gravity = kind == Kind.HELLFIRE_TRAIL && age >= 5 ? 1.0F : kind.gravity;
            // Speed is kept at 99% in air or 80% in water before gravity: a level goo shot at 3.0
            // moves at 2.97 next tick and drops 0.05.
            setDeltaMovement(movement.scale(isInWater() ? 0.8F : 0.99F).add(0.0, -gravity, 0.0));
        }

        @Override
        protected void onHit(HitResult hit) {
            if (!(level() instanceof ServerLevel level)) {
                return;
            }
            // Non-solid blocks are passed through
            if (hit instanceof BlockHitResult blockHit
                    && !level.getBlockState(blockHit.getBlockPos()).isSolid()) {
                return;
            }
            // Trails do no damage; they only disappear on their first solid block or entity.
            if (kind == Kind.HELLFIRE_TRAIL) {
                discard();
                return;
            }
            Entity owner = getOwner();
            if (hit instanceof EntityHitResult entityHit) {
                Entity target = entityHit.getEntity();
                boolean ranged = rangedHit(level, owner, target);
                // Goo slows for 60 ticks at amplifier 1 when its damage lands, and always when it
                // has no owner; vulkram heals its owner 1 point only when damage lands.
                if (kind == Kind.GOO && (ranged || owner == null)) {
                    if (target instanceof LivingEntity living) {
                        living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
                    }
                    level.playSound(null, getX(), getY(), getZ(), gooImpact.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                } else if (kind == Kind.VULKRAM && ranged && owner instanceof LivingEntity living) {
                    living.heal(1.0F);
                }
            }
            // Hellfire bursts on any solid block or entity hit, after any direct damage.
            if (kind == Kind.HELLFIRE) {
                hellfire(level, owner);
            }
            discard();
        }

        private boolean rangedHit(ServerLevel level, Entity owner, Entity target) {
            // An ownerless hellfire shot deals no direct damage.
            if (owner == null && kind == Kind.HELLFIRE) return false;
            DamageSource source = damageSources().thrown(this, owner);
            // Without an owner, the immunity tag, invulnerability and hunter-level checks are all
            // skipped.
            if (owner == null) return target.hurtServer(level, source, kind.damage);
            if (target.typeHolder().is(AoaDamage.RANGED_IMMUNE)) return false;
            // End crystals and dragon parts are not LivingEntity, so they are hurt before the
            // living check.
            if (target instanceof EndCrystal || target instanceof EnderDragonPart) {
                return target.hurtServer(level, source, kind.damage);
            }
            if (!(target instanceof LivingEntity living) || living.isInvulnerableTo(level, source)) {
                return false;
            }
            AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(living.getType());
            // A mob with a hunter rule can only be hurt if the owner meets its required level.
            if (rule != null && !OriginalHunterMob.canAttack(owner, rule.requiredLevel())) {
                return false;
            }
            living.damageCooldownTime = 0;
            living.syncVelocity = true;
            return living.hurtServer(level, source, kind.damage);
        }

        private void hellfire(ServerLevel level, Entity owner) {
            // Every Monster within 7 blocks of the shot gets a trail aimed 0.5 above its position
            // at speed 1.5, and is set on fire for 10 seconds.
            List<Monster> targets = level.getEntitiesOfClass(Monster.class, getBoundingBox().inflate(7.0));
            for (Monster target : targets) {
                Shot trail = new Shot(SHOTS.get(Kind.HELLFIRE_TRAIL).get(), level, Kind.HELLFIRE_TRAIL);
                trail.setPos(position());
                Vec3 delta = target.position().subtract(position());
                trail.shoot(delta.x, delta.y + 0.5, delta.z, 1.5F, 1.0F);
                level.addFreshEntity(trail);
                target.igniteForSeconds(10.0F);
            }
            // Sound and advancement need a player owner, so dispensed hellfire is silent; 20 or
            // more monsters in range grant the criterion.
            if (owner instanceof ServerPlayer player) {
                level.playSound(null, getX(), getY(), getZ(), hellfireImpact.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                if (targets.size() >= 20) {
                    AdvancementHolder advancement = level.getServer().getAdvancements()
                            .get(AoaLegacy.id("overworld/heckfire"));
                    // The advancement may not be loaded, so it is skipped when missing.
                    if (advancement != null) {
                        player.getAdvancements().award(advancement, "20_target_hellfire");
                    }
                }
            }
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            super.addAdditionalSaveData(output);
            output.putInt("AoAAge", age);
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            // Shots saved without an age start again from 0.
            age = input.getIntOr("AoAAge", 0);
        }
    }
}
