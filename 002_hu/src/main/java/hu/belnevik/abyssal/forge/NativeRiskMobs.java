/*
 * Nine hostile farm-animal variants share this one entity class, and each instance finds its
 * variant by matching its entity type's registry path against the Kind ids. A static block
 * registers one EntityType per Kind, building demon kinds as NativeDemonRiskMob. register() then
 * hooks attribute creation and a death listener that records players killed by an evil sheep. Evil
 * kinds turn into the demon kind four ordinals later when sheared, or on death if configured.
 * Demon kinds can gain a saved canBurn flag that makes aiStep lay fire beneath them, and the
 * victim identity is kept in fields that are saved to disk and mirrored into synced data for
 * clients.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.RegistryObject;

public class NativeRiskMobs extends Monster implements Shearable {
	/**
	 * Filled by the static block with one entry per Kind; register() reads it to attach attributes
	 * and demonize() reads it to find the conversion target.
	 */
	public static final Map<Kind, RegistryObject<EntityType<NativeRiskMobs>>> TYPES = new EnumMap<>(Kind.class);
	/**
	 * Set only for EVIL_SHEEP in registerGoals; customServerAiStep relies on it being null for
	 * every other kind.
	 */
	private EatBlockGoal eatGrass;
	/**
	 * Eat-animation countdown. The server copies it from the eat goal, while the client sets it to
	 * 40 on event 10 and counts it down in aiStep; sheepHeadY and sheepHeadAngle read it.
	 */
	private int sheepTimer;
	private static final EntityDataAccessor<String> VICTIM_UUID;
	private static final EntityDataAccessor<String> VICTIM_NAME;
	/**
	 * An empty string means no victim is recorded. Every write, in recordPlayer and
	 * readAdditionalSaveData, is followed by setChangedIdentity.
	 */
	private String killedPlayerName = "";
	private String killedPlayerUUID = "";
	/**
	 * Advanced only for chicken-shaped kinds (animal 1) in aiStep; the old values hold the
	 * previous tick's copies.
	 */
	public float flap;
	public float oldFlap;
	public float flapSpeed;
	public float oldFlapSpeed;
	public float flapAmplitude = 1.0F;

	public NativeRiskMobs(EntityType<? extends NativeRiskMobs> type, Level world) {
		super(type, world);
		// Health and damage are set here as well as in attributes(kind), using the same formulas.
		// Hardcore doubles health, so an evil cow gets 30 instead of 15. Damage is 8 or 4 for SHUB
		// and 4 or 2 for the others.
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind().health
				* (NativeShadowConfig.hardcore() ? 2 : 1));
		getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind() == Kind.SHUB
				? (NativeShadowConfig.hardcore() ? 8 : 4) : NativeShadowConfig.hardcore() ? 4 : 2);
		// Refills health to the maximum just set, so the mob starts full.
		setHealth(getMaxHealth());
	}

	public Kind kind() {
		// Runs a linear search on every call and throws NoSuchElementException if the type's path
		// matches no Kind id.
		var key = BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath();
		return Arrays.stream(Kind.values()).filter(it -> it.id.equals(key)).findFirst().orElseThrow();
	}

	/**
	 * Mirrors the constructor's health and damage formulas and adds a fixed movement speed of 0.7
	 * and follow range of 16.
	 */
	public static AttributeSupplier.Builder attributes(Kind kind) {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, kind.health
						* (NativeShadowConfig.hardcore() ? 2 : 1))
				.add(Attributes.ATTACK_DAMAGE,
						kind == Kind.SHUB
								? (NativeShadowConfig.hardcore() ? 8 : 4)
								: NativeShadowConfig.hardcore() ? 4 : 2)
				.add(Attributes.MOVEMENT_SPEED, 0.7D)
				.add(Attributes.FOLLOW_RANGE, 16.0D);
	}

	public static void register() {
		// Must run before the attribute creation event fires, because t.get() needs the registered
		// type to exist.
		EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((k, t) -> event.put(t.get(),
				attributes(k).build())));
		LivingDeathEvent.BUS.addListener(event -> {
			var victimEntity = event.getEntity();
			// Only player deaths whose killing entity is an EVIL_SHEEP are recorded; kills by
			// other kinds leave nothing behind.
			if (victimEntity instanceof Player p)
				if (event.getSource().getEntity() instanceof NativeRiskMobs mob &&
						mob.kind() == Kind.EVIL_SHEEP) mob.recordPlayer(p);
		});
	}

	@Override
	protected void registerGoals() {
		// Priorities shift per kind so the goals keep one order. SHUB has an extra restriction
		// goal at 4 and sheep an eat goal at 3, which pushes later goals back. For example,
		// RandomStroll sits at 5 for SHUB, 4 for sheep and 3 otherwise.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(kind() == Kind.SHUB ? 3 : 2, new MeleeAttackGoal(this, 0.35D, true));
		if (kind() == Kind.EVIL_SHEEP) {
			eatGrass = new EatBlockGoal(this);
			goalSelector.addGoal(3, eatGrass);
		}
		if (kind() == Kind.SHUB) goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.35D));
		goalSelector.addGoal(kind() == Kind.SHUB ? 5 : kind() == Kind.EVIL_SHEEP ? 4 : 3,
				new RandomStrollGoal(this, 0.35D));
		goalSelector.addGoal(kind() == Kind.SHUB ? 6 : kind() == Kind.EVIL_SHEEP ? 5 : 4,
				new LookAtPlayerGoal(this, Player.class, 8.0F));
		goalSelector.addGoal(kind() == Kind.SHUB ? 7 : kind() == Kind.EVIL_SHEEP ? 6 : 5,
				new RandomLookAroundGoal(this));
		var retaliation = new HurtByTargetGoal(this);
		// Only SHUB alerts nearby mobs when it is hurt.
		if (kind() == Kind.SHUB) retaliation.setAlertOthers();
		targetSelector.addGoal(1, retaliation);
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public boolean doHurtTarget(ServerLevel world, Entity target) {
		// In hardcore, players first take an extra HARDCORE_MELEE hit worth 1.5 times the
		// configured damage, floored at 1. A damage() of 0.5 gives 1.5, and 4 gives 6. This hit
		// lands even if the normal attack that follows fails.
		if (NativeShadowConfig.hardcore() && target instanceof Player) target.hurtServer(world,
				new DamageSource(
						world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(
								NativeShadowMob.HARDCORE_MELEE), this),
				1.5F * (float) Math.max(1.0, NativeShadowConfig.damage()));
		return super.doHurtTarget(world, target);
	}

	public void recordPlayer(Player p) {
		// Overwrites any earlier victim, so only the latest kill is kept.
		killedPlayerUUID = p.getUUID().toString();
		killedPlayerName = p.getName().getString();
		setChangedIdentity();
	}

	/**
	 * The fields themselves are not synced; this pushes them into entity data so
	 * killedPlayerUUID() and killedPlayerName() work on the client.
	 */
	private void setChangedIdentity() {
		entityData.set(VICTIM_UUID, killedPlayerUUID);
		entityData.set(VICTIM_NAME, killedPlayerName);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(VICTIM_UUID, "");
		builder.define(VICTIM_NAME, "");
	}

	@Override
	protected void customServerAiStep(ServerLevel world) {
		// On the server the timer is taken from the eat goal every step.
		if (eatGrass != null) sheepTimer = eatGrass.getEatAnimationTick();
		super.customServerAiStep(world);
	}

	@Override
	public void handleEntityEvent(byte event) {
		// Event 10 starts a 40-tick eat animation on the client.
		if (event == 10) sheepTimer = 40;
		else super.handleEntityEvent(event);
	}

	public float sheepHeadY(float partial) {
		// Returns 0 when idle and 1 for ticks 36 through 4, ramping over the outer ticks. Timer 37
		// with partial 0 gives -(37-40)/4 = 0.75, and timer 2 gives 0.5.
		return sheepTimer <= 0 ? 0 : sheepTimer >= 4 && sheepTimer <= 36 ? 1
				: sheepTimer < 4 ? (sheepTimer - partial) / 4F : -(sheepTimer - 40 - partial) / 4F;
	}

	public float sheepHeadAngle(float partial) {
		// During ticks 5 to 36, t falls from 1 toward 0, and the angle wobbles around π/5 with an
		// amplitude of 0.2199 radians. Timer 36 with partial 0 gives t = 1. Other active ticks
		// hold π/5, and an idle mob returns its pitch in radians.
		if (sheepTimer > 4 && sheepTimer <= 36) {
			var t = (sheepTimer - 4 - partial) / 32;
			return (float) (Math.PI / 5D) + 0.2199115F * Mth.sin(t * 28.7F);
		}
		return sheepTimer > 0 ? (float) (Math.PI / 5D) : getXRot() * Mth.DEG_TO_RAD;
	}

	private static SoundEvent sound(String id) {
		// Looks up a sound by its path in the default namespace.
		return BuiltInRegistries.SOUND_EVENT.getValue(Identifier.withDefaultNamespace(id));
	}

	public String killedPlayerUUID() {
		// Read from synced data, so it is valid on the client too; empty means no victim.
		return entityData.get(VICTIM_UUID);
	}

	public String killedPlayerName() {
		return entityData.get(VICTIM_NAME);
	}

	@Override
	public boolean checkSpawnRules(LevelAccessor world, EntitySpawnReason reason) {
		// Spawning is always refused on the client.
		if (level().isClientSide()) return false;
		// Maps the phase index to a factor that falls from 1 at index 0 to 0 at index 4 and rises
		// again; only a factor of 0 passes the moon checks below.
		var moonPhase = (new float[] {1, 0.75F, 0.5F, 0.25F, 0, 0.25F, 0.5F, 0.75F})[level()
				.environmentAttributes().getValue(EnvironmentAttributes.MOON_PHASE, blockPosition())
				.index()];
		// With EVIL_NEW_MOON on, evil kinds spawn only in darkness at a factor of 0.
		if (kind().evil() && NativeShoggothConfig.EVIL_NEW_MOON.get()
				&& (!level().isDarkOutside() || moonPhase != 0)) return false;
		// SHUB needs darkness and a position at or above sea level. Away from factor 0 it also
		// needs a roll: it is rejected when nextFloat()+0.01 ≤ factor, so about 49% of attempts
		// fail at 0.5 and 99% at 1.
		if (kind() == Kind.SHUB && (!level().isDarkOutside() || getY() < level().getSeaLevel()
				|| moonPhase != 0 && random.nextFloat() + 0.01F <= moonPhase)) return false;
		return super.checkSpawnRules(world, reason);
	}

	private static boolean burningEnabled() {
		// Hardcore forces burning on regardless of DEMON_FIRE.
		return NativeShadowConfig.hardcore() || NativeShoggothConfig.DEMON_FIRE.get();
	}

	/**
	 * Once set, aiStep lays fire every tick until water or rain clears it; it is saved as CanBurn.
	 */
	private boolean canBurn;

	public boolean canBurn() {
		return canBurn;
	}

	@Override
	public void igniteForTicks(int ticks) {
		// Any ignition of a demon arms fire-laying when burning is enabled.
		if (kind().demon() && burningEnabled()) canBurn = true;
		super.igniteForTicks(ticks);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty,
			EntitySpawnReason reason, SpawnGroupData data) {
		var result = super.finalizeSpawn(world, difficulty, reason, data);
		// The && binds tighter than ||. Overworld demons with DEMON_FIRE get a 1 in 3 chance to
		// burn and Nether demons a 1 in 2 chance. In other dimensions canBurn is never set at
		// spawn.
		if (kind().demon() && (level().dimension() == Level.OVERWORLD
				&& NativeShoggothConfig.DEMON_FIRE.get() && random.nextInt(3) == 0
				|| level().dimension() == Level.NETHER && random.nextBoolean())) canBurn = true;
		return result;
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// The client counts the timer down here, while the server overwrites it from the goal.
		if (level().isClientSide()) sheepTimer = Math.max(0, sheepTimer - 1);
		if (kind().animal == 1) {
			oldFlap = flap;
			oldFlapSpeed = flapSpeed;
			// flapSpeed rises by 1.2 per airborne tick and falls by 0.3 on the ground, clamped to
			// 0..1. While airborne, the amplitude is reset to 1, then decays by a factor of 0.9
			// each tick.
			flapSpeed = Mth.clamp(flapSpeed + (onGround() ? -1 : 4) * 0.3F, 0, 1);
			if (!onGround() && flapAmplitude < 1) flapAmplitude = 1;
			flapAmplitude *= 0.9F;
			// Multiplying downward velocity by 0.6 every tick slows the fall.
			if (!onGround() && getDeltaMovement().y < 0)
				setDeltaMovement(getDeltaMovement().multiply(1, 0.6, 1));
			flap += flapAmplitude * 2;
		}
		if (kind().demon() && level() instanceof ServerLevel world) {
			// Catching fire by any cause arms canBurn. The wet check runs afterwards, so a burning
			// demon in rain ends the tick unarmed.
			if (burningEnabled() && !canBurn && getRemainingFireTicks() > 0) canBurn = true;
			if (isInWaterOrRain()) canBurn = false;
			if (canBurn) {
				var plan = new NativeShoggothWritePlan();
				// one fire position under each corner of the mob
				for (var i = 0; i < 4; i++) {
					// i=0..3 gives offsets (-0.25,-0.25), (0.25,-0.25), (-0.25,0.25) and
					// (0.25,0.25), so several corners can land in the same block.
					var pos = BlockPos.containing(getX() + (i % 2 * 2 - 1) * 0.25, getY(),
							getZ() + (i / 2 % 2 * 2 - 1) * 0.25);
					// Skips positions whose chunk is not loaded.
					if (!world.hasChunkAt(pos)) continue;
					var fire =
							NativeRiskFire.MIMIC.get().defaultBlockState();
					// With MIMIC_FIRE off, vanilla fire is placed instead.
					if (!(boolean) NativeShoggothConfig.MIMIC_FIRE.get())
						fire = Blocks.FIRE.defaultBlockState();
					// Only empty blocks where the fire state can survive are queued.
					if (world.isEmptyBlock(pos) && fire.canSurvive(world, pos))
						plan.put(pos, fire);
				}
				// The plan is applied once per tick, and only when something is queued.
				if (!plan.writes.isEmpty()) plan.apply(world);
			}
		}
	}

	@Override
	public boolean causeFallDamage(double fall, float multiplier, DamageSource source) {
		// Chicken kinds never take fall damage.
		return kind().animal == 1 ? false : super.causeFallDamage(fall, multiplier, source);
	}

	private void demonize(ServerLevel world) {
		if (!kind().evil()) return;
		// The target is ordinal+4, so EVIL_COW becomes DEMON_COW. The evil() guard keeps the index
		// within the demon range.
		var target = TYPES.get(Kind.values()[kind().ordinal() + 4]).get().create(world,
				EntitySpawnReason.CONVERSION);
		target.absSnapTo(getX(), getY(), getZ(), getYRot(), getXRot());
		// finalizeSpawn with CONVERSION may roll canBurn for the new demon; the victim fields are
		// not carried over.
		target.finalizeSpawn(world, world.getCurrentDifficultyAt(blockPosition()),
				EntitySpawnReason.CONVERSION, null);
		// This mob is discarded before its replacement is added at the same position and rotation.
		discard();
		world.addFreshEntity(target);
	}

	@Override
	public void die(DamageSource source) {
		super.die(source);
		// Death conversion needs DEMON_ON_DEATH and is skipped when the killer is a
		// NativeLesserShoggoth.
		if (level() instanceof ServerLevel world)
			if (kind().evil()
					&& !(source.getEntity() instanceof NativeLesserShoggoth)
					&& NativeShoggothConfig.DEMON_ON_DEATH.get())
				demonize(world);
	}

	@Override
	public boolean readyForShearing() {
		// Only living evil kinds can be sheared; SHUB and demon kinds never can.
		return isAlive() && kind().evil();
	}

	public List<ItemStack> shearItems(ServerLevel world, SoundSource category, ItemStack tool) {
		if (!readyForShearing()) return List.of();
		// A sheep drops rotten flesh once it has a recorded victim and white wool otherwise. The
		// default branch cannot be reached, because readyForShearing excludes SHUB.
		var drop = switch (kind().animal) {
			case 0 -> Items.LEATHER;
			case 1 -> Items.FEATHER;
			case 2 -> Items.PORKCHOP;
			case 3 -> !killedPlayerUUID.isEmpty() && !killedPlayerName.isEmpty()
					? Items.ROTTEN_FLESH
					: Blocks.WOOL.white().asItem();
			default -> throw new IllegalStateException();
		};
		var drops = new ArrayList<ItemStack>();
		// Drops 1 to 3 items.
		var quantity = 1 + random.nextInt(3);
		while (quantity > 0) {
			drops.add(new ItemStack(drop));
			quantity--;
		}
		playSound(SoundEvents.SHEEP_SHEAR, 1, 1);
		playSound(SoundEvents.GHAST_HURT, 1, 0.2F);
		// Shearing always converts the mob to its demon kind, after the drops are built.
		demonize(world);
		return drops;
	}

	@Override
	public void shear(ServerLevel world, SoundSource category, ItemStack tool) {
		shearItems(world, category, tool).forEach(it -> spawnAtLocation(world, it));
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		var tool = player.getItemInHand(hand);
		// The client returns SUCCESS without side effects; the shearing and the durability loss
		// happen only on the server.
		if (tool.is(Items.SHEARS) && readyForShearing()) {
			if (level() instanceof ServerLevel world) {
				shear(world, player.getSoundSource(), tool);
				tool.hurtAndBreak(1, player, hand.asEquipmentSlot());
			}
			return InteractionResult.SUCCESS;
		}
		// Flint and steel arms an unarmed demon. The sound plays on both sides, but state and
		// durability change only on the server.
		if (kind().demon() && burningEnabled() && !canBurn
				&& tool.is(Items.FLINT_AND_STEEL)) {
			playSound(SoundEvents.FLINTANDSTEEL_USE, 1,
					random.nextFloat() * 0.4F + 0.8F);
			if (!(level() instanceof ServerLevel)) return InteractionResult.SUCCESS;
			canBurn = true;
			tool.hurtAndBreak(1, player, hand.asEquipmentSlot());
			return InteractionResult.SUCCESS;
		}
		return super.mobInteract(player, hand);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		super.addAdditionalSaveData(out);
		// CanBurn is always written, but the victim fields only when non-empty.
		out.putBoolean("CanBurn", canBurn);
		if (!killedPlayerUUID.isEmpty()) out.putString("PlayerUUID", killedPlayerUUID);
		if (!killedPlayerName.isEmpty()) out.putString("PlayerName", killedPlayerName);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		super.readAdditionalSaveData(in);
		canBurn = in.getBooleanOr("CanBurn", false);
		killedPlayerUUID = in.getStringOr("PlayerUUID", "");
		killedPlayerName = in.getStringOr("PlayerName", "");
		// Re-syncs the loaded victim, so clients see it after a reload.
		setChangedIdentity();
	}


	@Override
	protected SoundEvent getAmbientSound() {
		// Animals 3 and 4 fall back to sheep sounds.
		return switch (kind().animal) {
			case 0 -> sound("entity.cow.ambient");
			case 1 -> sound("entity.chicken.ambient");
			case 2 -> sound("entity.pig.ambient");
			default -> SoundEvents.SHEEP_AMBIENT;
		};
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		// SHUB uses the sheep hurt sound and every other kind the ghast hurt sound.
		return kind() == Kind.SHUB ? SoundEvents.SHEEP_HURT : SoundEvents.GHAST_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return switch (kind().animal) {
			case 0 -> sound("entity.cow.death");
			case 1 -> sound("entity.chicken.death");
			case 2 -> sound("entity.pig.death");
			default -> SoundEvents.SHEEP_DEATH;
		};
	}

	@Override
	protected float getSoundVolume() {
		// SHUB is loud at 3 and cow-shaped kinds are quiet at 0.4.
		return kind() == Kind.SHUB ? 3 : kind().animal == 0 ? 0.4F : super.getSoundVolume();
	}

	@Override
	public float getVoicePitch() {
		// Demons sound at pitch 0.2. SHUB picks a high (1.5) or low (0.5) base pitch with up to
		// ±0.2 jitter.
		return kind().demon() ? 0.2F
				: kind() == Kind.SHUB
						? (random.nextBoolean() ? 1.5F : 0.5F)
								+ (random.nextFloat() - random.nextFloat()) * 0.2F
						: super.getVoicePitch();
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		var step = switch (kind().animal) {
			case 0 -> sound("entity.cow.step");
			case 1 -> SoundEvents.CHICKEN_STEP.value();
			case 2 -> SoundEvents.PIG_STEP.value();
			default -> SoundEvents.SHEEP_STEP;
		};
		playSound(step, 0.15F, 1);
	}

	/**
	 * Declaration order is a rule: ordinals 0–3 are evil, 4–7 are demons in the same animal order,
	 * and 8 is SHUB. demon(), evil() and demonize() depend on it. Each id must equal the
	 * registered path, or kind() throws.
	 */
	public static enum Kind {
		EVIL_COW("evilcow", 0, 15, 0.9F, 1.3F),
		EVIL_CHICKEN("evilchicken", 1, 10, 0.3F, 0.7F),
		EVIL_PIG("evilpig", 2, 15, 0.9F, 0.9F),
		EVIL_SHEEP("evilsheep", 3, 12, 0.9F, 1.3F),
		DEMON_COW("demoncow", 0, 15, 0.9F, 1.3F),
		DEMON_CHICKEN("demonchicken", 1, 10, 0.3F, 0.7F),
		DEMON_PIG("demonpig", 2, 15, 0.9F, 0.9F),
		DEMON_SHEEP("demonsheep", 3, 12, 0.9F, 1.3F),
		SHUB("shuboffspring", 4, 40, 1, 2.9F);

		public final String id;
		public final int animal;
		public final double health;
		public final float width;
		public final float height;

		private Kind(String id, int animal, double health, float width, float height) {
			this.id = id;
			this.animal = animal;
			this.health = health;
			this.width = width;
			this.height = height;
		}

		public boolean demon() {
			return ordinal() >= 4 && ordinal() < 8;
		}

		public boolean evil() {
			return ordinal() < 4;
		}
	}

	static {
		// Runs when the class loads. Every kind except SHUB is fire-immune, and SHUB gets an eye
		// height of 70% of its height, about 2.03.
		for (var kind : Kind.values())
			TYPES.put(kind,
					NativeAbyssalPort.ENTITY_TYPES.register(kind.id, () -> {
						var builder = EntityType.Builder
								.<NativeRiskMobs>of((type, world) -> kind.demon()
										? new NativeDemonRiskMob(type, world)
										: new NativeRiskMobs(type, world), MobCategory.MONSTER)
								.sized(kind.width, kind.height).clientTrackingRange(5).updateInterval(3);
						if (kind != Kind.SHUB)
							builder.fireImmune();
						else
							builder.eyeHeight(kind.height * 0.7F);
						return builder.build(NativeAbyssalPort.ENTITY_TYPES.key(kind.id));
					}));
	}

	static {
		// Both accessors are bound to this class, and both are defined with empty defaults in
		// defineSynchedData.
		VICTIM_UUID = SynchedEntityData.defineId(NativeRiskMobs.class, EntityDataSerializers.STRING);
		VICTIM_NAME = SynchedEntityData.defineId(NativeRiskMobs.class, EntityDataSerializers.STRING);
	}
}
