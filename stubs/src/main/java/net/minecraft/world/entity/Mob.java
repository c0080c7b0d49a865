// Stand-in for Minecraft's Mob: a living entity with an attack target; changing the target posts
// Forge's LivingChangeTargetEvent, which may replace or cancel it.
package net.minecraft.world.entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.BlockPos;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (LivingChangeTargetEvent.BUS.post(event)) return;
        this.target = event.getNewTarget();
    }
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected MoveControl<?> moveControl = new MoveControl<>(this);
    protected LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    protected int xpReward;
    private boolean noAi, persistenceRequired;
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;
    /** Adds the mob's goals; runs once from the constructor on the server. */
    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl<?> getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public Sensing getSensing() { return sensing; }
    public LivingEntity getTargetUnchecked() { return target; }
    public boolean isNoAi() { return noAi; }
    private boolean aggressive;
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isAggressive() { return aggressive; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    /** The no-AI flag is saved with the mob (NoAI). */
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("NoAI", noAi); }

    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { super.readAdditionalSaveData(input); noAi = input.getBooleanOr("NoAI", false); }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    public boolean hasHome() { return homeRadius != -1; }
    public BlockPos getHomePosition() { return homePosition; }
    public int getHomeRadius() { return homeRadius; }
    public void setHomeTo(BlockPos pos, int radius) { homePosition = pos; homeRadius = radius; }
    public boolean isWithinHome(BlockPos pos) { return homeRadius == -1 || homePosition.distSqr(pos) < (double) (homeRadius * homeRadius); }
    public int getExperienceReward(ServerLevel level, Entity killer) { return xpReward; }
    /** Melee hit with ATTACK_DAMAGE (or 2 when the type has none). */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = getAttributes().hasAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) : 2.0F;
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt) setLastHurtMob(target);
        return hurt;
    }
    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    public int getMaxSpawnClusterSize() { return 4; }
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, EntitySpawnReason reason) { return true; }
    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) { return true; }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** A player's use on the mob; goes to mobInteract. */
    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    @Override public InteractionResult interact(Player player, InteractionHand hand, net.minecraft.world.phys.Vec3 location) { return interact(player, hand); }
    /** On the server the AI steps (serverAiStep), then the mob moves. */
    @Override public void aiStep() {
        if (!noAi && !isDeadOrDying() && level() instanceof ServerLevel) serverAiStep();
        super.aiStep();
    }

    /** Runs the target and goal selectors, then the controls, then the mob's own step. */
    protected void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        customServerAiStep((ServerLevel) level());
    }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMobAttributes() { return LivingEntity.createLivingAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0); }

    private EntitySpawnReason spawnReason;

    /** Why the mob was made (null when not known). */
    public EntitySpawnReason getSpawnReason() { return spawnReason; }

    public void setSpawnReason(EntitySpawnReason reason) { spawnReason = reason; }

    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    /** The chance (0..1) that the item in the slot drops on death. */
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }

    /** Sets up a newly spawned mob (equipment, variants); returns the data shared with its group. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return data;
    }

    /** Gives the mob its default gear (none unless a mob says so). */
    protected void populateDefaultEquipmentSlots(net.minecraft.util.RandomSource random, net.minecraft.world.DifficultyInstance difficulty) {}

    /** Enchants the default gear (the stand-in leaves it plain). */
    protected void populateDefaultEquipmentEnchantments(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.util.RandomSource random, net.minecraft.world.DifficultyInstance difficulty) {}

    /** The mob's own server-side step after its goals ran. */
    protected void customServerAiStep(ServerLevel level) {}

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + target.getBbWidth();
        return distanceToSqr(target.getX(), target.getY(), target.getZ()) <= reach;
    }

    private boolean canPickUpLoot;

    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    public boolean canPickUpLoot() { return canPickUpLoot; }
}
