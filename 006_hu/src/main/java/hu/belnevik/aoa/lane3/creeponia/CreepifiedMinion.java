/*
 * Summons a short-lived creeper-like ally at a target's feet that hunts hostile monsters and blows
 * itself up near them. register must run first so that the type holder and its attribute defaults
 * exist. spawn then creates the mob, records the owner's UUID and the target, and adds it to the
 * level. On each server tick a fuse counts up while the target is close and visible and counts
 * down otherwise. At 20 the minion explodes through CreeponiaCombat with the owner as source; only
 * the owner UUID is saved, so the fuse restarts at zero after a reload.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class CreepifiedMinion extends Monster {
    /**
     * Null until register runs, so type() and spawn must not be called before it.
     */
    private static RegistryObject<EntityType<CreepifiedMinion>> type;
    private UUID owner;
    /**
     * Ticks spent primed; any nonzero value also widens the trigger range from 3 to 7 blocks.
     */
    private int fuse;

    CreepifiedMinion(EntityType<? extends CreepifiedMinion> type, Level level) {
        super(type, level);
    }

    static void register() {
        type = AoaLegacy.ENTITIES.register("friendly_creeper", () -> EntityType.Builder.of(CreepifiedMinion::new, MobCategory.MISC)
                .sized(0.6F, 1.7F).clientTrackingRange(8).updateInterval(1).build(
                        ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("friendly_creeper"))));
        // Attack damage is 0, so the melee goal only drives the minion into contact; its harm
        // comes from the explosion.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(type(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 0.0).add(Attributes.FOLLOW_RANGE, 8.0).build()));
    }

    static EntityType<CreepifiedMinion> type() { return type.get(); }

    static void spawn(ServerLevel level, LivingEntity owner, LivingEntity target) {
        // Placed exactly on the target and already aimed at it, so the fuse can start on its first
        // ticks if the target is in sight.
        CreepifiedMinion minion = Objects.requireNonNull(type().create(level, EntitySpawnReason.TRIGGERED));
        minion.owner = owner.getUUID();
        minion.setPos(target.getX(), target.getY(), target.getZ());
        minion.setYRot(owner.getRandom().nextFloat() * 360.0F);
        minion.setTarget(target);
        level.addFreshEntity(minion);
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0D, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Retargets to the nearest Monster, skipping itself and other minions so that they never
        // aim at each other.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Monster.class, 1, true, false,
                (entity, level) -> entity != this && !(entity instanceof CreepifiedMinion)));
    }

    @Override public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level && isAlive()) {
            LivingEntity target = getTarget();
            // These are squared distances: priming needs 3 blocks, but once primed the fuse keeps
            // counting out to 7 blocks. Leaving range or sight drains the fuse one tick at a time
            // rather than resetting it, so at 12, losing sight for 5 ticks leaves 7.
            if (target != null && target.isAlive() && distanceToSqr(target) <= (fuse > 0 ? 49 : 9)
                    && getSensing().hasLineOfSight(target)) {
                // The post-increment plays the priming sound only on the step from 0 to 1.
                if (fuse++ == 0) playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.5F);
                getNavigation().stop();
                if (fuse >= 20) {
                    // The owner is the source only when it is loaded in this level; with no owner
                    // recorded, or an unloaded one, the minion itself is the source.
                    Entity owner = this.owner == null ? this : level.getEntity(this.owner);
                    CreeponiaCombat.explode(level, owner == null ? this : owner, position(), 2.2F);
                    discard();
                }
            } else if (fuse > 0) fuse--;
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (owner != null) output.putString("CreeponiaOwner", owner.toString());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        String value = input.getStringOr("CreeponiaOwner", "");
        // An absent key falls back to the default and leaves owner null, matching the null check
        // on save.
        owner = value.isEmpty() ? null : UUID.fromString(value);
    }
}
