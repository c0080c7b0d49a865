/*
 * Exercises statue disruptions, the coralium plague, undead and risk mobs, their loot tables,
 * fireball and TNT limits, the mimic fire and the disruption flash against a live server and
 * player, recording each outcome through NativeDisruptionChecks.check. Every check builds its
 * fixture around the fixed POS, asserts a condition, and removes what it placed so later checks
 * start from a clear area. run performs the synchronous checks. setupLive and tickLive form a
 * two-step pair: setupLive must run first, because it stores the hunting mob in the static hunter
 * field and lays the fire fixture that tickLive inspects once the tick count reaches 80.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.event.ACEvents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Additional behaviour checks for statue disruptions, the coralium plague, loot tables
 * and risk entities, run against a live server and player.
 */
public final class NativeDisruptionAdditionalChecks {
	private static final BlockPos POS = new BlockPos(32, 196, 32);
	/**
	 * Fire fixture eight blocks east and eight north of POS, so it is not disturbed by the checks
	 * run around POS itself.
	 */
	private static final BlockPos FIRE = POS.offset(8, 0, -8);
	/**
	 * Set by setupLive and read and discarded by tickLive; it is null until setupLive has run.
	 */
	private static NativeRiskMobs hunter;

	/**
	 * Shorthand that spawns every helper mob at POS, which is why the later entity searches are
	 * boxes inflated around POS.
	 */
	private static <T extends Entity> T spawn(ServerLevel world, EntityType<T> type) {
		return NativeDisruptionChecks.spawn(world, type, POS);
	}

