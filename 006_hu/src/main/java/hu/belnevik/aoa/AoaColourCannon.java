/*
 * Registers a held energy weapon, the projectile it fires and three loot items. While the player
 * holds use on the cannon, each server use tick checks energy. Every firing interval it consumes
 * energy, plays a sound and spawns a Shot. Durability is charged in one lump when use is released,
 * or at once when the shots fired so far cover what is left. The Shot moves itself by ray-tracing
 * blocks and entities along its velocity, and on its first hit deals fixed damage without
 * knockback, then removes itself. Energy cost scales with two enchantment levels and drops when
 * all four armour slots hold one named set.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunterMob;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.RegistryObject;

/** Colour cannon item and its rainbow shot projectile. */
public final class AoaColourCannon {
    /**
     * Stays null until register runs; the public Shot(Level, LivingEntity) constructor reads it,
     * so no shot can be built before registration.
     */
    public static RegistryObject<EntityType<Shot>> SHOT;
    /**
     * Entity types in this tag are never damaged by a Shot, though the shot is still removed on
     * contact with them.
     */
    public static final TagKey<EntityType<?>> BLASTER_IMMUNE =
            TagKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("blaster_immune"));

    public static void register() {
        // The projectile is a 0.25 cube sent to clients every tick, so its fast flight looks
        // smooth.
        SHOT = AoaLegacy.ENTITIES.register("rainbow_shot", () -> EntityType.Builder.<Shot>of(Shot::new, MobCategory.MISC)
                .sized(0.25f, 0.25f).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("rainbow_shot"))));
        // A durability of 1000 means the cannon breaks after 1000 shots with no other wear.
        AoaLootItems.item("colour_cannon", p -> new Cannon(p.durability(1000).enchantable(8)));
        AoaLootItems.item("copper_coin", p -> new AoaLootItems.Coin(p, 1));
        AoaLootItems.item("golden_upgrade_kit", Item::new);
    }

    /**
     * Looks the enchantment up by id in this mod's namespace; if it is not registered the level
     * counts as 0.
     */
    private static int enchant(Level level, ItemStack stack, String id) {
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, AoaLegacy.id(id)))
                .map(entry -> EnchantmentHelper.getItemEnchantmentLevel(entry, stack)).orElse(0);
    }

    public static float energyCost(Player player, ItemStack stack, boolean useCreativeDiscount) {
        return energyCost(player, stack, useCreativeDiscount, 110f);
    }

    /**
     * Greed adds 30% per level and recharge removes 7% per level, floored at zero from level 15.
     * Example: base 110, greed 1, recharge 2 gives 110 × 1.3 × 0.86 = 122.98. With the discount
     * flag set, creative players pay 0.
     */
    public static float energyCost(Player player, ItemStack stack, boolean useCreativeDiscount, float base) {
        float cost = (useCreativeDiscount && player.getAbilities().instabuild) ? 0f
                : base * (1f + 0.3f * enchant(player.level(), stack, "greed"))
                * Math.max(0f, 1f - 0.07f * enchant(player.level(), stack, "recharge"));
        // The armour discount applies after the enchantment factors: 122.98 becomes about 86.09.
        return fullGhoulish(player) ? cost * 0.7f : cost;
    }

    private static boolean fullGhoulish(Player player) {
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] names = {"helmet", "chestplate", "legs", "boots"};
        for (int i = 0; i < 4; i++) {
            // Compares registry ids, so an empty slot (air) or any other item fails the whole set.
            if (!BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slots[i]).getItem())
                    .equals(AoaLegacy.id("ghoulish_" + names[i]))) return false;
        }
        return true;
    }

    /**
     * Subclasses change the rate, cost, sound and projectile through the four protected hooks
     * below, and the firing logic stays shared.
     */
    public static class Cannon extends Item {
        public Cannon(Properties properties) { super(properties); }

        protected int firingDelay() { return 40; }

        protected float baseEnergyCost() { return 110f; }

        protected SoundEvent firingSound() { return AoaSounds.COLOUR_CANNON.get(); }

        protected Shot shot(ServerLevel level, LivingEntity owner) { return new Shot(level, owner); }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.NONE; }

        /**
         * Remaining use time starts at 72000 and counts down each tick; the firing and damage
         * arithmetic measures elapsed ticks from this value.
         */
        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Only the main hand is allowed, matching the main-hand durability handling in
            // onUseTick.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;
            // The first shot waits for the attack cooldown to recover.
            if (player.getAttackStrengthScale(0f) < 1f) return InteractionResult.FAIL;
            // The energy check runs on the server only and ignores the creative discount, so even
            // a creative player needs a full shot's worth of energy to start.
            if (!level.isClientSide() && PlayerResources.get(player, PlayerResources.Resource.ENERGY)
                    < AoaColourCannon.energyCost(player, player.getItemInHand(hand), false, baseEnergyCost())) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
            // Client ticks and non-player users do nothing; all firing happens on the server.
            if (!(level instanceof ServerLevel sl) || !(entity instanceof Player player)) return;
            float cost = AoaColourCannon.energyCost(player, stack, true, baseEnergyCost());
            int delay = firingDelay();
            if (PlayerResources.get(player, PlayerResources.Resource.ENERGY) < cost) {
                player.releaseUsingItem();
                return;
            }
            // A shot fires once at least one full interval has passed and then on every multiple
            // of it. With delay 40, shots fall at remaining 71960, 71920 and so on, so none fires
            // on the first tick of use.
            if (remaining + delay <= 72000 && remaining % delay == 0) {
                if (!PlayerResources.consume(player, PlayerResources.Resource.ENERGY, cost, false)) {
                    player.releaseUsingItem();
                    return;
                }
                sl.playSound(null, player.getX(), player.getY(), player.getZ(), firingSound(),
                        SoundSource.PLAYERS, 1.0F, 1.0F);
                sl.addFreshEntity(shot(sl, player));
                player.awardStat(Stats.ITEM_USED.get(this));

                // Break the cannon as soon as the shots fired so far use up its remaining durability.
                int fired = (72000 - remaining) / delay;
                // At the first shot fired is 1; a fresh cannon with 1000 durability left breaks
                // here on the 1000th shot.
                if (fired >= stack.getMaxDamage() - stack.getDamageValue()) {
                    stack.hurtAndBreak(fired, player, InteractionHand.MAIN_HAND);
                }
            }
        }

        @Override
        public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            // Charges one point per whole interval held. Releasing at remaining 71915 (85 ticks
            // held) gives (85 − 1) / 40 = 2, matching the two shots fired at 71960 and 71920;
            // releasing before the first interval costs nothing.
            if (!level.isClientSide()) stack.hurtAndBreak(Math.max(0, (72000 - remaining - 1) / firingDelay()), entity, EquipmentSlot.MAINHAND);
            return true;
        }
    }

    public static class Shot extends ThrowableItemProjectile {
        private int age;
        public Shot(EntityType<? extends Shot> type, Level level) { super(type, level); }

        public Shot(Level level, LivingEntity owner) { this(SHOT.get(), level, owner); }

        /**
         * The projectile carries no item stack; it is only an entity with the owner set.
         */
        protected Shot(EntityType<? extends Shot> type, Level level, LivingEntity owner) {
            super(type, owner, level, ItemStack.EMPTY);
            setPos(owner.getX(), owner.getEyeY(), owner.getZ());
            // Spawn beside the main hand, slightly below eye height.
            double yaw = Math.toRadians(owner.getYRot()), pitch = Math.toRadians(owner.getXRot());
            // The offset runs toward the owner's main-arm side, 0.4 blocks from the eye.
            double side = owner.getMainArm() == HumanoidArm.RIGHT ? -1 : 1;
            setPos(getX() + side * Math.cos(yaw) * 0.4, getY() - 0.2, getZ() + side * Math.sin(yaw) * 0.4);
            // The direction is the unit look vector from yaw and pitch, launched at speed 3 with
            // inaccuracy 1.
            shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch), 3f, 1f);
            // Start half a tick ahead along the flight path.
            setPos(position().add(getDeltaMovement().scale(0.5)));
        }

        @Override
        protected Item getDefaultItem() { return Items.AIR; }

        /**
         * Used by tick as a fixed downward pull subtracted from velocity each tick.
         */
        @Override
        protected double getDefaultGravity() { return 0.1f; }

        /**
         * Counted in server ticks: age is checked before it increments, so the shot lasts 121
         * ticks and is discarded on the 122nd.
         */
        protected int lifespan() { return 120; }

        protected float impactDamage() { return 45f; }

        @Override
        public boolean ignoreExplosion(Explosion explosion) { return true; }

        @Override
        public void tick() {
            // tick replaces the inherited projectile movement entirely; baseTick keeps only the
            // shared per-tick entity upkeep.
            if (isRemoved()) return;
            baseTick();
            if (level() instanceof ServerLevel && age++ > lifespan()) { discard(); return; }
            Vec3 start = position();
            Vec3 step = getDeltaMovement();
            Vec3 end = start.add(step);
            // Blocks are traced first so that entity search stops at the block hit and cannot
            // reach through walls.
            HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            Vec3 reach = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
            // The search box covers the whole move, grown by 0.5, with a 0.3 margin on targets;
            // the owner is excluded so the shot cannot strike its shooter.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, start,
                    reach, getBoundingBox().expandTowards(step).inflate(0.5),
                    entity -> entity != getOwner() && canHitEntity(entity), 0.3f);
            // An entity in the path takes precedence over the block hit.
            if (entityHit != null) hit = entityHit;
            // onHit runs unless the Forge impact event cancels it; a cancelled hit lets the shot
            // keep flying.
            if (hit.getType() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
                setPos(hit.getLocation());
                onHit(hit);
            }
            // The shot moves to the full end point even after a hit; a hit already removed it
            // through discard.
            setPos(end);
            // Drag of 1% applies before gravity, so speed decays slowly while the arc steepens by
            // 0.1 per tick.
            setDeltaMovement(step.scale(0.99).add(0, -getDefaultGravity(), 0));
            updateRotation();
        }

        @Override
        protected void onHit(HitResult result) {
            // Hits are resolved on the server only; on the client the shot just keeps moving until
            // removed.
            if (!(level() instanceof ServerLevel sl)) return;
            if (result instanceof EntityHitResult entityHit && getOwner() instanceof LivingEntity living) {
                Entity target = entityHit.getEntity();
                AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(target.getType());
                // Only living entities, dragon parts and end crystals can be damaged; other
                // entities, block hits and a non-living owner fall through to discard.
                if (!target.typeHolder().is(BLASTER_IMMUNE) && (target instanceof LivingEntity
                        || target instanceof EnderDragonPart || target instanceof EndCrystal)) {
                    // Players take a separate damage type, so the two cases can be told apart.
                    String damageId = target instanceof Player ? "blaster_player" : "blaster";
                    var damageType = sl.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                            .getOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, AoaLegacy.id(damageId)));
                    DamageSource source = new DamageSource(damageType, this, living);
                    // Living targets are spared when invulnerable or above the owner's hunter level.
                    if (!(target instanceof LivingEntity le
                            && (le.isInvulnerableTo(sl, source)
                            || (rule != null && !OriginalHunterMob.canAttack(living, rule.requiredLevel()))))) {
                        // Clearing the damage cooldown lets consecutive shots damage the same
                        // target.
                        if (target instanceof LivingEntity le) le.damageCooldownTime = 0;
                        // The target's velocity is saved before the hit and restored after it for
                        // living targets, which cancels knockback; syncVelocity false keeps the
                        // hit from forcing a velocity update to clients.
                        Vec3 velocity = target.getDeltaMovement();
                        target.hurtServer(sl, source, impactDamage());
                        if (target instanceof LivingEntity) { target.setDeltaMovement(velocity); target.syncVelocity = false; }
                    }
                }
            }
            // The shot is always removed on a processed hit, whether it did damage or not.
            discard();
        }

        /**
         * Age is saved so that a reloaded shot keeps its remaining lifespan; a missing value loads
         * as 0, restarting the count.
         */
        @Override
        protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("AoAAge", age); }

        @Override
        protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); age = input.getIntOr("AoAAge", 0); }
    }

    private AoaColourCannon() {}
}
