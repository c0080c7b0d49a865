/*
 * Registers the Abyss blocks, their block items and a set of plain Abyss items, and defines two of
 * the block classes. Each block goes through block(), which registers the block lazily, registers
 * a matching BlockItem and records that item in AoaLegacy.CATALOG under the same id. The catalog
 * doubles as a duplicate guard, so register() must run exactly once, before the deferred registers
 * fire. TOXIC and RITUAL_LAMP stay null until register() has run.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaBossTrophies;
import hu.belnevik.aoa.AoaLegacy;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

public final class AbyssMaterials {
	static RegistryObject<Block> TOXIC;
	static RegistryObject<Block> RITUAL_LAMP;

	private AbyssMaterials() {
	}

	public static void register() {
		// Handles to the toxic block and the lamp are kept; every other block is reachable only
		// through its catalog entry.
		TOXIC = block("toxic_block", properties -> new ToxicBlock(
			properties.strength(1.5F, 1.0F).sound(SoundType.SLIME_BLOCK)));
		block("bloodstone_ore", properties -> new BloodstoneOre(properties.strength(5.0F).requiresCorrectToolForDrops()));
		// Hardness -1 makes both altars unbreakable, and the huge blast resistance keeps
		// explosions from removing them; the boolean is the only difference between the two.
		block("illusion_altar", properties -> new AbyssAltar(properties.strength(-1.0F, 1_000_000_000.0F).noLootTable(), false));
		block("shadow_altar", properties -> new AbyssAltar(properties.strength(-1.0F, 1_000_000_000.0F).noLootTable(), true));
		block("tentacles_eye_red", properties -> new Block(properties.strength(2.0F).sound(SoundType.WOOD)));
		block("bulb_stock", properties -> new AbyssBulb(properties.strength(0.1F).noCollision().noOcclusion()));
		block("bulb_stock_cap", properties -> new AbyssBulb(properties.strength(0.1F).noCollision().noOcclusion()));
		// Two creatures times three prefixes give six statues, such as "elusive_statue" and
		// "gold_shadowlord_statue"; each statue's sound supplier captures its creature and
		// resolves "mob.elusive.living" or "mob.shadowlord.living" only when called.
		for (String creature : new String[] {"elusive", "shadowlord"}) {
			for (String prefix : new String[] {"", "gold_", "ornate_"}) {
				block(prefix + creature + "_statue", properties -> new AoaBossTrophies.Statue(
					properties.strength(25.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion(),
					() -> AbyssEncounters.sound("mob." + creature + ".living")));
			}
		}
		RITUAL_LAMP = block("bloodstone_lamp", properties -> new AbyssRitualLamp(
			properties.strength(1.0F, 1.5F).lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 15 : 0)));
		for (String id : new String[] {
			"staring_eye", "book_of_shadows", "ivory", "sticky_slime", "torn_cloth", "void_scales",
			"eye_bulb", "enchanted_gunpowder", "magic_repair_dust"
		}) {
			// Ids already in the catalog are skipped rather than rejected, so items registered
			// elsewhere are left alone.
			if (!AoaLegacy.CATALOG.containsKey(id)) {
				ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AoaLegacy.id(id));
				AoaLegacy.CATALOG.put(id, AoaLegacy.ITEMS.register(id,
					() -> new Item(new Item.Properties().setId(key))));
			}
		}
		// Unlike the plain items above, bloodstone must not be in the catalog yet, and register()
		// fails rather than overwrite it.
		if (AoaLegacy.CATALOG.containsKey("bloodstone")) {
			throw new IllegalStateException("Root should bind the existing Bloodstone item, not register a duplicate");
		}
		ResourceKey<Item> bloodstoneKey = ResourceKey.create(Registries.ITEM, AoaLegacy.id("bloodstone"));
		AoaLegacy.CATALOG.put("bloodstone",
			AoaLegacy.ITEMS.register("bloodstone", () -> new Item(new Item.Properties().setId(bloodstoneKey))));
	}

	/**
	 * Fails fast if the id is already catalogued, so each block gets exactly one BlockItem. The
	 * block supplier builds fresh properties keyed to the block id and hands them to the factory.
	 * The item supplier calls block.get(), so it relies on blocks being created before items;
	 * requireNonNull turns a missing block into an immediate failure.
	 */
	private static RegistryObject<Block> block(String id, Function<BlockBehaviour.Properties, Block> factory) {
		if (AoaLegacy.CATALOG.containsKey(id)) {
			throw new IllegalStateException("Duplicate Abyss block item " + id);
		}
		Identifier identifier = AoaLegacy.id(id);
		RegistryObject<Block> block = AoaLegacy.BLOCKS.register(id, () -> factory.apply(
			BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, identifier))));
		AoaLegacy.CATALOG.put(id, AoaLegacy.ITEMS.register(id, () -> new BlockItem(
			Objects.requireNonNull(block.get()), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, identifier)))));
		return block;
	}

	private static final class ToxicBlock extends Block {
		/**
		 * The box is 14 of 16 pixels tall, so an entity standing on it overlaps the block's space
		 * and entityInside is called.
		 */
		private static final VoxelShape COLLISION = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);

		ToxicBlock(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return COLLISION;
		}

		@Override
		protected void entityInside(
			BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean moved
		) {
			// Only server-side, non-creative, non-spectator players are affected; other entities
			// pass through untouched.
			if (level instanceof ServerLevel server && entity instanceof Player player
				&& !player.getAbilities().instabuild && !player.isSpectator()) {
				// This runs on every entityInside call while the player overlaps the block, so the
				// 4 magic damage and the effects keep being reapplied.
				player.hurtServer(server, server.damageSources().magic(), 4.0F);
				// Durations are in ticks: poison lasts 60 (3 seconds), blindness and nausea 40,
				// all at amplifier 5, flagged ambient and visible.
				player.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 5, true, true));
				player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 5, true, true));
				player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 40, 5, true, true));
			}
		}
	}

	private static final class BloodstoneOre extends Block {
		BloodstoneOre(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		public int getExpDrop(
			BlockState state, LevelReader level, RandomSource random, BlockPos pos, int fortune, int silkTouch
		) {
			// Silk touch yields no experience; otherwise nextInt(6) adds 0..5, giving 6 to 11.
			return silkTouch > 0 ? 0 : 6 + random.nextInt(6);
		}
	}
}
