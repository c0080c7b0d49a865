/*
 * Registers a small tamable combat minion, its base attributes, its three sounds and the slab item
 * that summons it. Its goal lists make it follow its owner, wander and look around, and chase and
 * strike any hostile mob or anything that hurts it or its owner, slowing what it hits. Breeding
 * and feeding are switched off, so instances only come from the slab.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/** Compeer minion: follows its owner, attacks nearby hostiles and slows what it hits. */
public final class AoaCompeer {
    public static RegistryObject<EntityType<Compeer>> COMPEER;
    public static final RegistryObject<SoundEvent> LIVING = AoaSounds.original("mob.compeer.living"),
            HIT = AoaSounds.original("mob.compeer.hit"), DEATH = AoaSounds.original("mob.compeer.death");

    public static void register() {
        // All three dimensions are scaled by 0.625: 0.65625 wide, 1.1875 tall, eyes at 1.09375.
        COMPEER = AoaLegacy.ENTITIES.register("compeer",
                () -> EntityType.Builder.of(Compeer::new, MobCategory.CREATURE)
                        .sized(1.05f * 0.625f, 1.9f * 0.625f).eyeHeight(1.75f * 0.625f)
                        .clientTrackingRange(8).updateInterval(3)
                        .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("compeer"))));
        // Attributes are attached when Forge fires its attribute creation event; without this
        // listener the entity type has no attribute set.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(COMPEER.get(),
                TamableAnimal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 20)
                        .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 5).build()));
        // The slab's factory builds a Compeer from the registered type, so it must only run after
        // register has set COMPEER.
        AoaLootItems.item("compeer_slab", p -> new AoaCreation.Slab(p, new AoaCreation.SlabProfile(10, 120f,
                10, 40f, level -> new Compeer(COMPEER.get(), level))));
    }

    public static class Compeer extends OriginalMinion {
        public Compeer(EntityType<? extends Compeer> type, Level level) {
            super(type, level);
            // Matches the 20 max health given in register, so a new instance starts at full
            // health.
            setHealth(20f);
        }

        @Override
        protected void registerGoals() {
            goalSelector.addGoal(1, new FloatGoal(this));
            goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1));
            goalSelector.addGoal(10, new RandomLookAroundGoal(this));
            // Runs toward the owner when farther than 30 blocks and stops within 2.
            goalSelector.addGoal(4, new FollowOwnerGoal(this, 1, 30, 2));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8));
            // Chases at 1.5 times speed and keeps following a target it can no longer see.
            goalSelector.addGoal(6, new MeleeAttackGoal(this, 1.5, true));
            goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3f));
            goalSelector.addGoal(8, new MoveTowardsTargetGoal(this, 0.8, 16));
            // The first target goal picks any mob marked Enemy, without needing sight or a
            // reachable path, and outranks retaliation for itself or its owner.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false,
                    (target, level) -> target instanceof Enemy));
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
        }

        // Successful hits apply Slowness II for two seconds.
        @Override
        public boolean doHurtTarget(ServerLevel level, Entity target) {
            // The slowdown is applied only when the shared melee hit reports success, and only to
            // living targets.
            boolean hit = originalMeleeHit(level, target);
            if (hit && target instanceof LivingEntity living)
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
            return hit;
        }

        /**
         * Returning null offspring and refusing all food leaves the minion unable to breed or be
         * fed.
         */
        @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }
        @Override public boolean isFood(ItemStack stack) { return false; }
        @Override protected SoundEvent getAmbientSound() { return LIVING.get(); }
        @Override protected SoundEvent getHurtSound(DamageSource source) { return HIT.get(); }
        @Override protected SoundEvent getDeathSound() { return DEATH.get(); }
    }
}
