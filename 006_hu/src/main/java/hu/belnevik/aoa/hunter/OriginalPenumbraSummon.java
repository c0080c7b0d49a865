/*
 * A hostile mob whose behaviour is chosen by a Kind that is fixed at construction: goals, per-tick
 * abilities, on-hit effects, effect and fire immunity, sounds and loot all branch on it. Base
 * stats come from the per-kind attributes registered in OriginalPenumbraSummons, and the hardcore
 * setting raises them here. ALARMO never attacks; while a player watches it, it makes nearby
 * enemies blame that player. SHIFTER cloaks on a cooldown, STALKER freezes while its target looks
 * at it and jumps away when hit at close range, and the other kinds add effects when they land a
 * hit.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class OriginalPenumbraSummon extends Monster {
  public final OriginalPenumbraSummons.Kind kind;
  /**
   * Tick counter used only by SHIFTER; it counts down to 0 and stays there until there is a
   * target, then the cloak fires and the counter goes back to 160.
   */
  private int cloakCooldown = 160;

  public OriginalPenumbraSummon(
      EntityType<? extends OriginalPenumbraSummon> type,
      Level level,
      OriginalPenumbraSummons.Kind kind) {
    super(type, level);
    this.kind = kind;
    // For example BASILISK gets (int)(5 + (119 + 14 * 2) / 10) = 19.
    this.xpReward = kind.xp();
    installGoals();
    // Under hardcore, BASILISK goes from 119 to 238 max health and from 14 to 21 attack damage.
    if (OriginalHunters.HARDCORE.get()) {
      getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2.0);
      getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5);
    }
    // Current health was set from the old maximum, so without this the mob would start with part
    // of its raised health missing.
    setHealth(getMaxHealth());
  }

  @Override
  protected void registerGoals() {
    // Goals depend on kind, so installGoals() adds them once kind is set.
  }

  private void installGoals() {
    // ALARMO has no melee or target goals at all, and its look range of 4 matches the 4-block
    // radius it scans for players in aiStep.
    if (kind == OriginalPenumbraSummons.Kind.ALARMO) {
      goalSelector.addGoal(1, new FloatGoal(this));
      goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
      goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
      goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 4.0F));
      goalSelector.addGoal(5, new RandomLookAroundGoal(this));
      return;
    }
    goalSelector.addGoal(1, new FloatGoal(this));
    goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
    goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
    goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
    goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
    goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    // Priority 1 goes to tame OriginalMinion entities (the predicate keeps only tame ones), then
    // to whoever hurt this mob, then to players.
    targetSelector.addGoal(
        1, new NearestAttackableTargetGoal(
            this, OriginalMinion.class, 10, true, false, (entity, level) ->
            ((TamableAnimal) entity).isTame()));
    targetSelector.addGoal(2, new HurtByTargetGoal(this));
    targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
  }

  @Override
  public void setTarget(LivingEntity target) {
    // Any entity of the penumbra type is refused and the current target is left unchanged; null
    // still reaches super, so the target can be cleared.
    if (target != null && BuiltInRegistries.ENTITY_TYPE
        .getKey(target.getType()).equals(AoaLegacy.id("penumbra"))) {
      return;
    }
    super.setTarget(target);
  }

  @Override
  public void aiStep() {
    super.aiStep();
    if (kind == OriginalPenumbraSummons.Kind.ALARMO) {
      // The aggro pulse runs on the server only and is skipped when AI is disabled.
      if (level().isClientSide() || isNoAi()) {
        return;
      }
      // Only players within 4 blocks of the bounding box, in survival or adventure mode and in
      // direct sight count as watchers.
      List<Player> players = level().getEntitiesOfClass(
          Player.class,
          getBoundingBox().inflate(4.0),
          player -> !player.isSpectator()
              && !player.isCreative()
              && hasLineOfSight(player));
      if (!players.isEmpty()) {
        List<LivingEntity> enemies = level().getEntitiesOfClass(
            LivingEntity.class,
            getBoundingBox().inflate(30.0),
            entity -> entity instanceof Enemy);
        // This one-tick slowness is renewed on every tick that a watcher is present, so it ends
        // one tick after the last watcher leaves.
        addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 1, 20, true, false));
        for (LivingEntity enemy : enemies) {
          // Each Enemy within 30 blocks gets a randomly picked watcher as its last attacker, which
          // revenge goals such as HurtByTargetGoal read as a target; with one watcher, every enemy
          // gets that player.
          enemy.setLastHurtByMob(players.get(random.nextInt(players.size())));
        }
      }
    }
    if (kind == OriginalPenumbraSummons.Kind.SHIFTER) {
      if (cloakCooldown > 0) {
        cloakCooldown--;
      }
      // Because the counter waits at 0, a SHIFTER that has been idle cloaks on the first tick it
      // has a target.
      if (cloakCooldown == 0 && getTarget() != null) {
        cloakCooldown = 160;
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 2, true, true));
        level().playSound(
            null,
            getX(),
            getY(),
            getZ(),
            OriginalPenumbraSummons.sound(kind, "living"),
            SoundSource.HOSTILE,
            1.0F,
            1.0F);
      }
    }
  }

  @Override
  public boolean doHurtTarget(ServerLevel level, Entity target) {
    // The kind effects below apply only when the base attack actually hit.
    boolean hurt = super.doHurtTarget(level, target);
    if (hurt) {
      if (kind == OriginalPenumbraSummons.Kind.DEVOURER) {
        heal(40.0F);
        if (target instanceof ServerPlayer player) {
          // DEVOURER heals 40 per hit and sends the player overlay 1 for 50 frames; non-player
          // targets get only the heal.
          OriginalPenumbraSummons.overlay(player, 50, 1);
        }
      }
      if (target instanceof LivingEntity living) {
        if (kind == OriginalPenumbraSummons.Kind.APPARITION) {
          living.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, true, false));
        }
        if (kind == OriginalPenumbraSummons.Kind.HELLSPOT) {
          living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 150, 2, true, true));
        }
      }
    }
    return hurt;
  }

  /**
   * Tests whether the player's view points at this mob's vertical centre, measured from the
   * player's eye. The dot product of the two unit vectors is the cosine of the angle between them,
   * and the threshold tightens with distance: at 1 block it needs above 0.975 (about 12.8
   * degrees), and at 5 blocks above 0.995 (about 5.7 degrees). At zero distance 0.025 / 0 makes
   * the threshold negative infinity, so only the line-of-sight check decides.
   */
  private boolean playerLooking(ServerPlayer player) {
    Vec3 look = legacyNormalize(player.getLookAngle());
    Vec3 direction = new Vec3(
        getX() - player.getX(),
        getBoundingBox().minY + getBbHeight() / 2.0
            - (player.getY() + player.getEyeHeight()),
        getZ() - player.getZ());
    double distance = legacyLength(direction);
    return look.dot(legacyNormalize(direction)) > 1.0 - 0.025 / distance
        && player.hasLineOfSight(this);
  }

  private static double legacyLength(Vec3 vector) {
    // The length is worked out in double and then rounded to float precision, though it is
    // returned as a double.
    return (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y + vector.z * vector.z);
  }

  private static Vec3 legacyNormalize(Vec3 vector) {
    double length = legacyLength(vector);
    // Vectors shorter than 0.0001 become the zero vector instead of being divided by a near-zero
    // length.
    return length < 0.0001 ? Vec3.ZERO
        : new Vec3(vector.x / length, vector.y / length, vector.z / length);
  }

  @Override
  public void tick() {
    super.tick();
    if (kind == OriginalPenumbraSummons.Kind.STALKER
        && getTarget() instanceof ServerPlayer player
        && hasLineOfSight(player)
        && playerLooking(player)) {
      // Only horizontal motion is cancelled, so a watched STALKER still falls and rises.
      setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
      // distanceToSqr of 4 means within 2 blocks; overlay 2 is sent for 30 frames on every tick
      // the player stays that close while looking.
      if (player.distanceToSqr(this) <= 4.0) {
        OriginalPenumbraSummons.overlay(player, 30, 2);
      }
    }
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    // The STALKER escape runs only after the damage has been accepted.
    if (!super.hurtServer(level, source, amount)) {
      return false;
    }
    if (kind == OriginalPenumbraSummons.Kind.STALKER
        && getTarget() != null
        && getTarget().distanceToSqr(this) <= 4.0) {
      // Each offset is Gaussian with a standard deviation of 64 blocks, so most jumps land within
      // about 128 blocks on each axis.
      double x = getX() + random.nextGaussian() * 64.0;
      double z = getZ() + random.nextGaussian() * 64.0;
      // The height is the top motion-blocking block of the column holding x and z.
      double y = level().getHeight(
          Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
      // Columns whose height is 0 or below are skipped, and the hit still counts.
      if (y > 0.0) {
        OriginalStalkerTeleport.attempt(this, x, y, z);
      }
    }
    return true;
  }

  @Override
  public boolean addEffect(MobEffectInstance effect, Entity cause) {
    // APPARITION refuses every effect here, in canBeAffected and in isAffectedByPotions, so the
    // ALARMO slowness and the SHIFTER cloak are unaffected but an APPARITION gets nothing.
    return kind != OriginalPenumbraSummons.Kind.APPARITION && super.addEffect(effect, cause);
  }

  @Override
  public boolean canBeAffected(MobEffectInstance effect) {
    return kind != OriginalPenumbraSummons.Kind.APPARITION && super.canBeAffected(effect);
  }

  @Override
  public boolean isAffectedByPotions() {
    return kind != OriginalPenumbraSummons.Kind.APPARITION && super.isAffectedByPotions();
  }

  @Override
  public boolean fireImmune() {
    return kind == OriginalPenumbraSummons.Kind.HELLSPOT || super.fireImmune();
  }

  @Override
  public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
    // Out-of-world damage is never blocked, even if the superclass would block it.
    if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
      return false;
    }
    // The && binds first: HELLSPOT ignores fire-tagged damage, and every kind keeps the base
    // invulnerabilities.
    return kind == OriginalPenumbraSummons.Kind.HELLSPOT && source.is(DamageTypeTags.IS_FIRE)
        || super.isInvulnerableTo(level, source);
  }

  @Override
  protected SoundEvent getAmbientSound() {
    return OriginalPenumbraSummons.sound(kind, "living");
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return OriginalPenumbraSummons.sound(kind, "hit");
  }

  @Override
  protected SoundEvent getDeathSound() {
    return OriginalPenumbraSummons.sound(kind, "death");
  }

  @Override
  public int getMaxSpawnClusterSize() {
    // Natural spawns place one at a time.
    return 1;
  }

  @Override
  public boolean checkSpawnRules(
      LevelAccessor level,
      EntitySpawnReason spawnReason) {
    // A spawn is rejected in peaceful, or when the roll fails: HELLSPOT passes half the time, the
    // others with SPAWN_FACTOR. It is also rejected when block light is above a roll of 0 to 7, so
    // light 0 always passes, light 4 passes 4 times in 8, and light 8 or more never passes.
    if (level.getDifficulty() == Difficulty.PEACEFUL
        || random.nextDouble() > (kind == OriginalPenumbraSummons.Kind.HELLSPOT
            ? 0.5
            : OriginalHunters.SPAWN_FACTOR.get())
        || level().getBrightness(LightLayer.BLOCK, blockPosition())
            > random.nextInt(8)) {
      return false;
    }
    // The block under the mob's feet must itself allow this type to spawn.
    BlockPos ground = blockPosition().below();
    return level().getBlockState(ground).isValidSpawn(level(), ground, getType());
  }

  @Override
  public void travel(Vec3 movement) {
    // Movement is handed to the shared hunter travel code, whose callback clears the fall-flying
    // flag.
    OriginalHunterTravel.travel(
        this, movement, false, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false));
  }

  @Override
  public void calculateEntityAnimation(boolean includeHeight) {
    // Only horizontal movement since the last tick drives the walk cycle, and includeHeight is
    // ignored; moving 0.1 blocks gives 0.4, and the value is capped at 1.
    float distance = (float) Math.sqrt(
        (getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0F;
    walkAnimation.update(Math.min(distance, 1.0F), 0.4F, 1.0F);
  }

  @Override
  protected void dropFromLootTable(
      ServerLevel level,
      DamageSource source,
      boolean causedByPlayer) {
    // Loot comes from the kind's own table path, for example entities/mobs/dustopia/stalker,
    // instead of the type's default table.
    OriginalMobLoot.drop(this, level, source, causedByPlayer, kind.loot(), true);
  }
}
