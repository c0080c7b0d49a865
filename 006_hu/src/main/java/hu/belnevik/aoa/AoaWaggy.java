/*
 * Registers a tamable melee minion entity, its base attributes and a slab item that spawns one.
 * `register` assigns `WAGGY`, which the attribute listener and the slab factory read only later,
 * when they run. The minion follows its owner and hunts any `Enemy`, dealing hits through the
 * superclass's `originalMeleeHit`. Any living target it lands a hit on is also slowed. Its
 * ambient, hurt and death sounds reuse the ones that `AoaDraggy` registers.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class AoaWaggy {
    /**
     * Null until register runs; the lambdas below call get() only after registration, so they see
     * the registered type.
     */
    public static RegistryObject<EntityType<Waggy>> WAGGY;

    public static void register() {
        // Gives a 0.9 × 0.9375 block hitbox with eyes at 0.71875 blocks, tracked by clients within
        // 8 chunks, with position updates every 3 ticks.
        WAGGY = AoaLegacy.ENTITIES.register("waggy", () -> EntityType.Builder.of(Waggy::new, MobCategory.CREATURE)
                .sized(0.9F, 0.9375F)
                .eyeHeight(0.71875F)
                .clientTrackingRange(8)
                .updateInterval(3)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("waggy"))));
        // The 110 maximum health must match the constructor's setHealth, and 10 attack damage is
        // the base that originalMeleeHit starts from.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(WAGGY.get(), TamableAnimal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 110.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .build()));
        // The factory creates a new Waggy in the level passed to it; the four profile values are
        // read by AoaCreation.Slab.
        AoaLootItems.item("waggy_slab", properties -> new AoaCreation.Slab(properties, new AoaCreation.SlabProfile(15, 120.0F, 15, 50.0F,
                level -> new Waggy(WAGGY.get(), level))));
    }

    public static class Waggy extends OriginalMinion {
        public Waggy(EntityType<? extends Waggy> type, Level level) {
            super(type, level);
            // setHealth clamps to the maximum, so this only has an effect while it stays at or
            // below MAX_HEALTH from register.
            setHealth(110.0F);
        }

        @Override
        protected void registerGoals() {
            // Lower numbers take precedence, so floating overrides strolling, following and
            // attacking.
            goalSelector.addGoal(1, new FloatGoal(this));
            goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1.0D));
            goalSelector.addGoal(10, new RandomLookAroundGoal(this));
            // Follows only once the owner is more than 30 blocks away, and stops within 2.
            goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.0D, 30.0F, 2.0F));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
            // The true flag keeps it chasing a target that has gone out of sight, at 1.5× speed.
            goalSelector.addGoal(6, new MeleeAttackGoal(this, 1.5D, true));
            goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3F));
            goalSelector.addGoal(8, new MoveTowardsTargetGoal(this, 0.8D, 16.0F));
            // Searches every tick (interval 0) for any Enemy, with no line-of-sight or path
            // requirement; retaliating against its attacker comes next.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false,
                    (entity, level) -> entity instanceof Enemy));
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
        }

        @Override
        public boolean doHurtTarget(ServerLevel level, Entity entity) {
            boolean originalMeleeHit = originalMeleeHit(level, entity);
            // The slow is applied only after a hit the superclass reports as landed, and only to
            // living targets.
            if (originalMeleeHit && entity instanceof LivingEntity living) {
                // Slowness amplifier 1 is level II, lasting 80 ticks (4 seconds); each new hit
                // applies it again.
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1));
            }
            return originalMeleeHit;
        }

        @Override
        public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
            // Always null, and with isFood returning false, no item feeds it or starts breeding.
            return null;
        }

        @Override
        public boolean isFood(ItemStack stack) {
            return false;
        }

        @Override
        protected SoundEvent getAmbientSound() {
            // All three sounds come from AoaDraggy's registered events, so they change if those
            // fields do.
            return AoaDraggy.LIVING.get();
        }

        @Override
        protected SoundEvent getHurtSound(DamageSource source) {
            return AoaDraggy.HIT.get();
        }

        @Override
        protected SoundEvent getDeathSound() {
            return AoaDraggy.DEATH.get();
        }
    }
}
