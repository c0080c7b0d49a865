/*
 * Defines the "draggy" creature, a tamable melee minion, and wires it into the game. register()
 * creates the entity type, its attribute set, and a slab item whose factory spawns a new Draggy.
 * Draggy itself sets up wandering, following and fighting goals and plays the three registered
 * sounds. register() must run before DRAGGY is read, because the attribute listener and the slab
 * factory both call DRAGGY.get() lazily, when they fire rather than when they are set up.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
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

public final class AoaDraggy {
    /**
     * Stays null until register() runs; every reader calls get() on it only from a lambda that
     * runs after registration.
     */
    public static RegistryObject<EntityType<Draggy>> DRAGGY;

    public static final RegistryObject<SoundEvent>
        LIVING = AoaSounds.original("mob.draggy.living"),
        HIT = AoaSounds.original("mob.draggy.hit"),
        DEATH = AoaSounds.original("mob.draggy.death");

    public static void register() {
        // The hitbox is slightly wider than one block, with the eyes at about three quarters of
        // its height; the client tracks it within range 8 and receives updates every 3 ticks.
        DRAGGY = AoaLegacy.ENTITIES.register("draggy", () -> EntityType.Builder.of(Draggy::new, MobCategory.CREATURE)
            .sized(0.9F, 0.9375F)
            .eyeHeight(0.71875F)
            .clientTrackingRange(8)
            .updateInterval(3)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("draggy"))));
        // The listener resolves DRAGGY when the event fires, so the registry entry already exists
        // by then; health 100 here matches the setHealth call in the constructor.
        EntityAttributeCreationEvent.BUS.addListener(event ->
            event.put(DRAGGY.get(), TamableAnimal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 100.0).add(Attributes.MOVEMENT_SPEED, 0.30).add(Attributes.ATTACK_DAMAGE, 10.0).build()));
        // The slab factory builds a fresh Draggy in whatever level it is given.
        AoaLootItems.item("draggy_slab", p -> new AoaCreation.Slab(p, new AoaCreation.SlabProfile(5, 100, 5, 20, level -> new Draggy(DRAGGY.get(), level))));
    }

    public static class Draggy extends OriginalMinion {
        public Draggy(EntityType<? extends Draggy> type, Level level) {
            super(type, level);
            // Starts the entity at full health, equal to the MAX_HEALTH attribute of 100.
            setHealth(100.0F);
        }

        @Override
        protected void registerGoals() {
            // A lower number means higher priority, so staying afloat beats strolling, following
            // and fighting when goals compete.
            goalSelector.addGoal(1, new FloatGoal(this));
            goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1.0));
            goalSelector.addGoal(10, new RandomLookAroundGoal(this));
            goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.0, 30.0F, 2.0F));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
            goalSelector.addGoal(6, new MeleeAttackGoal(this, 1.5, true));
            goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3F));
            goalSelector.addGoal(8, new MoveTowardsTargetGoal(this, 0.8, 16.0F));
            // Picks the nearest living entity that implements Enemy, so hostile mobs are hunted
            // even without an owner.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false, (target, level) -> target instanceof Enemy));
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
        }

        /**
         * Melee damage goes through originalMeleeHit from OriginalMinion rather than the default
         * attack.
         */
        @Override public boolean doHurtTarget(ServerLevel level, Entity target) { return originalMeleeHit(level, target); }
        /**
         * With no offspring and no food item the creature cannot be bred.
         */
        @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob parent) { return null; }
        @Override public boolean isFood(ItemStack stack) { return false; }
        @Override protected SoundEvent getAmbientSound() { return LIVING.get(); }
        @Override protected SoundEvent getHurtSound(DamageSource source) { return HIT.get(); }
        @Override protected SoundEvent getDeathSound() { return DEATH.get(); }
    }
}