	public static void run(MinecraftServer server, ServerPlayer player) {
		ServerLevel world = server.overworld();
		// For the deity-free pool and two deity pools, 21,000 seeded draws must reach every
		// eligible entry and no others, each within 700 to 1500 hits. For example, a pool of 21
		// entries expects 1000 each, so the band allows about 30% under and 50% over.
		NativeDisruptionChecks.check("original_disruption_uniform_selection_covers_every_eligible_entry", () -> {
			for (EnergyEnum.DeityType deity : new EnergyEnum.DeityType[] {null, EnergyEnum.DeityType.CTHULHU, EnergyEnum.DeityType.SHUBNIGGURATH}) {
				HashMap<String, Integer> counts = new HashMap<>();
				RandomSource random = RandomSource.create(3546L);
				for (int i = 0; i < 21_000; i++)
					counts.merge(NativeStatueDisruptions.choose(deity, random).name(), 1, Integer::sum);
				List<NativeStatueDisruptions.Entry> eligible = NativeStatueDisruptions.pool(deity);
				if (counts.size() != eligible.size() || eligible.stream().anyMatch(e -> counts.getOrDefault(e.name(), 0) < 700 || counts.getOrDefault(e.name(), 0) > 1500))
					return false;
			}
			return true;
		});
		NativeDisruptionChecks.check("original_Forge_disruption_event_can_cancel_real_fire_action", () -> {
			long seed = 0L;
			while (RandomSource.create(seed).nextInt(18) != 1) seed++;
			// A one-element array lets the listener lambda record the disruption name, since
			// captured locals must be effectively final.
			final String[] selected = {""};
			// returning true cancels the disruption
			net.minecraftforge.eventbus.api.listener.EventListener listener = ACEvents.DisruptionEvent.BUS.addListener(event -> {
				selected[0] = event.getDisruption().getUnlocalizedName();
				return true;
			});
			try {
				player.clearFire();
				world.getRandom().setSeed(seed);
				String name = NativeStatueDisruptions.random(world, POS, EnergyEnum.DeityType.CTHULHU);
				// Cancellation is proven three ways: the name is still reported as fire, the event
				// carried the fire disruption, and the player, cleared beforehand, never ignited.
				return name.equals("fire") && selected[0].equals("ac.disruption.fire") && player.getRemainingFireTicks() <= 0;
			} finally {
				// Removing the listener in finally keeps a cancelling handler from leaking into
				// later checks even if the body throws.
				ACEvents.DisruptionEvent.BUS.removeListener(listener);
			}
		});
		NativeDisruptionChecks.check("native_statue_disruption_resets100_tolerance_and_routes_original_event", () -> {
			BlockPos pos = POS.offset(-8, 0, -8);
			world.setBlock(pos, NativeShoggoths.STATUES.get(6).get().defaultBlockState(), Block.UPDATE_CLIENTS);
			NativeShoggothStatue statue = (NativeShoggothStatue) world.getBlockEntity(pos);
			// Tolerance of 100 is placed before disrupt, so a result of 0 shows the reset happened
			// rather than an untouched counter.
			statue.addTolerance(100);
			int[] events = {0};
			net.minecraftforge.eventbus.api.listener.EventListener listener = ACEvents.DisruptionEvent.BUS.addListener(event -> {
				events[0]++;
				return true;
			});
			try {
				statue.disrupt();
				// Exactly one event must fire per disrupt, even though the listener cancels it;
				// the statue must still record a disruption and be ready to produce again.
				return statue.getTolerance() == 0 && events[0] == 1 && !statue.lastDisruption().isEmpty() && statue.productionReady();
			} finally {
				ACEvents.DisruptionEvent.BUS.removeListener(listener);
				world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
				// Lightning bolts within three blocks of the statue are discarded so a
				// disruption's strike cannot hit later fixtures.
				world.getEntitiesOfClass(LightningBolt.class, new AABB(pos).inflate(3)).forEach(Entity::discard);
			}
		});
		NativeDisruptionChecks.check("original_noDisruptions_setting_resets_tolerance_without_selecting_event", () -> {
			boolean before = NativeShoggothConfig.NO_DISRUPTIONS.get();
			BlockPos pos = POS.offset(-8, 0, -8);
			world.setBlock(pos, NativeShoggoths.STATUES.get(0).get().defaultBlockState(), Block.UPDATE_CLIENTS);
			NativeShoggothStatue statue = (NativeShoggothStatue) world.getBlockEntity(pos);
			int[] events = {0};
			// This listener never cancels and only counts, so zero events proves selection was
			// skipped rather than vetoed.
			net.minecraftforge.eventbus.api.listener.EventListener listener = ACEvents.DisruptionEvent.BUS.addListener(event -> { events[0]++; return false; });
			try {
				NativeShoggothConfig.NO_DISRUPTIONS.set(true);
				statue.addTolerance(100);
				statue.disrupt();
				return statue.getTolerance() == 0 && events[0] == 0 && statue.productionReady();
			} finally {
				// The config value is restored before the block is cleared, so a failing assertion
				// cannot leave disruptions switched off for other checks.
				NativeShoggothConfig.NO_DISRUPTIONS.set(before);
				ACEvents.DisruptionEvent.BUS.removeListener(listener);
				world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		});
		NativeDisruptionChecks.check("native_milk_finish_cannot_cure_original_antidote_only_plague", () -> {
			player.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
			// Weakness is a control: its removal proves the milk really finished, so plague
			// surviving means the plague resists milk.
			player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
			ItemStack milk = new ItemStack(Items.MILK_BUCKET);
			player.setItemInHand(InteractionHand.MAIN_HAND, milk);
			player.startUsingItem(InteractionHand.MAIN_HAND);
			milk.getItem().finishUsingItem(milk, world, player);
			boolean ok = player.hasEffect(NativeCoraliumPlague.holder()) && !player.hasEffect(MobEffects.WEAKNESS);
			player.stopUsingItem();
			// Clearing all effects stops the plague applied here from affecting later player-based
			// checks.
			player.removeAllEffects();
			return ok;
		});
		// Spread on death is random, so up to 64 victims are killed at POS, and the loop stops at
		// the first cloud or infected neighbour.
		NativeDisruptionChecks.check("actual_plague_damage_death_creates_cloud_or_original_falloff", () -> {
			Cow neighbor = spawn(world, EntityTypes.COW);
			// The neighbour has no AI so it stays inside the spread range of each victim.
			neighbor.setNoAi(true);
			boolean observed = false;
			for (int i = 0; i < 64 && !observed; i++) {
				Cow victim = spawn(world, EntityTypes.COW);
				victim.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
				// Health 1 with a 2-point plague hit guarantees the damage kills the victim
				// through the plague's own damage source.
				victim.setHealth(1F);
				victim.hurtServer(world, NativeCoraliumPlague.damage(world), 2F);
				observed = !world.getEntitiesOfClass(AreaEffectCloud.class, new AABB(POS).inflate(4)).isEmpty() || neighbor.hasEffect(NativeCoraliumPlague.holder());
				victim.discard();
			}
			neighbor.discard();
			world.getEntitiesOfClass(AreaEffectCloud.class, new AABB(POS).inflate(4)).forEach(Entity::discard);
			return observed;
		});
		NativeDisruptionChecks.check("actual_plague_death_event_produces_real_AbyssalZombie", () -> {
			boolean observed = false;
			for (int i = 0; i < 256 && !observed; i++) {
				Zombie victim = spawn(world, EntityTypes.ZOMBIE);
				victim.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
				victim.setHealth(1F);
				// The hurt cooldown is cleared so the hit is not absorbed as repeat damage.
				victim.damageCooldownTime = 0;
				victim.hurtServer(world, NativeCoraliumPlague.damage(world), 2F);
				// Pending conversions are drained right after the death so the spawned undead is
				// present before the area search.
				NativeCoraliumPlague.drainConversions(server);
				observed = world.getEntitiesOfClass(NativeCoraliumUndead.class, new AABB(POS).inflate(3)).stream().anyMatch(e -> e.getType() == NativeCoraliumUndead.ZOMBIE.get());
				victim.discard();
			}
			NativeDisruptionChecks.clear(world);
			world.getEntitiesOfClass(AreaEffectCloud.class, new AABB(POS).inflate(4)).forEach(Entity::discard);
			return observed;
		});
		NativeDisruptionChecks.check("original_undead_hardcore_and_child_attribute_contracts", () -> {
			for (boolean hardcore : List.of(false, true)) {
				boolean before = NativeShadowConfig.HARDCORE.get();
				try {
					NativeShadowConfig.HARDCORE.set(hardcore);
					for (EntityType<NativeCoraliumUndead> type : List.of(NativeCoraliumUndead.ZOMBIE.get(), NativeCoraliumUndead.GHOUL.get())) {
						NativeCoraliumUndead mob = type.create(world, EntitySpawnReason.TRIGGERED);
						float w = mob.getBbWidth();
						float h = mob.getBbHeight();
						double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
						// Expected stats: ghouls 30 health and 5 attack, zombies 25 and 6, both
						// doubled in hardcore; a hardcore ghoul must show 60 health and 10 attack.
						if (mob.getMaxHealth() != (mob.ghoul() ? 30 : 25) * (hardcore ? 2 : 1) || mob.getAttributeValue(Attributes.ATTACK_DAMAGE) != (mob.ghoul() ? 5 : 6) * (hardcore ? 2 : 1)) return false;
						mob.setBaby(true);
						// As a baby the mob must halve both box sides, gain 1.5 times movement
						// speed and breathe underwater; for instance a 0.6 wide adult must become
						// 0.3, within a 0.001 tolerance.
						if (Math.abs(mob.getBbWidth() - w * .5D) > .001D || Math.abs(mob.getBbHeight() - h * .5D) > .001D || Math.abs(mob.getAttributeValue(Attributes.MOVEMENT_SPEED) - speed * 1.5D) > .001D || !mob.canBreatheUnderwater()) return false;
					}
				} finally {
					// HARDCORE is restored for each pass in finally, even when a stat comparison
					// returns early.
					NativeShadowConfig.HARDCORE.set(before);
				}
			}
			return true;
		});
		NativeDisruptionChecks.check("native_corrupted_squid_fires_actual_ink_projectile", () -> {
			NativeCoraliumSquid squid = spawn(world, NativeCoraliumSquid.TYPE.get());
			squid.performRangedAttack(player, 1F);
			List<NativeCoraliumInk> ink = world.getEntitiesOfClass(NativeCoraliumInk.class, new AABB(POS).inflate(4));
			// Exactly one ink entity must appear, owned by the squid and moving faster than one
			// block per tick, which rules out a stationary or unowned spawn.
			boolean ok = ink.size() == 1 && ink.getFirst().getOwner() == squid && ink.getFirst().getDeltaMovement().length() > 1D;
			ink.forEach(Entity::discard);
			squid.discard();
			return ok;
		});
		NativeDisruptionChecks.check("original_darkstone_sword_native_recipe_durability_and_repair", () -> {
			// A 1-wide, 3-tall grid: two darkstone cobble above a stick, which must match a
			// registered crafting recipe or orElseThrow fails the check.
			CraftingInput input = CraftingInput.of(1, 3, List.of(new ItemStack(NativeAbyssalPort.DARKSTONE_COBBLE.get()), new ItemStack(NativeAbyssalPort.DARKSTONE_COBBLE.get()), new ItemStack(Items.STICK)));
			RecipeHolder<CraftingRecipe> recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, world).orElseThrow();
			ItemStack result = recipe.value().assemble(input);
			// The crafted sword must have 180 durability, and darkstone cobble must belong to the
			// sword's repair tag.
			return result.is(NativeRiskLoot.SWORD.get()) && result.getMaxDamage() == 180 && new ItemStack(NativeAbyssalPort.DARKSTONE_COBBLE.get()).is(NativeRiskLoot.DARKSTONE_REPAIR);
		});
		// The loop index is copied to a final variable because the check lambda needs an
		// effectively final value.
		for (int k = 0; k < 4; k++) {
			final int variant = k;
			NativeDisruptionChecks.check("real_original_head_block_shape_direction_NBT_and_mining_" + k, () -> {
				BlockPos pos = POS.offset(10, 0, 10);
				BlockState state = NativeRiskLoot.HEADS.get(variant).get().defaultBlockState();
				world.setBlock(pos, state, Block.UPDATE_CLIENTS);
				NativeRiskLoot.HeadEntity head = (NativeRiskLoot.HeadEntity) world.getBlockEntity(pos);
				// A yaw of 90 is set before setPlacedBy so the head must store direction 1; the
				// yaw is reset at the end of run.
				player.setYRot(90F);
				state.getBlock().setPlacedBy(world, pos, state, player, new ItemStack(state.getBlock()));
				CompoundTag saved = head.saveWithFullMetadata(world.registryAccess());
				NativeRiskLoot.HeadEntity copy = new NativeRiskLoot.HeadEntity(pos, state);
				// The saved tag is loaded into a fresh entity so direction 1 must survive
				// serialization, not just live in memory.
				copy.loadWithComponents(TagValueInput.create(new ProblemReporter.Collector(), world.registryAccess(), saved));
				AABB shape = state.getShape(world, pos).bounds();
				boolean ok = head.direction == 1 && copy.direction == 1 && Math.abs(shape.maxY - .7D) < .0001D && ((NativeRiskLoot.HeadBlock) state.getBlock()).variant == variant;
				world.destroyBlock(pos, true);
				// destroyBlock is told to drop items, so mining succeeds only if an item entity of
				// the head's own item appears nearby.
				return ok && world.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream().anyMatch(e -> e.getItem().is(state.getBlock().asItem()));
			});
		}
		for (NativeRiskMobs.Kind kind : NativeRiskMobs.Kind.values()) NativeDisruptionChecks.check("native_original_entity_loot_decodes_and_yields_source_items_" + kind, () -> {
			NativeRiskMobs mob = NativeRiskMobs.TYPES.get(kind).get().create(world, EntitySpawnReason.TRIGGERED);
			LootTable table = server.reloadableRegistries().getLootTable(mob.getLootTable().orElseThrow());
			LootParams params = new LootParams.Builder(world)
				.withParameter(LootContextParams.THIS_ENTITY, mob)
				.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(POS))
				.withParameter(LootContextParams.DAMAGE_SOURCE, mob.damageSources().generic())
				.create(LootContextParamSets.ENTITY);
			Set<String> allowed;
			// Allowed drops per kind: SHUB nothing, demons rotten flesh, and animals chosen by
			// animal index, with anything past 2 meaning wool and mutton.
			if (kind == NativeRiskMobs.Kind.SHUB) allowed = Set.of();
			else if (kind.demon()) allowed = Set.of("rotten_flesh");
			else allowed = switch (kind.animal) {
				case 0 -> Set.of("leather", "beef");
				case 1 -> Set.of("feather", "chicken");
				case 2 -> Set.of("porkchop");
				default -> Set.of("white_wool", "mutton");
			};
			int total = 0;
			HashSet<String> observed = new HashSet<>();
			// Every one of 128 rolls is filtered; empty stacks are skipped, and the first item
			// outside the allowed set is logged and fails the kind.
			for (int i = 0; i < 128; i++) for (ItemStack item : table.getRandomItems(params)) {
				if (item.isEmpty()) continue;
				observed.add(BuiltInRegistries.ITEM.getKey(item.getItem()).toString());
				// Only the id path is compared, so any namespace passes, while observed keeps the
				// full id for the log.
				if (!allowed.contains(BuiltInRegistries.ITEM.getKey(item.getItem()).getPath())) {
					NativeDisruptionChecks.detail("loot_unexpected_" + kind, observed);
					return false;
				}
				total += item.getCount();
			}
			NativeDisruptionChecks.detail("loot_observed_" + kind, List.of(total, observed, mob.getLootTable().toString()));
			// SHUB passes only with zero items in total; every other kind needs at least one item.
			return kind == NativeRiskMobs.Kind.SHUB ? total == 0 : total > 0;
		});
		NativeDisruptionChecks.check("coralium_and_all_four_ghoul_variant_rare_loot_dependencies_exist", () -> {
			for (String id : List.of("abyssalzombie", "depthsghoul", "depthsghoul_pete", "depthsghoul_wilson", "depthsghoul_orange", "coraliumsquid")) {
				LootTable table = server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse("abyssalcraft:entities/" + id)));
				// Every table except the squid's is rolled with a ghoul as the entity, so only the
				// table id varies between ghoul variants.
				PathfinderMob mob = id.equals("coraliumsquid")
					? NativeCoraliumSquid.TYPE.get().create(world, EntitySpawnReason.TRIGGERED)
					: NativeCoraliumUndead.GHOUL.get().create(world, EntitySpawnReason.TRIGGERED);
				LootParams params = new LootParams.Builder(world)
					.withParameter(LootContextParams.THIS_ENTITY, mob)
					.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(POS))
					.withParameter(LootContextParams.DAMAGE_SOURCE, player.damageSources().playerAttack(player))
					.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
					.create(LootContextParamSets.ENTITY);
				HashSet<String> found = new HashSet<>();
				// 2048 rolls per table give a rare drop many chances to appear at least once.
				for (int i = 0; i < 2048; i++) for (ItemStack stack : table.getRandomItems(params)) found.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
				String expected = id.equals("abyssalzombie") ? "abyssalcraft:dsword" : id.equals("coraliumsquid") ? "minecraft:ink_sac" : "abyssalcraft:" + switch (id) {
					case "depthsghoul_pete" -> "phead";
					case "depthsghoul_wilson" -> "whead";
					case "depthsghoul_orange" -> "ohead";
					default -> "dghead";
				};
				if (!found.contains(expected)) return false;
			}
			return true;
		});
		NativeDisruptionChecks.check("native_fireball_rejects_nonoriginal_explosion_power_NBT", () -> {
			NativeRiskFireball ball = NativeRiskFireball.TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
			ball.absSnapTo(32.5D, 204D, 32.5D);
			TagValueOutput out = TagValueOutput.createWithContext(new ProblemReporter.Collector(), world.registryAccess());
			ball.saveWithoutId(out);
			CompoundTag tag = out.buildResult();
			// The stored explosion power is overwritten after saving, so the reload must detect
			// the tampered value and block impact.
			tag.putByte("ExplosionPower", (byte) 100);
			ball.load(TagValueInput.create(new ProblemReporter.Collector(), world.registryAccess(), tag));
			return !ball.impactAllowed();
		});
		NativeDisruptionChecks.check("mimic_fire_write_plan_refuses_original_head_block_entities", () -> {
			BlockPos pos = POS.offset(10, 0, 10);
			world.setBlock(pos, NativeRiskLoot.HEADS.getFirst().get().defaultBlockState(), Block.UPDATE_CLIENTS);
			NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
			plan.put(pos, NativeRiskFire.MIMIC.get().defaultBlockState());
			// Apply must return false and leave the head's block entity in place, showing the fire
			// write was refused rather than half-applied.
			boolean ok = !plan.apply(world) && world.getBlockEntity(pos) instanceof NativeRiskLoot.HeadEntity;
			world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			return ok;
		});
		NativeDisruptionChecks.check("legacy_visual_only_statue_flash_never_changes_copper_on_server", () -> {
			BlockPos pos = POS.above(8);
			BlockState copper = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("oxidized_copper")).defaultBlockState();
			world.setBlock(pos.below(), copper, Block.UPDATE_CLIENTS);
			NativeDisruptionFlash flash = NativeDisruptionFlash.TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
			flash.absSnapTo(pos.getX(), pos.getY(), pos.getZ());
			world.addFreshEntity(flash);
			// Sixty manual ticks must remove the flash on its own while the oxidized copper below
			// stays exactly the same block state.
			for (int i = 0; i < 60; i++) flash.tick();
			boolean ok = flash.isRemoved() && world.getBlockState(pos.below()).equals(copper);
			world.setBlock(pos.below(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			return ok;
		});
		NativeDisruptionChecks.check("native_TNT_real_blast_preserves_guarded_chest_then_breaks_unprotected_terrain", () -> {
			BlockPos pos = POS.offset(-9, 0, 9);
			// The chest stands two blocks east, inside the nine-by-nine dirt layer that terrain
			// counts.
			BlockPos chest = pos.east(2);
			world.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
			NativeRiskTnt blocked = NativeRiskTnt.TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
			blocked.absSnapTo(pos.getX() + .5D, pos.getY(), pos.getZ() + .5D);
			int before = terrain(world, pos);
			blocked.explode();
			// With the chest present the first blast must leave the chest and every dirt block;
			// the chest is then removed so the second blast must reduce the count.
			boolean protectedOk = world.getBlockState(chest).is(Blocks.CHEST) && terrain(world, pos) == before;
			world.setBlock(chest, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			blocked.discard();
			NativeRiskTnt real = NativeRiskTnt.TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
			real.absSnapTo(pos.getX() + .5D, pos.getY(), pos.getZ() + .5D);
			real.explode();
			boolean destroyed = terrain(world, pos) < before;
			real.discard();
			return protectedOk && destroyed;
		});
		NativeDisruptionChecks.check("native_TNT_nonoriginal_power_cannot_escape_preflight_envelope", () -> {
			BlockPos pos = POS.offset(9, 0, 9);
			NativeRiskTnt tnt = NativeRiskTnt.TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
			tnt.absSnapTo(pos.getX() + .5D, pos.getY(), pos.getZ() + .5D);
			TagValueOutput out = TagValueOutput.createWithContext(new ProblemReporter.Collector(), world.registryAccess());
			// An explosion power of 100 is written into the saved data; the reloaded TNT must
			// leave the dirt count unchanged.
			tnt.saveWithoutId(out); CompoundTag data = out.buildResult(); data.putFloat("explosion_power", 100F);
			tnt.load(TagValueInput.create(new ProblemReporter.Collector(), world.registryAccess(), data));
			int before = terrain(world, pos); tnt.explode(); return terrain(world, pos) == before;
		});
		NativeDisruptionChecks.check("original_plague_no_cloud_setting_keeps_native_falloff_transmission", () -> {
			boolean before = NativeShoggothConfig.NO_PLAGUE_CLOUDS.get();
			try {
				NativeShoggothConfig.NO_PLAGUE_CLOUDS.set(true);
				Cow victim = spawn(world, EntityTypes.COW), target = spawn(world, EntityTypes.COW);
				victim.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
				// deathSpread is called directly on the infected cow; with clouds disabled the
				// second cow must be infected with no cloud in range.
				NativeCoraliumPlague.deathSpread(world, victim);
				boolean ok = target.hasEffect(NativeCoraliumPlague.holder()) && world.getEntitiesOfClass(AreaEffectCloud.class, new AABB(POS).inflate(4)).isEmpty();
				victim.discard(); target.discard(); return ok;
			} finally { NativeShoggothConfig.NO_PLAGUE_CLOUDS.set(before); player.removeAllEffects(); }
		});
		NativeDisruptionChecks.check("original_undead_melee_respects_default_false_then_enabled_infection", () -> {
			boolean before = NativeShoggothConfig.PLAGUE_INFECTION.get();
			try {
				NativeCoraliumUndead attacker = spawn(world, NativeCoraliumUndead.ZOMBIE.get());
				Cow victim = spawn(world, EntityTypes.COW);
				NativeShoggothConfig.PLAGUE_INFECTION.set(false);
				// The first hit runs with infection off and must not apply plague.
				attacker.doHurtTarget(world, victim);
				boolean off = !victim.hasEffect(NativeCoraliumPlague.holder());
				// Health is reset and the hurt cooldown cleared so the second hit is not ignored.
				victim.setHealth(10F); victim.damageCooldownTime = 0;
				NativeShoggothConfig.PLAGUE_INFECTION.set(true);
				attacker.doHurtTarget(world, victim);
				// With infection on, the effect must be applied for exactly 100 ticks.
				boolean on = victim.hasEffect(NativeCoraliumPlague.holder()) && victim.getEffect(NativeCoraliumPlague.holder()).getDuration() == 100;
				attacker.discard(); victim.discard(); return off && on;
			} finally { NativeShoggothConfig.PLAGUE_INFECTION.set(before); }
		});
		// Restores the yaw changed by the head checks.
		player.setYRot(0F);
	}

	/**
	 * Counts dirt in the 9 by 9 layer one block below the centre, so at most 81; explosion checks
	 * compare this count before and after a blast.
	 */
	private static int terrain(ServerLevel world, BlockPos center) {
		int count = 0;
		for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, -1, 4)))
			if (world.getBlockState(pos).is(Blocks.DIRT)) count++;
		return count;
	}

	static void setupLive(ServerLevel world, ServerPlayer player) {
		// The player is made vulnerable at 200 health so the hunter's damage can be measured
		// without killing them.
		player.removeAllEffects();
		player.getAbilities().invulnerable = false;
		player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200D);
		player.setHealth(200F);
		// The hunter is spawned four blocks west of POS with AI on so it can find and attack the
		// player on its own.
		hunter = NativeDisruptionChecks.spawn(world, NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.EVIL_PIG).get(), POS.west(4));
		hunter.setNoAi(false);
		world.setBlock(FIRE.below(), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
		// UPDATE_ALL is used for the fire, unlike the other fixtures, so neighbours are notified;
		// the planks beneath give it fuel.
		world.setBlock(FIRE, NativeRiskFire.MIMIC.get().defaultBlockState(), Block.UPDATE_ALL);
	}

	static void tickLive(ServerLevel world, ServerPlayer player, int ticks) {
		// Runs only on tick 80, giving the hunter and fire time to act; any other tick is ignored.
		if (ticks != 80) return;
		NativeDisruptionChecks.check("actual_original_hostile_AI_acquires_and_damages_survival_player", () -> hunter.getTargetUnchecked() == player && player.getHealth() < 200F);
		hunter.discard();
		// Invulnerability and normal health are restored after the hunter check so later ticks
		// cannot harm the player.
		player.getAbilities().invulnerable = true;
		player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20D);
		player.setHealth(20F);
		NativeDisruptionChecks.check("actual_mimic_fire_scheduled_ticks_age_or_burn_original_fuel", () -> {
			BlockState state = world.getBlockState(FIRE);
			// Passes if the mimic fire is still present with age above zero, or if the planks
			// beneath were consumed.
			return state.is(NativeRiskFire.MIMIC.get()) && state.getValue(FireBlock.AGE) > 0 || !world.getBlockState(FIRE.below()).is(Blocks.OAK_PLANKS);
		});
	}
}
