/*
 * Defines a tamable minion and registers its entity type, its attributes and the slab item that
 * summons it. register must run before the attribute event fires and before any slab is used,
 * because both read RAMMERHORN through get(). The minion attacks hostile mobs, defends and follows
 * its owner, and hands its melee hits to the shared minion logic.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/** Rammerhorn minion, summoned from its creation slab. */
public final class AoaRammerhorn {
    public static RegistryObject<EntityType<Rammerhorn>> RAMMERHORN;
    /**
     * All three sounds reuse the keeler mob's sound events.
     */
    public static final RegistryObject<SoundEvent> LIVING = AoaSounds.original("mob.keeler.living");
    public static final RegistryObject<SoundEvent> HIT = AoaSounds.original("mob.keeler.hit");
    public static final RegistryObject<SoundEvent> DEATH = AoaSounds.original("mob.keeler.death");

    public static void register() {
        // The legacy sizes are halved, giving a hitbox 0.95 wide and 1.0625 tall with the eyes at
        // 0.875.
        RAMMERHORN = AoaLegacy.ENTITIES.register("rammerhorn", () -> EntityType.Builder.of(Rammerhorn::new, MobCategory.CREATURE)
                .sized(1.9F * 0.5F, 2.125F * 0.5F).eyeHeight(1.75F * 0.5F).clientTrackingRange(8)
                .updateInterval(3).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("rammerhorn"))));
        // Starts from the tamable-animal defaults and sets health to 210, speed to 0.3 and attack
        // damage to 11. Living entity types must get their attributes through this event.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(RAMMERHORN.get(), TamableAnimal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 210).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 11).build()));
        // Each use of the slab calls this factory to build a new Rammerhorn in the given level.
        AoaLootItems.item("rammerhorn_slab", p -> new AoaCreation.Slab(p,
                new AoaCreation.SlabProfile(25, 140, 25, 200, level -> new Rammerhorn(RAMMERHORN.get(), level))));
    }

    public static class Rammerhorn extends OriginalMinion {
        /**
         * Setting health to 210 matches the MAX_HEALTH attribute, so a new minion starts at full
         * health.
         */
        public Rammerhorn(EntityType<? extends Rammerhorn> type, Level level) { super(type, level); setHealth(210); }
        /**
         * Lower numbers take precedence among goals that compete for the same controls, so staying
         * afloat comes first.
         */
        @Override protected void registerGoals() {
            goalSelector.addGoal(1, new FloatGoal(this)); goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1));
            goalSelector.addGoal(10, new RandomLookAroundGoal(this));
            // The minion starts following once the owner is more than 30 blocks away and stops
            // within 2 blocks.
            goalSelector.addGoal(4, new FollowOwnerGoal(this, 1, 30.0F, 2.0F));
            goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8));
            // It closes in at speed 1.5, and true keeps it chasing a target it can no longer see.
            goalSelector.addGoal(6, new MeleeAttackGoal(this, 1.5D, true));
            goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3F));
            goalSelector.addGoal(8, new MoveTowardsTargetGoal(this, 0.8D, 16));
            // Picks the nearest living entity that implements Enemy, without needing a line of
            // sight or a reachable path.
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 0, false, false,
                    (target, level) -> target instanceof Enemy));
            targetSelector.addGoal(2, new HurtByTargetGoal(this));
            targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
        }
        /**
         * Melee damage comes from the shared minion hit rather than the vanilla attack.
         */
        @Override public boolean doHurtTarget(ServerLevel level, Entity target) { return originalMeleeHit(level, target); }
        /**
         * Null offspring together with rejecting all food means the minion can never be bred or
         * fed.
         */
        @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }
        @Override public boolean isFood(ItemStack stack) { return false; }
        @Override protected SoundEvent getAmbientSound() { return LIVING.get(); }
        @Override protected SoundEvent getHurtSound(DamageSource source) { return HIT.get(); }
        @Override protected SoundEvent getDeathSound() { return DEATH.get(); }
    }
}
