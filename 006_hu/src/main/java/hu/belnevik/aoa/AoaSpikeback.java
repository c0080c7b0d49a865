/*
 * Defines a tamable melee minion entity, registers its entity type, its base attributes and a slab
 * item that spawns one, and supplies the sounds it plays. `register` must run first, because it
 * assigns `SPIKEBACK`; the attribute listener and the slab factory only read that field later,
 * through `get()`. Once spawned, the minion follows its owner, hunts any `Enemy` and fights back.
 * It sends its melee hits through the superclass's `originalMeleeHit` instead of vanilla attack
 * logic.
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

public final class AoaSpikeback {
    /**
     * Assigned only inside register, so it stays null until then; every use below reads it lazily
     * through get() inside lambdas that run after registration.
     */
    public static RegistryObject<EntityType<Spikeback>> SPIKEBACK;
    public static final RegistryObject<SoundEvent> NOSPIKE_LIVING = AoaSounds.original("mob.nospike.living");
    public static final RegistryObject<SoundEvent> NOSPIKE_HIT = AoaSounds.original("mob.nospike.hit");
    public static final RegistryObject<SoundEvent> NOSPIKE_DEATH = AoaSounds.original("mob.nospike.death");

    public static void register() {
        // Gives a 1×1 block hitbox with eyes at 0.85 blocks, lets clients track it within 8
        // chunks, and sends position updates every 3 ticks.
        SPIKEBACK = AoaLegacy.ENTITIES.register("spikeback", () -> EntityType.Builder.of(Spikeback::new, MobCategory.CREATURE)
                .sized(1.0F, 1.0F)
                .eyeHeight(0.85F)
                .clientTrackingRange(8)
                .updateInterval(3)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("spikeback"))));
        // The listener body runs when Forge fires the attribute event, after the entity type
        // exists, so SPIKEBACK.get() resolves there; the 60 health here must stay equal to the
        // value the constructor sets.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(SPIKEBACK.get(), TamableAnimal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 23.0D)
                .build()));
        // The slab's factory builds a fresh Spikeback in whatever level it is handed; the profile
        // numbers are consumed by AoaCreation.Slab.
        AoaLootItems.item("spikeback_slab", properties -> new AoaCreation.Slab(properties, new AoaCreation.SlabProfile(20, 140.0F, 20, 220.0F,
                level -> new Spikeback(SPIKEBACK.get(), level))));
    }

    public static class Spikeback extends OriginalMinion {
        public Spikeback(EntityType<? extends Spikeback> type, Level level) {
            super(type, level);
            // Matches MAX_HEALTH from register; setHealth clamps to the maximum, so raising only
            // this value has no effect, and lowering it makes new minions spawn hurt.
            setHealth(60.0F);
        }

        @Override
        protected void registerGoals() {
            // Lower numbers take precedence when goals compete for the same controls, so staying
            // afloat beats every other movement goal.
            goalSelector.addGoal(1, new FloatGoal(this));
            goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1.0D));
            goalSelector.addGoal(10, new RandomLookAroundGoal(this));
            // It follows at normal speed only once the owner is more than 30 blocks away, and
            // stops within 2 blocks.
            goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.0D, 30.0F, 2.0F));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
            // Chases at 1.5× speed, and the true flag keeps it pursuing a target it can no longer
            // see.
            goalSelector.addGoal(6, new MeleeAttackGoal(this, 1.5D, true));
            goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3F));
            goalSelector.addGoal(8, new MoveTowardsTargetGoal(this, 0.8D, 16.0F));
            // An interval of 0 makes the search run every tick, and both false flags drop any need
            // for line of sight or a reachable path; the predicate accepts any Enemy.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false,
                    (entity, level) -> entity instanceof Enemy));
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
        }

        @Override
        public boolean doHurtTarget(ServerLevel level, Entity entity) {
            // All melee damage comes from the superclass's originalMeleeHit, not from vanilla Mob
            // attack logic.
            return originalMeleeHit(level, entity);
        }

        @Override
        public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
            // A null offspring together with isFood always returning false means no item counts as
            // its food and breeding never yields a child.
            return null;
        }

        @Override
        public boolean isFood(ItemStack stack) {
            return false;
        }

        @Override
        protected SoundEvent getAmbientSound() {
            return NOSPIKE_LIVING.get();
        }

        @Override
        protected SoundEvent getHurtSound(DamageSource source) {
            return NOSPIKE_HIT.get();
        }

        @Override
        protected SoundEvent getDeathSound() {
            return NOSPIKE_DEATH.get();
        }
    }
}
