/*
 * Adds a greatblade item and the short-lived wave projectiles it throws. On a left-click the blade
 * replaces the vanilla player attack with `attackEntity`, which works out the damage, applies it
 * and wears the blade. A hit that costs the target health, landed by a player at near-full charge,
 * then fires three `Wave` entities in a sideways row. `inventoryTick` rewrites the blade's stored
 * damage modifier whenever the hardcore setting changes its value, and `attackEntity` reads the
 * same setting to pick its default damage. Waves only push what they touch, and they bob and
 * expire after about a second.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunters;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.RegistryObject;

public final class AoaTidalWeapon {
    /**
     * Assigned only in register; the Wave shooter constructor reads it, so no wave can be spawned
     * before registration.
     */
    public static RegistryObject<EntityType<Wave>> WAVE;

    public static void register() {
        // A small MISC entity updated every tick, so clients see the fast wave move smoothly.
        WAVE = AoaLegacy.ENTITIES.register("tidal_wave", () -> EntityType.Builder.<Wave>of(Wave::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("tidal_wave"))));

        // The tidal_damage id here must match the id inventoryTick looks for; otherwise the
        // hardcore adjustment never finds the modifier.
        AoaLootItems.item("tidal_greatblade", properties -> new Blade(properties
                .durability(1750)
                .enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust"))
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(AoaLegacy.id("tidal_damage"), 24.0D,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id("tidal_speed"), -3.2400001287460327D,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(AoaLegacy.id("tidal_reach"), 2.0D,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .build())));
    }

    public static final class Blade extends Item {
        public Blade(Properties properties) {
            super(properties);
        }

        @Override
        public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity entity) {
            // Creative players cannot break blocks with the blade, while survival players and mobs
            // can.
            return !(entity instanceof Player player && player.getAbilities().instabuild);
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BLOCK;
        }

        @Override
        public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
            // Only the server side runs the custom attack; returning true on both sides stops
            // Forge from also running the vanilla attack.
            if (player.level() instanceof ServerLevel) {
                try {
                    // Passing -1 selects the default damage inside attackEntity.
                    attackEntity(stack, entity, player, -1.0F);
                } finally {
                    // This runs after attackEntity, which reads the attack charge for damage and
                    // waves, and the finally block resets the cooldown even if the attack throws.
                    player.resetAttackStrengthTicker();
                }
            }
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
            // Keep the damage modifier in line with the hardcore setting
            ItemAttributeModifiers attributeModifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            // Hardcore gives 24 × 1.25 = 30, otherwise 24.
            Identifier damageId = AoaLegacy.id("tidal_damage");
            double damage = 24.0D * (OriginalHunters.HARDCORE.get() ? 1.25D : 1.0D);
            // Returns early unless a tidal_damage modifier exists with a different amount. A stack
            // that already holds the right value, or that has no such modifier, is left alone, so
            // the component is not rewritten every tick.
            if (attributeModifiers.modifiers().stream().noneMatch(modifierEntry -> modifierEntry.modifier().id().equals(damageId)
                    && modifierEntry.modifier().amount() != damage)) {
                return;
            }
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            // Copies every entry with its slot, display and order intact, and swaps only the
            // damage amount while keeping its operation; with hardcore on, a stored 24 becomes 30,
            // and on the next tick the early return fires.
            for (ItemAttributeModifiers.Entry entry : attributeModifiers.modifiers()) {
                AttributeModifier modifier = entry.modifier();
                if (modifier.id().equals(damageId)) {
                    modifier = new AttributeModifier(damageId, damage, modifier.operation());
                }
                builder.add(entry.attribute(), modifier, entry.slot(), entry.display());
            }
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build());
        }

        public boolean attackEntity(ItemStack stack, Entity target, LivingEntity attacker, float damage) {
            if (!(attacker.level() instanceof ServerLevel level)) {
                return false;
            }
            float dealt = 0.0F;
            if (damage < 0.0F) {
                // A negative damage value means the default: 24 + 1 = 25, or 30 + 1 = 31 under
                // hardcore.
                damage = (float) (24.0D * (OriginalHunters.HARDCORE.get() ? 1.25D : 1.0D)) + 1.0F;
            }
            var source = attacker instanceof Player sourcePlayer ? level.damageSources().playerAttack(sourcePlayer) : level.damageSources().mobAttack(attacker);
            if (attacker instanceof Player player) {
                // Projectile targets such as fireballs take the raw damage, with no effect or
                // charge scaling, and count as fully dealt when hurt accepts it.
                if (target instanceof AbstractHurtingProjectile) {
                    if (target.hurtServer(level, source, damage)) {
                        dealt = damage;
                    }
                } else {
                    var strength = attacker.getEffect(MobEffects.STRENGTH);
                    var weakness = attacker.getEffect(MobEffects.WEAKNESS);
                    float healthBefore = target instanceof LivingEntity livingTarget ? livingTarget.getHealth() : 0.0F;
                    float attackStrengthScale = player.getAttackStrengthScale(0.0F);
                    // Effect levels are amplifier + 1, or 0 when the effect is absent; the charge
                    // read here is taken before onLeftClickEntity resets the ticker.
                    float originalPlayerDamage = AoaDeeplandsMelee.originalPlayerDamage(damage, strength == null ? 0 : strength.getAmplifier() + 1,
                            weakness == null ? 0 : weakness.getAmplifier() + 1, AoaDeeplandsMelee.sever(stack, attacker), attackStrengthScale);
                    // A dragon is damaged through the part-aware hurt call, aimed at its first
                    // part, instead of its own hurtServer.
                    if (target instanceof EnderDragon dragon
                            ? dragon.hurt(level, dragon.getParts()[0], source, originalPlayerDamage)
                            : target.hurtServer(level, source, originalPlayerDamage)) {
                        // Only a fully charged swing shows the sweep effect.
                        if (attackStrengthScale >= 1.0F) {
                            // Converts yaw in degrees to radians, the same factor Math.toRadians
                            // applies below; the result is the facing direction, so yaw 0 gives
                            // offset (0, 1), one block past the target along +Z.
                            double offsetX = -Mth.sin(attacker.getYRot() * Mth.DEG_TO_RAD);
                            double offsetZ = Mth.cos(attacker.getYRot() * Mth.DEG_TO_RAD);
                            // A count of 0 makes sendParticles treat the three offset values as a
                            // direction instead of a spread.
                            level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX() + offsetX, target.getY() + target.getBbHeight() * 0.5D,
                                    target.getZ() + offsetZ, 0, offsetX, 0.0D, offsetZ, 0.0D);
                            level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                                    SoundSource.PLAYERS, 1.0F, 1.0F);
                        }
                        // Living targets report their actual health drop, so absorption or armour
                        // lowers it; other targets count the full requested damage.
                        dealt = target instanceof LivingEntity livingTargetAfter ? healthBefore - livingTargetAfter.getHealth() : damage;
                        // One damage-indicator particle per 2 points, truncated: 25 lost health
                        // gives 12 particles, and under 2 gives none.
                        int particleCount = (int) (dealt / 2.0F);
                        if (particleCount > 0) {
                            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                                    target.getZ(), particleCount, 0.1D, 0.0D, 0.1D, 0.2D);
                        }
                        // Only hits that hurtServer accepts cost durability, one point each.
                        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
                    }
                }
            } else {
                var strength = attacker.getEffect(MobEffects.STRENGTH);
                var weakness = attacker.getEffect(MobEffects.WEAKNESS);
                float healthBefore = target instanceof LivingEntity livingTarget ? livingTarget.getHealth() : 0.0F;
                // Mobs use a flat adjustment: +3 per Strength level and −4 per Weakness level, so
                // 25 damage with Strength II becomes 31.
                if (strength != null) {
                    damage += (strength.getAmplifier() + 1) * 3;
                }
                if (weakness != null) {
                    damage -= (weakness.getAmplifier() + 1) * 4;
                }
                // healthBefore is above zero only for living targets, which makes the cast below
                // hold; non-living targets leave dealt at 0.
                if (target.hurtServer(level, source, damage + AoaDeeplandsMelee.sever(stack, attacker)) && healthBefore > 0.0F) {
                    dealt = healthBefore - ((LivingEntity) target).getHealth();
                }
            }

            // A hit that took no health, including a refused one, reports failure and spawns no
            // waves.
            if (dealt <= 0.0F) {
                return false;
            }
            // The charge threshold here is 0.95, looser than the 1.0 sweep check; mobs never fire
            // waves.
            if (attacker instanceof Player player && player.getAttackStrengthScale(0.0F) >= 0.95F) {
                double yaw = Math.toRadians(attacker.getYRot());
                // Builds a vector perpendicular to the facing direction, so sides −1, 0 and 1
                // spawn waves 0.7 blocks left, centred and right.
                double waveX = Math.cos(yaw) * 0.7D;
                double waveZ = Math.sin(yaw) * 0.7D;
                for (int side = -1; side <= 1; side++) {
                    level.addFreshEntity(new Wave(level, attacker, waveX * side, waveZ * side));
                }
            }
            return true;
        }

        @Override
        public float getDestroySpeed(ItemStack stack, BlockState state) {
            // Cobweb cuts fast, plant-like blocks at double speed, and everything else at the
            // bare-hand rate of 1.
            if (state.is(Blocks.COBWEB)) {
                return 25.0F;
            }
            if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.CORALS)
                    || state.is(Blocks.VINE) || state.is(Blocks.PUMPKIN) || state.is(Blocks.MELON)) {
                return 2.0F;
            }
            return 1.0F;
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
            // Wear is applied only on the server and only for blocks with non-zero hardness, so
            // instantly broken blocks cost nothing; other blocks cost 2 points, twice an attack
            // hit.
            if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F) {
                stack.hurtAndBreak(2, entity, EquipmentSlot.MAINHAND);
            }
            return true;
        }
    }

    public static final class Wave extends ThrowableItemProjectile {
        public Wave(EntityType<? extends Wave> type, Level level) {
            super(type, level);
        }

        /**
         * Launches along the shooter's look at speed 1.5 with 0.05 inaccuracy, then shifts
         * sideways from where the superclass placed it by the given offset.
         */
        public Wave(Level level, LivingEntity entity, double dx, double dz) {
            super(WAVE.get(), entity, level, ItemStack.EMPTY);
            shootFromRotation(entity, entity.getXRot(), entity.getYRot(), 0.0F, 1.5F, 0.05F);
            setPos(getX() + dx, getY(), getZ() + dz);
        }

        @Override
        protected Item getDefaultItem() {
            // Supplies the default item the superclass falls back on for this projectile.
            return Items.WATER_BUCKET;
        }

        // Gravity flips every three ticks, giving the wave its bobbing path
        @Override
        protected double getDefaultGravity() {
            // Gravity is subtracted from vertical speed, so ticks 0–2 return −0.1 and lift the
            // wave, while ticks 3–5 return 0.1 and drop it again.
            return tickCount / 3 % 2 == 0 ? -0.1D : 0.1D;
        }

        @Override
        public void tick() {
            // A wave lives about one second: it is removed on the first tick that starts with
            // tickCount above 20, before any further movement.
            if (tickCount > 20) {
                discard();
                return;
            }
            super.tick();
            // Bubble trail particles are client-only visuals.
            if (level().isClientSide()) {
                level().addParticle(ParticleTypes.BUBBLE, getX(), getY(), getZ(), 0.0D, 0.0D, 0.0D);
            }
        }

        @Override
        protected void onHit(HitResult result) {
            // Hits are resolved only on the server, and the motion reaches clients through the
            // sync below.
            if (level().isClientSide()) {
                return;
            }
            if (result instanceof BlockHitResult) {
                discard();
            } else if (result instanceof EntityHitResult entityResult && entityResult.getEntity() != getOwner()) {
                Entity entity = entityResult.getEntity();
                // Adds 30% of the wave's current velocity and no damage; a wave moving at 1.5
                // blocks per tick pushes by about 0.45.
                entity.setDeltaMovement(entity.getDeltaMovement().add(getDeltaMovement().scale(0.3D)));
                entity.syncVelocity = true;
                // Player motion is client-controlled, so players need an explicit motion packet to
                // feel the push.
                if (entity instanceof ServerPlayer player && player.connection != null) {
                    player.connection.send(new ClientboundSetEntityMotionPacket(entity));
                }
            }
        }
    }
}
