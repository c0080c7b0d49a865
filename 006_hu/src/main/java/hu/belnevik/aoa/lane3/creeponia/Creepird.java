/*
 * Defines a hostile flyer that prefers tame OriginalMinion targets over players and steers through
 * the move control and goals in CreepirdFlight. It blows itself up on its first successful melee
 * hit. It spawns one at a time and only in high, dark, non-peaceful places, thinned further by the
 * hunters' spawn factor. Each poison tick it takes, once a player has hurt it, may turn a blank
 * realmstone in that player's inventory into a Mysterium realmstone. Its own travel replaces the
 * usual walking physics with friction-scaled air movement, and its loot comes from a named table
 * through OriginalMobLoot.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.minion.OriginalMinion;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Creepird extends Monster {
    public Creepird(EntityType<? extends Creepird> type, Level level) {
        super(type, level);
        // Swapping in the flight move control is what lets setWantedPosition calls from the goals
        // push it through the air.
        this.moveControl = new CreepirdFlight.Move(this);
        this.xpReward = 9;
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(80.0D);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0D);
        }
        // Refills health after the possible hardcore raise, so it starts at the new maximum of 80
        // rather than the old one.
        setHealth(getMaxHealth());
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(1, new CreepirdFlight.Roam(this));
        goalSelector.addGoal(2, new CreepirdFlight.Face(this));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        goalSelector.addGoal(4, new CreepirdFlight.Strike(this));
        // Tame minions take priority over players; untamed minions are ignored.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, OriginalMinion.class, 1, true, false, (entity, level) -> entity instanceof OriginalMinion minion && minion.isTame()));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        // Spawning needs a height above 50. Block light is checked against a random 0 to 7, so
        // light 5 passes only on a roll of 5, 6 or 7, three times in eight. A SPAWN_FACTOR of 0.3
        // rejects about 70% of attempts.
        if (getY() <= 50.0D || level.getDifficulty() == Difficulty.PEACEFUL
                || random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get()
                || level().getBrightness(LightLayer.BLOCK, blockPosition()) > random.nextInt(8))
            return false;
        BlockPos floor = blockPosition().below();
        // The block below must accept this entity type as a spawn.
        return level().getBlockState(floor).isValidSpawn(level(), floor, getType());
    }

    @Override public int getMaxSpawnClusterSize() { return 1; }

    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) {
            // Blocks break only under the stronger-griefing rule; otherwise the blast leaves
            // blocks intact.
            boolean grief = level.getGameRules().get(LegacyWorldRules.DO_STRONGER_MOB_GRIEFING.get());
            level.explode(this, getX(), getY(), getZ(), 2.5F, false,
                    grief ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
            // The Creepird is consumed by its own attack, so it lands at most one hit.
            discard();
        }
        return hurt;
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The reward check runs only when the damage was actually applied, and only for a player
        // in this same level.
        boolean hurt = super.hurtServer(level, source, amount);
        // A sourceless 1.0 magic hit while poisoned is a poison tick
        if (hurt && amount == 1.0F && source.is(DamageTypes.MAGIC) && source.getEntity() == null
                && source.getDirectEntity() == null && hasEffect(MobEffects.POISON)
                && getLastHurtByPlayer() instanceof ServerPlayer player && player.level() == level)
            rewardMysterium(level, player);
        return hurt;
    }

    private static void rewardMysterium(ServerLevel level, ServerPlayer player) {
        var family = AoaRealmPortals.FAMILIES.get("mysterium");
        // Does nothing when the Mysterium family is unknown or not available in this level.
        if (family == null || !AoaRealmPortals.available(family, level)) return;
        ItemStack stone = new ItemStack(AoaLegacy.item("mysterium_realmstone"));
        // A registered item that isn't a realmstone for this family counts as a setup error and
        // throws instead of being handed out.
        if (!(stone.getItem() instanceof AoaRealmPortals.Realmstone realmstone) || realmstone.realm != family)
            throw new IllegalStateException("Wrong Mysterium realmstone identity");
        // The stone is given only when a blank stone was actually taken from the player.
        if (CreeponiaRealmstone.consumeBlank(player)) AoAUtilityBlocks.give(player, stone);
    }

    @Override protected SoundEvent getAmbientSound() { return CreepirdSource.sound("living"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return CreepirdSource.sound("hit"); }
    @Override protected SoundEvent getDeathSound() { return CreepirdSource.sound("death"); }
    @Override public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    /**
     * These flight overrides turn off climbing, block triggers, fall damage, step sounds and
     * movement vibrations, and it never keeps players from resting.
     */
    @Override public boolean onClimbable() { return false; }
    @Override public boolean isIgnoringBlockTriggers() { return true; }
    @Override public boolean causeFallDamage(double distance, float damageScale, DamageSource source) { return false; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {}
    @Override protected MovementEmission getMovementEmission() { return MovementEmission.NONE; }
    @Override public boolean isPreventingPlayerRest(ServerLevel level, Player player) { return false; }

    @Override public void travel(Vec3 movement) {
        if (!isInWater() && !isInLava()) {
            // On the ground the push is divided by the cube of friction. On a block of friction
            // 0.6, friction is 0.546 and its cube is about 0.1628, so the push is about 0.1 per
            // tick. In the air the push is 0.02 with 0.91 drag.
            float friction = onGround() ? groundFriction() : 0.91F;
            moveRelative(onGround() ? 0.1F * (0.16277136F / (friction * friction * friction)) : 0.02F, movement);
            float drag = onGround() ? groundFriction() : 0.91F;
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(drag));
        } else {
            moveRelative(0.02F, movement);
            move(MoverType.SELF, getDeltaMovement());
            // Water keeps 80% of velocity per tick, lava 50%.
            setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.8F : 0.5D));
        }
    }

    private float groundFriction() {
        // Samples the block just below the bounding box and scales its friction by 0.91, the same
        // factor used for air drag.
        BlockPos pos = BlockPos.containing(getX(), getBoundingBox().minY - 1.0D, getZ());
        return level().getBlockState(pos).getFriction(level(), pos, this) * 0.91F;
    }

    @Override protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean player) {
        OriginalMobLoot.drop(this, level, source, player, "entities/mobs/creeponia/creepird", true);
    }
}
