/*
 * Goldorth, the Pluton boss of the Ancient Cavern: a fast melee boss (its speed and full knockback
 * resistance come from its registered attributes). On hardcore its health becomes 6000 and its
 * damage 25.5 before it fills up. Targets go tame minions first, then whoever hurt it, then
 * players. Like Horon it keeps a server boss bar for the players who see it, starts its client
 * music on the first client tick, refuses riding and portals, never targets another AoA boss, and
 * drops the Goldorth boss table.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class OriginalGoldorth extends Monster implements OriginalAoABoss {
    private ServerBossEvent bossEvent;

    /**
     * The constructor raises the base attributes and then refills health, so under hardcore both
     * values change before the entity first ticks.
     */
    public OriginalGoldorth(EntityType<? extends OriginalGoldorth> type, Level level) {
        super(type, level);
        xpReward = 308;
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(6000);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(25.5);
        }
        // Health is set from the base max health before the hardcore change, so without this
        // refill a hardcore Goldorth would spawn with its registered health instead of 6000.
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating comes first, then the melee chase, then keeping to its
        // restriction, strolling and idle looking.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Only tame minions are chosen, checked every 10 ticks on average with line of sight
        // required; the predicate casts each candidate to TamableAnimal.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false,
                (entity, level) -> ((TamableAnimal) entity).isTame()));
        // Whoever last hurt it outranks players but not tame minions.
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void travel(Vec3 input) { OriginalHunterTravel.travel(this, input, false, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false)); }

    @Override
    public void calculateEntityAnimation(boolean includeHeight) {
        // Limb swing follows the horizontal distance moved this tick times 4, ignoring height; for
        // example, 0.1 blocks gives 0.4 and 0.3 gives 1.2, which the cap brings to 1.
        float move = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0F;
        walkAnimation.update(Math.min(move, 1.0F), 0.4F, 1.0F);
    }

    @Override protected void playStepSound(BlockPos pos, BlockState state) { playSound(OriginalDeeplandsMobs.HEAVY_STEP.get(), 0.55F, 1.0F); }
    @Override protected SoundEvent getAmbientSound() { return OriginalAncientCavernMobs.sound("mob.goldorth.living"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return OriginalAncientCavernMobs.sound("mob.goldorth.hit"); }
    @Override protected SoundEvent getDeathSound() { return OriginalAncientCavernMobs.sound("mob.goldorth.death"); }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean causedByPlayer) {
        OriginalMobLoot.drop(this, level, source, causedByPlayer, "entities/bosses/goldorth", true);
    }

    @Override public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }

    @Override
    public void setTarget(LivingEntity target) {
        // A null target is always let through so the boss can drop its target.
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return AoaLegacy.id("textures/gui/bossbars/goldorth.png"); }
    @Override public SoundEvent getBossMusic() { return OriginalAncientCavernMobs.sound("music.goldorth"); }

    /**
     * The bar is made lazily on first use, keyed by the entity's UUID.
     */
    public ServerBossEvent bossEvent() {
        if (bossEvent == null)
            bossEvent = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
        return bossEvent;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only starts music, once, on tick 1; the boss bar lives only on the server.
        if (level().isClientSide()) {
            if (tickCount == 1) OriginalBossHooks.clientFirstTick(this);
        } else if (bossEvent != null) {
            // Progress is the health fraction, e.g. 3000 of 6000 gives 0.5. The name is re-sent
            // each tick so a rename shows on the bar.
            bossEvent.setProgress(getHealth() / getMaxHealth());
            bossEvent.setName(getDisplayName());
        }
    }

    /**
     * Progress is set before the player is added so a new viewer sees current health at once.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent().setProgress(getHealth() / getMaxHealth()); bossEvent().addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); if (bossEvent != null) bossEvent.removePlayer(player); }
    /**
     * Viewers are cleared before removal so no player keeps a stale bar.
     */
    @Override public void remove(Entity.RemovalReason reason) { if (bossEvent != null) bossEvent.removeAllPlayers(); super.remove(reason); }
}
