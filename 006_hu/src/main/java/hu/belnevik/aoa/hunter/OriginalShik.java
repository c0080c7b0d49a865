/*
 * Shik, the small passive Deeplands critter (it also pops out of mined Deeplands stone). It
 * wanders to spots chosen by OriginalShikRandomPosition and panics when hurt. Two synced flags
 * drive its client pose: scared while hurt recently (100 ticks) or while an active player is
 * within 4 blocks, and dancing in short spells (60 ticks, 1 in 400 per idle tick) while calm and
 * standing still. Hit and death sounds and its loot come from the Deeplands SHIK row.
 */
package hu.belnevik.aoa.hunter;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class OriginalShik extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> SCARED = SynchedEntityData.defineId(OriginalShik.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DANCING = SynchedEntityData.defineId(OriginalShik.class, EntityDataSerializers.BOOLEAN);
    private int scaredTicks;
    private int danceTicks;

    public OriginalShik(EntityType<? extends OriginalShik> type, Level level) {
        super(type, level);
        this.xpReward = OriginalDeeplandsMobs.Kind.SHIK.vanillaXp();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SCARED, false);
        builder.define(DANCING, false);
    }

    public boolean isScared() { return entityData.get(SCARED); }

    public boolean isDancing() { return entityData.get(DANCING); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.25));
        goalSelector.addGoal(2, new Wander(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;
        if (scaredTicks > 0) scaredTicks--;
        boolean playerNear = !level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(4),
                player -> !player.isSpectator() && !player.getAbilities().instabuild).isEmpty();
        boolean scared = scaredTicks > 0 || playerNear;
        if (danceTicks > 0) danceTicks--;
        else if (!scared && getNavigation().isDone() && random.nextInt(400) == 0) danceTicks = 60;
        if (scared) danceTicks = 0;
        entityData.set(SCARED, scared);
        entityData.set(DANCING, danceTicks > 0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt) scaredTicks = 100;
        return hurt;
    }

    @Override protected SoundEvent getHurtSound(DamageSource source) { return OriginalDeeplandsMobs.sound(OriginalDeeplandsMobs.Kind.SHIK, "hit"); }

    @Override protected SoundEvent getDeathSound() { return OriginalDeeplandsMobs.sound(OriginalDeeplandsMobs.Kind.SHIK, "death"); }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean player) {
        OriginalMobLoot.drop(this, level, source, player, OriginalDeeplandsMobs.Kind.SHIK.loot, true);
    }

    /** Strolls now and then (1 in 120 idle ticks) to a spot picked within 10 blocks and 7 up or down. */
    private static final class Wander extends Goal {
        private final OriginalShik shik;
        private Vec3 target;

        Wander(OriginalShik shik) {
            this.shik = shik;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override public boolean canUse() {
            if (shik.isDancing() || shik.getRandom().nextInt(120) != 0) return false;
            target = OriginalShikRandomPosition.find(shik, 10, 7);
            return target != null;
        }

        @Override public void start() { shik.getNavigation().moveTo(target.x, target.y, target.z, 1.0); }

        @Override public boolean canContinueToUse() { return !shik.getNavigation().isDone(); }
    }
}
