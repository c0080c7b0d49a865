/*
 * Creates one wandering trader mob for each of three skills and records which dimension each may
 * spawn in. register() fixes the skill-to-dimension pairs, registers each entity type, and adds
 * one attribute listener that covers every type in TYPES. A Master lazily builds a four-offer
 * armour shop for its skill and keeps a single trading customer. A priority goal holds the mob
 * still while that customer stays within 16 blocks, and its loot table is looked up by skill name
 * at death.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalDeeplandsMob;
import hu.belnevik.aoa.hunter.OriginalHunterMob;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class AoaSkillMasters {
	/**
	 * Insertion order follows registerMaster calls, and the attribute listener walks this map. Any
	 * master registered before the event fires therefore gets attributes.
	 */
	public static final Map<NativeSkillState.Skill, RegistryObject<EntityType<Master>>> TYPES = new LinkedHashMap<>();
	private static final Map<NativeSkillState.Skill, ResourceKey<Level>> WORLDS =
			new EnumMap<>(NativeSkillState.Skill.class);

	public static void register() {
		// The coin is registered first because every Master offer costs one lunaver_coin, looked
		// up by name when offers are built.
		AoaLootItems.item("lunaver_coin", properties -> new AoaLootItems.Coin(properties, 8000));
		registerMaster(NativeSkillState.Skill.EXTRACTION, "deeplands");
		registerMaster(NativeSkillState.Skill.BUTCHERY, "abyss");
		registerMaster(NativeSkillState.Skill.CREATION, "barathos");
		// The listener reads TYPES only when the event fires, so each type gets health 50, speed
		// 0.329 and follow range 16.
		EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.values().forEach(type ->
				event.put(type.get(), PathfinderMob.createMobAttributes()
						.add(Attributes.MAX_HEALTH, 50.0).add(Attributes.MOVEMENT_SPEED, 0.329)
						.add(Attributes.FOLLOW_RANGE, 16.0).build())));
	}

	public static RegistryObject<EntityType<Master>> registerMaster(
			NativeSkillState.Skill skill, String worldPath) {
		// Only skills listed in AoaSkillArmor.SKILLS can have a master, because offers reference
		// that skill's armour pieces. A second call for the same skill throws rather than
		// overwriting the earlier type.
		if (!AoaSkillArmor.SKILLS.contains(skill) || TYPES.containsKey(skill))
			throw new IllegalArgumentException("Original master skill required exactly once: " + skill);
		// EXTRACTION gives "extraction_master", which is used both as the entity id and in the
		// loot table path.
		String name = skill.name().toLowerCase(Locale.ROOT) + "_master";
		WORLDS.put(skill, ResourceKey.create(Registries.DIMENSION, AoaLegacy.id(worldPath)));
		// The factory captures the skill, so every entity built from this type carries it without
		// reading saved data.
		RegistryObject<EntityType<Master>> type = AoaLegacy.ENTITIES.register(name, () ->
				EntityType.Builder.of((entityType, level) -> new Master(entityType, level, skill), MobCategory.AMBIENT)
						.sized(0.5625F, 2.0F).clientTrackingRange(8).updateInterval(3)
						.build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(name))));
		TYPES.put(skill, type);
		return type;
	}

	/**
	 * Acts as both a walking mob and a Merchant. The customer field links the trade screen, the
	 * interaction handler and the stand-still goal, and clearing it ends all three.
	 */
	public static final class Master extends PathfinderMob implements Merchant {
		public final NativeSkillState.Skill skill;
		private Player customer;
		private MerchantOffers offers;

		public Master(EntityType<? extends Master> type, Level level, NativeSkillState.Skill skill) {
			super(type, level);
			this.skill = skill;
			// Requires a ground-based navigation, which the cast assumes. Door opening must be
			// enabled here so that OpenDoorGoal can move the mob through doors.
			setHealth(getMaxHealth());
			((GroundPathNavigation) getNavigation()).setCanOpenDoors(true);
		}

		protected void registerGoals() {
			goalSelector.addGoal(0, new FloatGoal(this));
			goalSelector.addGoal(1, new AvoidEntityGoal<>(this, OriginalHunterMob.class, 8.0F, 0.8, 1.0));
			goalSelector.addGoal(1, new AvoidEntityGoal<>(this, OriginalDeeplandsMob.class, 8.0F, 0.8, 1.0));
			// Pauses wandering while someone is trading. Because it claims MOVE, JUMP and LOOK at
			// priority 1, the door, look and stroll goals with higher numbers cannot run at the
			// same time.
			goalSelector.addGoal(1, new Goal() {
				{
					setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
				}

				public boolean canUse() {
					// All conditions are re-checked each tick. Entering water or lava, leaving the
					// ground, or the customer moving more than 16 blocks away ends the goal.
					return isAlive() && !isInWater() && !isInLava() && onGround()
							&& !syncVelocity && customer != null && distanceTo(customer) <= 16.0F;
				}

				public void start() {
					getNavigation().stop();
				}

				public void stop() {
					// Stopping the goal forgets the customer, which also makes stillValid fail and
					// so closes that player's trade.
					customer = null;
				}

				public void tick() {
					if (customer != null) getLookControl().setLookAt(customer, 10.0F, 10.0F);
				}
			});
			goalSelector.addGoal(4, new OpenDoorGoal(this, true));
			goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
			goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
		}

		public MerchantOffers getOffers() {
			// An inactive skill returns a new empty list on every call and never fills the cache.
			if (!skill.active()) return new MerchantOffers();
			if (offers == null) {
				offers = new MerchantOffers();
				String prefix = skill.name().toLowerCase(Locale.ROOT);
				// For BUTCHERY this yields butchery_helmet, butchery_chestplate, butchery_legs and
				// butchery_boots, each costing one coin. Each offer has 1 use, 0 xp and a 0 price
				// multiplier.
				for (String piece : List.of("helmet", "chestplate", "legs", "boots"))
					offers.add(new MerchantOffer(new ItemCost(AoaLegacy.item("lunaver_coin")),
							new ItemStack(AoaLegacy.item(prefix + "_" + piece)), 1, 0, 0.0F));
			}
			return offers;
		}

		public void overrideOffers(MerchantOffers offers) {
			// Replaces the cached list wholesale; later getOffers calls return the replacement as
			// it is.
			this.offers = offers;
		}

		public void notifyTrade(MerchantOffer offer) {
		}

		public void notifyTradeUpdated(ItemStack stack) {
		}

		public int getVillagerXp() {
			return 0;
		}

		public void overrideXp(int xp) {
		}

		public boolean showProgressBar() {
			return false;
		}

		public SoundEvent getNotifyTradeSound() {
			return SoundEvents.EMPTY;
		}

		public boolean isClientSide() {
			return level().isClientSide();
		}

		public Player getTradingPlayer() {
			return customer;
		}

		public void setTradingPlayer(Player player) {
			customer = player;
		}

		public boolean stillValid(Player player) {
			// Only the current customer, within the same 16-block limit the hold-still goal uses,
			// keeps the trade open.
			return isAlive() && player == customer && distanceTo(player) <= 16.0F;
		}

		public int getMaxSpawnClusterSize() {
			return 1;
		}

		public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
			// Spawns only in the dimension recorded by registerMaster for this skill, on one roll
			// in ten, and only where the block below permits this type to spawn.
			return skill.active() && level().dimension().equals(WORLDS.get(skill))
					&& random.nextInt(10) == 0
					&& level().getBlockState(blockPosition().below())
					.isValidSpawn(level(), blockPosition().below(), getType());
		}

		protected InteractionResult mobInteract(Player player, InteractionHand hand) {
			// Sneaking skips trading and falls through to the normal mob interaction.
			if (skill.active() && isAlive() && !player.isShiftKeyDown()) {
				// The customer is set and the screen opened only on the server. Both sides return
				// SUCCESS, so the client treats the click as handled.
				if (!level().isClientSide() && (customer == null || customer == player)) {
					setTradingPlayer(player);
					openTradingScreen(player, getDisplayName(), 1);
				}
				return InteractionResult.SUCCESS;
			}
			return super.mobInteract(player, hand);
		}

		protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean hit) {
			// LAST_DAMAGE_PLAYER is filled only when hit is true. Without it, AoaSkillLoot.actor
			// falls back to the "this" entity, which is this mob and not a player.
			LootParams parameters = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
					.withParameter(LootContextParams.ORIGIN, position())
					.withParameter(LootContextParams.DAMAGE_SOURCE, source)
					.withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
					.withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
					.withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, hit ? getLastHurtByPlayer() : null)
					.create(LootContextParamSets.ENTITY);
			// The table is found by skill name, for example
			// "entities/npcs/skillmasters/creation_master", and each rolled stack is dropped at
			// the mob's position.
			level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
					AoaLegacy.id("entities/npcs/skillmasters/" + skill.name().toLowerCase(Locale.ROOT)
							+ "_master"))).getRandomItems(parameters).forEach(stack -> spawnAtLocation(level, stack));
		}
	}

	private AoaSkillMasters() {
	}
}
