/*
 * A hostile multipart mob that feeds, matures, reproduces and coats the ground in ooze.
 * Server-side aiStep drives everything: it mirrors wall collision into the synced CLIMB flag,
 * counts the monolith timer for adults, turns each 8 stored food into growing up or a new baby,
 * places or thickens ooze under its footprint, and swallows dropped items. The synced CHILD flag
 * feeds applyAgeAttributes and the hitbox size, and other code adds food through feed. The two
 * hitbox parts are moved every tick by updateParts, and setId gives them the ids just after the
 * entity's own.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.IOmotholEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FleeSunGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class NativeLesserShoggoth extends Monster implements IOmotholEntity {
  /**
   * Synced so clients can refresh dimensions when it changes, in onSyncedDataUpdated.
   */
  private static final EntityDataAccessor<Boolean> CHILD = SynchedEntityData.defineId(NativeLesserShoggoth.class, EntityDataSerializers.BOOLEAN);
  /**
   * Written each server tick from horizontalCollision and read by onClimbable, so wall climbing
   * also shows on clients.
   */
  private static final EntityDataAccessor<Boolean> CLIMB = SynchedEntityData.defineId(NativeLesserShoggoth.class, EntityDataSerializers.BOOLEAN);
  /**
   * Stored food points; food(int) keeps this at zero or above.
   */
  private static final EntityDataAccessor<Integer> FOOD = SynchedEntityData.defineId(NativeLesserShoggoth.class, EntityDataSerializers.INT);
  /**
   * Server-only tick counter that grows only for adults; it is saved but not synced.
   */
  private int monolithTimer;
  public boolean isBuilding;
  public boolean isAssisting;
  /**
   * Head and body hitboxes, sized and placed by updateParts; setId numbers them id+1 and id+2.
   */
  private final NativeShoggothPart[] parts = {new NativeShoggothPart(this, "head"), new NativeShoggothPart(this, "body")};

  public NativeLesserShoggoth(EntityType<? extends NativeLesserShoggoth> type, Level level) {
    super(type, level);
    // CHILD still holds its defined default of false here, so every new instance starts with adult
    // stats, doubled in hardcore.
    applyAgeAttributes();
    setHealth(getMaxHealth());
  }

  public static AttributeSupplier.Builder attributes() {
    // Defaults only; applyAgeAttributes overwrites health and damage per instance.
    return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 100.0D)
            .add(Attributes.ATTACK_DAMAGE, 8.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.2D);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder b) {
    super.defineSynchedData(b);
    b.define(CHILD, false);
    b.define(CLIMB, false);
    b.define(FOOD, 0);
  }

  @Override
  protected void registerGoals() {
    goalSelector.addGoal(0, new FloatGoal(this));
    goalSelector.addGoal(2, new NativeShoggothAttackGoal(this));
    goalSelector.addGoal(3, new FleeSunGoal(this, 0.35D));
    goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.35D));
    goalSelector.addGoal(5, new RandomStrollGoal(this, 0.35D));
    goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    // One look goal per listed class, all sharing priority 7 with the random look-around goal.
    for (Class<? extends LivingEntity> clazz : List.of(Player.class, Zombie.class, AbstractSkeleton.class, NativeLesserShoggoth.class))
      goalSelector.addGoal(7, new LookAtPlayerGoal(this, clazz, 8.0F));
    goalSelector.addGoal(8, new NativeShoggothBuildGoal(this));
    goalSelector.addGoal(9, new NativeShoggothWorshipGoal(this));
    targetSelector.addGoal(1, new HurtByTargetGoal(this));
    // Hunts anything isFood accepts, checking only on random ticks with interval 20 and needing
    // line of sight.
    targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20, true, false, (target, level) -> isFood(target)));
    targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    // Skips any zombie whose type string contains "zombie_villager".
    targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Zombie.class, 10, true, false, (target, level) -> !target.getType().toString().contains("zombie_villager")));
    targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, AbstractSkeleton.class, true));
  }

  public static boolean isFood(LivingEntity e) {
    // && binds tighter than ||, so a risk mob counts only if its kind is evil or demon, while any
    // animal, ambient creature, water animal or spider always counts.
    return e instanceof NativeRiskMobs risk && (risk.kind().evil() || risk.kind().demon()) || e instanceof Animal || e instanceof AmbientCreature || e instanceof WaterAnimal || e instanceof Spider;
  }

  public int food() {
    return entityData.get(FOOD);
  }

  public void food(int n) {
    // Negative input is clamped to 0.
    entityData.set(FOOD, Math.max(0, n));
  }

  public void feed(LivingEntity e) {
    // Food gained is bounding-box area over 0.25, rounded up; for example 0.6 by 1.8 gives 1.08 /
    // 0.25 = 4.32, so 5 points.
    food(food() + (int) Math.ceil(e.getBbWidth() * e.getBbHeight() / 0.25F));
    playSound(NativeShoggothSounds.CONSUME.get(), getSoundVolume(), getVoicePitch());
  }

  public int monolithTimer() {
    return monolithTimer;
  }

  public void reduceMonolithTimer() {
    // Takes off 200 ticks but never goes below 0.
    monolithTimer = Math.max(0, monolithTimer - 200);
  }

  public void resetMonolithTimer() {
    monolithTimer = 0;
  }

  @Override
  public boolean isBaby() {
    return entityData.get(CHILD);
  }

  public void setChild(boolean child) {
    // The flag must be set first because applyAgeAttributes reads isBaby; on growing up the mob is
    // healed to its new maximum, 100 or 200 in hardcore.
    entityData.set(CHILD, child);
    applyAgeAttributes();
    refreshDimensions();
    if (!child) setHealth(getMaxHealth());
  }

  private void applyAgeAttributes() {
    boolean h = NativeShadowConfig.hardcore();
    // Hardcore doubles both values; a hardcore baby has 50 × 2 = 100 health and 4 × 2 = 8 damage.
    getAttribute(Attributes.MAX_HEALTH).setBaseValue((isBaby() ? 50 : 100) * (h ? 2 : 1));
    getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue((isBaby() ? 4 : 8) * (h ? 2 : 1));
    AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
    Identifier key = Identifier.parse("abyssalcraft:shoggoth_baby_speed");
    // Removing first leaves at most one copy of the +30% base-speed modifier and lets an adult
    // lose it.
    speed.removeModifier(key);
    if (isBaby()) speed.addTransientModifier(new AttributeModifier(key, 0.3D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
  }

  @Override
  protected EntityDimensions getDefaultDimensions(Pose pose) {
    return super.getDefaultDimensions(pose);
  }

  @Override
  public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    super.onSyncedDataUpdated(key);
    // Clients only learn of growth through this update, so the hitbox is resized here.
    if (CHILD.equals(key)) refreshDimensions();
  }

  @Override
  protected PathNavigation createNavigation(Level level) {
    return new WallClimberNavigation(this, level);
  }

  @Override
  public boolean onClimbable() {
    return entityData.get(CLIMB);
  }

  @Override
  public boolean canBreatheUnderwater() {
    return true;
  }

  @Override
  public boolean isPushedByFluid() {
    return false;
  }

  @Override
  public boolean canBeAffected(MobEffectInstance effect) {
    // Poison can never be applied; every other effect goes to the normal check.
    return effect.getEffect() != MobEffects.POISON && super.canBeAffected(effect);
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
    // Projectile damage is ignored unless the config allows it; cactus and fall damage are always
    // ignored.
    if (source.is(DamageTypeTags.IS_PROJECTILE) && !NativeShoggothConfig.PROJECTILE_DAMAGE.get()) return false;
    if (source.is(DamageTypes.CACTUS) || source.is(DamageTypes.FALL)) return false;
    if (source.is(DamageTypes.IN_WALL)) {
      // Suffocation does nothing inside monolith stone or with mob griefing off; otherwise the mob
      // sprays acid above to clear blocks and still takes the damage.
      if (level.getBlockState(blockPosition()).is(NativeAbyssalPort.MONOLITH_STONE.get()) || !level.getGameRules().get(GameRules.MOB_GRIEFING)) return false;
      sprayAcid(true);
    }
    return super.hurtServer(level, source, damage);
  }

  @Override
  public boolean doHurtTarget(ServerLevel level, Entity target) {
    boolean result = super.doHurtTarget(level, target);
    // Hardcore adds a second hit on players of 3 times NativeShadowConfig.damage(), using the
    // HARDCORE_MELEE damage type; the first hit's result is what gets returned.
    if (NativeShadowConfig.hardcore() && target instanceof Player) target.hurtServer(level, new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(NativeShadowMob.HARDCORE_MELEE), this), 3.0F * (float) NativeShadowConfig.damage());
    return result;
  }

  @Override
  public void aiStep() {
    super.aiStep();
    if (level() instanceof ServerLevel server) {
      entityData.set(CLIMB, horizontalCollision);
      if (!isBaby()) monolithTimer++;
      // Spends 8 food at most once every 20 ticks; with 17 food it converts twice over 40 ticks
      // and keeps 1.
      if (food() >= 8 && tickCount % 20 == 0) {
        food(food() - 8);
        if (isBaby()) setChild(false);
        else {
          // Adults spend the food on a baby spawned at their own position and rotation.
          NativeLesserShoggoth child = NativeShoggoths.TYPE.get().create(server, EntitySpawnReason.BREEDING);
          child.absSnapTo(getX(), getY(), getZ(), getYRot(), getXRot());
          child.setChild(true);
          server.addFreshEntity(child);
          playSound(NativeShoggothSounds.BIRTH.get(), 1.0F, (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F);
          // One time in three with a living target, the baby rides the acid fired at it and is
          // carried toward the target.
          if (getTarget() != null && getTarget().isAlive() && random.nextInt(3) == 0) {
            NativeShoggothAcid acid = shootAt(getTarget(), 0.8F, 8.0F);
            child.startRiding(acid, true, false);
          }
        }
      }
      // Shifting by 0.25 before flooring picks the footprint corner; adults ooze the 2 × 2 square
      // from x-1, z-1 to x, z, babies one block.
      int x = Mth.floor(getX() - 0.25D);
      int y = Mth.floor(getY());
      int z = Mth.floor(getZ() - 0.25D);
      ooze(server, new BlockPos(x, y, z));
      if (!isBaby()) {
        ooze(server, new BlockPos(x - 1, y, z));
        ooze(server, new BlockPos(x, y, z - 1));
        ooze(server, new BlockPos(x - 1, y, z - 1));
      }
      // Every 40 ticks, if enabled, every item entity inside the hitbox is removed; food items add
      // their stack count, so 5 bread gives +5, and other items just play a break sound.
      if (tickCount % 40 == 0 && NativeShoggothConfig.CONSUME.get()) {
        for (ItemEntity item : server.getEntitiesOfClass(ItemEntity.class, getBoundingBox())) {
          if (item.getItem().has(DataComponents.FOOD)) {
            food(food() + item.getItem().getCount());
            playSound(NativeShoggothSounds.CONSUME.get(), getSoundVolume(), getVoicePitch());
          } else playSound(SoundEvents.ITEM_BREAK.value(), getSoundVolume(), 1.0F);
          item.discard();
        }
      }
    }
    // While in water, adds 0.005 per tick along the look direction.
    if (isInWater()) setDeltaMovement(getDeltaMovement().add(getLookAngle().scale(0.005D)));
    // Runs on both client and server, outside the server-only block.
    updateParts();
  }

  private void ooze(ServerLevel level, BlockPos pos) {
    if (!NativeShoggothConfig.OOZE.get()) return;
    BlockState state = level.getBlockState(pos);
    NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
    // Places one ooze layer in an empty or replaceable dry block where ooze can survive; existing
    // ooze below 8 layers gains one layer on every tenth tick with a 1 in 5 chance.
    if ((state.isAir() || state.canBeReplaced()) && state.getFluidState().isEmpty() && !state.is(NativeShoggoths.OOZE.get()) && NativeShoggoths.OOZE.get().defaultBlockState().canSurvive(level, pos)) plan.put(pos, NativeShoggoths.OOZE.get().defaultBlockState());
    else if (state.is(NativeShoggoths.OOZE.get()) && state.getValue(NativeShoggothOoze.LAYERS) < 8 && tickCount % 10 == 0 && random.nextInt(5) == 0) plan.put(pos, state.cycle(NativeShoggothOoze.LAYERS));
    // Nothing is written when neither case applied.
    if (!plan.writes.isEmpty()) plan.apply(level);
  }

  public NativeShoggothAcid shootAt(LivingEntity target, float speed, float spread) {
    NativeShoggothAcid acid = NativeShoggoths.ACID.get().create(level(), EntitySpawnReason.TRIGGERED);
    acid.setOwner(this);
    // Babies fire acid with half the adult damage.
    acid.damage = isBaby() ? 3 : 6;
    acid.absSnapTo(getX(), getEyeY() - 0.1D, getZ());
    double dx = target.getX() - getX();
    double dz = target.getZ() - getZ();
    // Aims 1.1 below the target's eyes and adds 0.2 lift per horizontal block, so a target 10
    // blocks away gets +2 of upward aim for the arc.
    double dy = target.getEyeY() - 1.100000023841858D - acid.getY();
    acid.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2D, dz, speed, spread);
    playSound(NativeShoggothSounds.SHOOT.get(), 1.0F, 1.0F / (random.nextFloat() * 0.4F + 0.8F));
    level().addFreshEntity(acid);
    return acid;
  }

  public void sprayAcid(boolean above) {
    if (!(level() instanceof ServerLevel s)) return;
    AABB box = getBoundingBox().inflate(1.0D, 0.0D, 1.0D);
    // Hits every living thing in the hitbox widened by 1 horizontally, other lesser shoggoths
    // excluded, with 4.5 minus distance; at 2 blocks that is 2.5.
    for (LivingEntity e : s.getEntitiesOfClass(LivingEntity.class, box, e -> !(e instanceof NativeLesserShoggoth))) NativeShoggothAcid.hit(s, this, e, (float) (4.5D - distanceTo(e)), isBaby() ? 4 : 8);
    NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
    // Walks block columns across the widened box at its top or bottom face, clearing each block
    // NativeShoggothAcid.breakable allows in one batched write.
    for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++) for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++) {
      BlockPos p = BlockPos.containing(x, above ? box.maxY : box.minY, z);
      if (NativeShoggothAcid.breakable(s, p, this)) plan.put(p, Blocks.AIR.defaultBlockState());
    }
    if (!plan.writes.isEmpty()) plan.apply(s);
  }

  public void updateParts() {
    // Field initialisers run only after the superclass constructor returns, so a call from it sees
    // parts as null.
    if (parts == null) return;
    // Facing vector from yaw: yaw 0 gives ox 0, oz 1, so the head sits 0.5 ahead and 1.5 up and
    // the body 0.5 behind at foot level, all halved for babies.
    double a = Math.toRadians(getYRot());
    double ox = -Math.sin(a);
    double oz = Math.cos(a);
    double scale = isBaby() ? 0.5D : 1.0D;
    parts[0].size((float) (1.6D * scale), (float) (1.2D * scale));
    parts[1].size((float) (1.8D * scale), (float) (2.2D * scale));
    parts[0].setPos(getX() + ox * 0.5D * scale, getY() + 1.5D * scale, getZ() + oz * 0.5D * scale);
    parts[1].setPos(getX() - ox * 0.5D * scale, getY(), getZ() - oz * 0.5D * scale);
  }

  @Override
  protected SoundEvent getAmbientSound() {
    return NativeShoggothSounds.IDLE.get();
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return NativeShoggothSounds.HURT.get();
  }

  @Override
  protected SoundEvent getDeathSound() {
    return NativeShoggothSounds.DEATH.get();
  }

  @Override
  protected void playStepSound(BlockPos pos, BlockState state) {
    playSound(NativeShoggothSounds.STEP.get(), 0.15F, 1.0F);
  }

  @Override
  public void setId(int id) {
    super.setId(id);
    // Parts take the ids right after the entity's, so their ids shift whenever its id is set.
    if (parts != null)
      for (int i = 0; i < parts.length; i++) parts[i].setId(id + i + 1);
  }

  @Override
  public boolean isMultipartEntity() {
    return true;
  }

  @Override
  public NativeShoggothPart[] getParts() {
    return parts;
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput out) {
    super.addAdditionalSaveData(out);
    out.putBoolean("IsBaby", isBaby());
    out.putInt("FoodLevel", food());
    out.putInt("MonolithTimer", monolithTimer);
    // Always written as 0; readAdditionalSaveData never reads it.
    out.putInt("ShoggothType", 0);
  }

  @Override
  protected void readAdditionalSaveData(ValueInput in) {
    super.readAdditionalSaveData(in);
    // Sets the flag directly, not via setChild, so loaded health is not reset to maximum; adult
    // values were already applied in the constructor, so only babies need reapplying.
    entityData.set(CHILD, in.getBooleanOr("IsBaby", false));
    if (isBaby()) applyAgeAttributes();
    refreshDimensions();
    // Goes through food(int), so a negative saved value loads as 0.
    food(in.getIntOr("FoodLevel", 0));
    monolithTimer = in.getIntOr("MonolithTimer", 0);
  }
}
