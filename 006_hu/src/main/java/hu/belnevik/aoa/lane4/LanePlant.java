/*
 * Registers a fragile plant block together with its block item and catalog entry, and keeps it in
 * the world only while the block below passes one soil test. register wires the block and item
 * suppliers into the deferred registries; the item supplier calls plant.get(), so it depends on
 * the block being registered first. canSurvive is the single soil test, used by updateShape when a
 * neighbour changes and by randomTick for cases no neighbour update reports.
 */
package hu.belnevik.aoa.lane4;

import hu.belnevik.aoa.AoaLegacy;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

/**
 * Dimensional plant that only survives on solid grass, dirt, coarse dirt,
 * podzol or one of its realm soils, and never obstructs movement or line of
 * sight.
 */
public final class LanePlant extends Block {
	/**
	 * Box in sixteenths of a block, inset 1.6 on each side and 14.4 tall; it serves as the outline
	 * only, because noCollision in register leaves the plant with no collision.
	 */
	private static final VoxelShape OUTLINE = Block.box(1.6D, 0D, 1.6D, 14.4D, 14.4D, 14.4D);

	private final Set<RegistryObject<Block>> realmSoils;

	private LanePlant(BlockBehaviour.Properties properties, Set<RegistryObject<Block>> realmSoils) {
		super(properties);
		// Set.copyOf keeps an unmodifiable copy, so later changes to the caller's set never change
		// which soils count, and it throws on null elements.
		this.realmSoils = Set.copyOf(realmSoils);
	}

	public static RegistryObject<Block> register(String name, Set<RegistryObject<Block>> realmSoils) {
		// The name is checked before anything is registered, so a duplicate leaves BLOCKS and
		// ITEMS unchanged.
		if (AoaLegacy.CATALOG.containsKey(name))
			throw new IllegalStateException("Duplicate AoA item " + name);
		Identifier blockId = AoaLegacy.id(name);
		// The supplier runs later, at registration time; zero strength breaks instantly, and
		// PushReaction.POPPED breaks the plant when a piston pushes it.
		RegistryObject<Block> plant = AoaLegacy.BLOCKS.register(name, () -> new LanePlant(BlockBehaviour.Properties.of()
				.setId(ResourceKey.create(Registries.BLOCK, blockId)).strength(0F).sound(SoundType.GRASS)
				.randomTicks().noCollision().noOcclusion().pushReaction(PushReaction.POPPED), realmSoils));
		RegistryObject<Item> item = AoaLegacy.ITEMS.register(name, () -> new BlockItem(plant.get(),
				new Item.Properties().setId(ResourceKey.create(Registries.ITEM, blockId))));
		// The catalog maps the shared block and item name to the item's registry object.
		AoaLegacy.CATALOG.put(name, item);
		return plant;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return OUTLINE;
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockState ground = level.getBlockState(pos.below());
		// Solid rendering is required first, so a listed soil that does not render solid still
		// fails.
		if (!ground.isSolidRender())
			return false;
		return ground.is(Blocks.GRASS_BLOCK)
				|| ground.is(Blocks.DIRT)
				|| ground.is(Blocks.COARSE_DIRT)
				|| ground.is(Blocks.PODZOL)
				|| realmSoils.stream().anyMatch(soil -> ground.is(soil.get()));
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		// Any neighbour change re-runs the soil test, and a failing plant is replaced by air.
		return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// Random ticks are enabled in register; destroyBlock with true drops the plant as an item.
		if (!canSurvive(state, level, pos))
			level.destroyBlock(pos, true);
	}
}
