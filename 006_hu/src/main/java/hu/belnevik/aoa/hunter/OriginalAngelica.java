/*
 * Defines a flying hostile mob that moves through the shared flight move control and travel code.
 * OriginalFlightGoals.register fills both goal selectors by calling back addFlightGoal and
 * addFlightTarget through the Actor interface. Melee hits lift the target with levitation, and the
 * mob takes no potion effects, fall damage or step sounds. It is discarded on the server in
 * peaceful, and spawning is gated by difficulty, a configured factor and block light.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class OriginalAngelica extends PathfinderMob implements OriginalFlightGoals.Actor {
    public OriginalAngelica(EntityType<? extends OriginalAngelica> type, Level level) {
        super(type, level);
        xpReward = 13;
        moveControl = new OriginalFlightGoals.FlightMove(this);
        // Hardcore raises base max health to 168 and attack damage to 1.5; the setHealth call
        // after it makes the mob start at that full maximum.
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(168D);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.5D);
        }
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        // The goals built here arrive through the two add methods below.
        OriginalFlightGoals.register(this, true);
    }

    @Override
    public OriginalAngelica actor() {
        return this;
    }

    @Override
    public void addFlightGoal(int priority, Goal goal) {
        goalSelector.addGoal(priority, goal);
    }

    @Override
    public void addFlightTarget(int priority, Goal goal) {
        targetSelector.addGoal(priority, goal);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    public PathNavigation getNavigation() {
        return navigation;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean damaged = super.doHurtTarget(level, target);
        // Runs only when the hit landed on a living target: weakness II and levitation are
        // requested for this mob for 60 ticks, and 60 ticks of visible levitation go to the
        // target.
        if (damaged && target instanceof LivingEntity living) {
            addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1, true, false));
            addEffect(new MobEffectInstance(MobEffects.LEVITATION, 60, 0, true, false));
            living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 60, 0, true, true));
        }
        return damaged;
    }

    /**
     * Together with the two overrides after it, this reports the mob as unable to take effects.
     */
    @Override
    public boolean addEffect(MobEffectInstance effect, Entity cause) {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean isAffectedByPotions() {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Runs after normal death handling, passing "LUXON" to the shared tribute death logic.
        OriginalAncientTributeMobs.afterOriginalDeath(this, source, "LUXON");
    }

    @Override
    public void tick() {
        super.tick();
        // Checked server-side only, so peaceful removes the mob for every client.
        if (!level().isClientSide() && level().getDifficulty() == Difficulty.PEACEFUL) discard();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return OriginalAncientTributeMobs.sound(OriginalAncientTributeMobs.Kind.ANGELICA, "living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return OriginalAncientTributeMobs.sound(OriginalAncientTributeMobs.Kind.ANGELICA, "hit");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return OriginalAncientTributeMobs.sound(OriginalAncientTributeMobs.Kind.ANGELICA, "death");
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    @Override
    protected MovementEmission getMovementEmission() {
        // With this and the empty overrides below, the mob makes no step sounds, takes no fall
        // damage and never climbs.
        return MovementEmission.NONE;
    }

    @Override
    protected void playStepSound(BlockPos position, BlockState state) {
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos position) {
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        // Fails in peaceful, when a random draw exceeds SPAWN_FACTOR (0.25 lets about one attempt
        // in four through), or when block light beats a random 0 to 7: light 0 always passes,
        // light 4 half the time, 8 or more never.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get()
                || level().getBrightness(LightLayer.BLOCK, blockPosition()) > random.nextInt(8)) {
            return false;
        }
        BlockPos below = blockPosition().below();
        return level().getBlockState(below).isValidSpawn(level(), below, getType());
    }

    @Override
    public void travel(Vec3 input) {
        OriginalFlightTravel.travel(this, input);
    }

    @Override
    public void calculateEntityAnimation(boolean flying) {
        // Uses horizontal movement only, times four and capped at 1: moving 0.1 blocks in a tick
        // gives 0.4, and 0.3 blocks hits the cap.
        float distance = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4F;
        walkAnimation.update(Math.min(distance, 1F), 0.4F, 1F);
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        // No drops in ancient levels; otherwise the kind's table and "worlds/haven" must both
        // exist before the kind's table is rolled.
        if (OriginalAncientTributeMobs.isAncient(level)) return;
        OriginalAncientTributeMobs.requireLoot(level, OriginalAncientTributeMobs.Kind.ANGELICA.loot());
        OriginalAncientTributeMobs.requireLoot(level, "worlds/haven");
        OriginalMobLoot.drop(this, level, source, killedByPlayer, OriginalAncientTributeMobs.Kind.ANGELICA.loot(), true);
    }
}
