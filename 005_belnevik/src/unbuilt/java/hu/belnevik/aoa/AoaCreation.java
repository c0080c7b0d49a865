/*
 * Defines the creation content: a slab item that summons a tamed penguin minion, a forge block
 * that turns slabs into creation xp, and the penguin entity itself. register() must run first,
 * because it fills the PENGUIN holder that the default slab factory and the attribute listener
 * later read. Using a slab checks the creation level, the minion cap and the creation resource in
 * turn, then spawns the minion from the profile's factory and tames it to the player. The forge
 * reads the slab's sacrifice level and xp from the same profile.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/** Creation skill content: the penguin minion, the slabs that summon it and the creation forge
 * that turns slabs into creation xp. */
public final class AoaCreation {
	public static void register() {
		// Assigns the static holder that Slab's default factory and the attribute listener both
		// dereference, so nothing may call PENGUIN.get() before this line runs.
		PENGUIN = AoaLegacy.ENTITIES.register("penguin", () -> EntityType.Builder.of(Penguin::new, MobCategory.CREATURE).sized(0.5f, 1.25f).eyeHeight(0.96875f).clientTrackingRange(8).updateInterval(3).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("penguin"))));
		// The attribute map starts from the tamable-animal defaults and overrides health, speed
		// and damage; the health of 100 matches the setHealth call in Penguin's constructor.
		EntityAttributeCreationEvent.BUS.addListener(event -> event.put(PENGUIN.get(), TamableAnimal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 100.0).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 10.0).build()));

		var forgeBlock = AoaLegacy.BLOCKS.register("creation_forge", () -> new Forge(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id("creation_forge"))).strength(10f, 9f).sound(SoundType.STONE)));
		AoaLootItems.item("creation_forge", properties -> new BlockItem(forgeBlock.get(), properties));
		// The blank slab is a plain Item, so the forge ignores it; only Slab instances are
		// sacrificed.
		AoaLootItems.item("blank_slab", Item::new);
		// Slab::new resolves to the one-argument constructor here, so the penguin slab gets the
		// default profile.
		AoaLootItems.item("penguin_slab", Slab::new);
	}

	@FunctionalInterface
	public interface MinionFactory {
		OriginalMinion create(ServerLevel level);
	}

	/** slab tuning, creation locks (level), cost, sacrifice level, xp, override factory. */
	public record SlabProfile(int level, float cost, int sacrificeLevel, float sacrificeXp, MinionFactory factory) {
		/**
		 * Rejects non-finite or non-positive costs, negative xp and levels below 1, so a slab can
		 * never be free or lower a player's xp; zero sacrifice xp is still allowed.
		 */
		public SlabProfile { Objects.requireNonNull(factory); if (level < 1 || sacrificeLevel < 1 || !Float.isFinite(cost) || cost <= 0 || !Float.isFinite(sacrificeXp) || sacrificeXp < 0) throw new IllegalArgumentException("Invalid original minion slab profile"); }
	}

	/**
	 * Stays null until register() runs.
	 */
	public static RegistryObject<EntityType<Penguin>> PENGUIN;

	/** Used to summon a minion for the owner, or sacrificed at the forge for creation xp. */
	public static class Slab extends Item {
		public final int level;
		public final int sacrificeLevel;
		public final float cost;
		public final float sacrificeXp;
		private final SlabProfile profile;

		public Slab(Properties properties) {
			// Default tuning: creation level 1, cost 120, sacrifice level 1, 9 xp, and a penguin
			// built from the registered type.
			this(properties, new SlabProfile(1, 120f, 1, 9f, level -> new Penguin(PENGUIN.get(), level)));
		}

		/**
		 * The profile fields are copied into public finals so the forge can read them without
		 * calling profile().
		 */
		public Slab(Properties properties, SlabProfile profile) {
			super(properties);
			this.profile = Objects.requireNonNull(profile);
			this.level = profile.level();
			this.cost = profile.cost();
			this.sacrificeLevel = profile.sacrificeLevel();
			this.sacrificeXp = profile.sacrificeXp();
		}

		public SlabProfile profile() {
			return profile;
		}

		@Override
		public InteractionResult use(Level level, Player player, InteractionHand hand) {
			// On the client it passes without spending anything; all checks and effects happen on
			// the server.
			if (!(level instanceof ServerLevel sl)) return InteractionResult.PASS;
			// Creative players skip the level check, but the minion cap below still applies to
			// them.
			if (!player.getAbilities().instabuild && PlayerSkills.effective(player, NativeSkillState.Skill.CREATION) < this.level) return InteractionResult.FAIL;
			// Counts only this player's minions inside a box grown by 30 blocks around them, so
			// minions farther away do not count toward the cap.
			if (level.getEntitiesOfClass(OriginalMinion.class, player.getBoundingBox().inflate(30), minion -> OriginalMinion.ownedByUUID(minion, player.getUUID())).size() >= AoaConfig.MAX_MINIONS.get()) return InteractionResult.FAIL;
			// The resource is consumed before the slab shrinks, so a failed payment leaves the
			// slab untouched; this case returns PASS rather than FAIL.
			if (!player.getAbilities().instabuild && !PlayerResources.consume(player, PlayerResources.Resource.CREATION, cost, false)) return InteractionResult.PASS;
			if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
			var minion = profile.factory.create(sl);
			minion.setPos(player.position());
			minion.tame(player);
			sl.addFreshEntity(minion);
			// A full creation armor set gives the new minion one of four effects chosen at random,
			// lasting 1,200 ticks at amplifier 1.
			if (AoaSkillArmor.full(player, NativeSkillState.Skill.CREATION)) {
				var effects = List.of(MobEffects.SPEED, MobEffects.STRENGTH, MobEffects.REGENERATION, MobEffects.RESISTANCE);
				minion.addEffect(new MobEffectInstance(effects.get(player.getRandom().nextInt(4)), 1_200, 1, true, true));
			}
			sl.playSound(null, player.blockPosition(), AoaSounds.SLAB_USE.get(), SoundSource.PLAYERS, 1, 1);
			return InteractionResult.SUCCESS;
		}
	}

	public static class Forge extends Block {
		public Forge(Properties properties) {
			super(properties);
		}

		@Override
		protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			// Only slabs are handled, and only on the server; any other item, or a client call,
			// falls through to SUCCESS with no effect.
			if (level instanceof ServerLevel && stack.getItem() instanceof Slab slab) {
				// A player below the sacrifice level gets an overlay message naming the required
				// level, and the slab is kept.
				if (PlayerSkills.effective(player, NativeSkillState.Skill.CREATION) < slab.sacrificeLevel) {
					player.sendOverlayMessage(Component.translatable("aoa3.creation.required", slab.sacrificeLevel));
				} else {
					// In creative mode the slab is kept but the xp is still granted.
					if (!player.getAbilities().instabuild) stack.shrink(1);
					PlayerSkills.add(player, NativeSkillState.Skill.CREATION, slab.sacrificeXp);
					level.playSound(null, pos, AoaSounds.FORGE_USE.get(), SoundSource.BLOCKS, 1, 1);
				}
			}

			// Returns SUCCESS in every case, including non-slab items.
			return InteractionResult.SUCCESS;
		}
	}

	/** Tamed minion that follows its owner and attacks nearby enemies in melee; it doesn't breed. */
	public static class Penguin extends OriginalMinion {
		public Penguin(EntityType<? extends Penguin> type, Level level) {
			super(type, level);
			this.setHealth(100);
		}

		@Override
		protected void registerGoals() {
			// Lower numbers run at higher priority, so floating comes first, and idle movement
			// comes after following the owner and after melee.
			this.goalSelector.addGoal(1, new FloatGoal(this));
			this.goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1));
			this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
			this.goalSelector.addGoal(4, new FollowOwnerGoal(this, 1, 30, 2));
			this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8));
			this.goalSelector.addGoal(6, new MeleeAttackGoal(this, 1.5, true));
			this.goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3f));
			this.goalSelector.addGoal(8, new MoveTowardsTargetGoal(this, 0.8, 16));
			// The first target choice is the nearest living Enemy; retaliation for itself and for
			// its owner follows at lower priority.
			this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false, (target, level) -> target instanceof Enemy));
			this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
			this.targetSelector.addGoal(3, new OwnerHurtByTargetGoal(this));
			this.targetSelector.addGoal(4, new OwnerHurtTargetGoal(this));
		}

		@Override
		public boolean doHurtTarget(ServerLevel level, Entity target) {
			return originalMeleeHit(level, target);
		}

		@Override
		public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) {
			return null;
		}

		@Override
		public boolean isFood(ItemStack stack) {
			return false;
		}
	}
}
