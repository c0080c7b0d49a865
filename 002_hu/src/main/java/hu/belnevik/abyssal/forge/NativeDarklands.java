/*
 * Registers the Darklands wood set, sapling, leaves, ore block, ingot and three world-gen feature
 * codecs through the deferred registers of NativeAbyssalPort, and hooks biome placement into world
 * generation. Every block goes through block(), which pairs it with a same-named BlockItem. The
 * sapling grows the darklands_tree feature. register() must be given the mod bus group so that the
 * region and surface rules are added only after loading completes.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.registries.RegistryObject;

import terrablender.api.MaterialRuleManager;
import terrablender.api.Regions;

public final class NativeDarklands {
	/**
	 * Both registrations are deferred. The block supplier puts the registry key on the properties
	 * before calling the factory. The item supplier calls registered.get(), which works only after
	 * the registry has created the block.
	 */
	private static RegistryObject<Block> block(String id, Function<BlockBehaviour.Properties,Block> factory,
			BlockBehaviour.Properties properties) {
		var registered=NativeAbyssalPort.BLOCKS.register(id,()->factory.apply(
				properties.setId(NativeAbyssalPort.BLOCKS.key(id))));
		NativeAbyssalPort.ITEMS.register(id,()->new BlockItem(registered.get(),new Item.Properties()
				.setId(NativeAbyssalPort.ITEMS.key(id))));
		return registered;
	}

	/**
	 * These four pillar blocks are built the same way and differ only in registry id.
	 */
	public static final RegistryObject<Block> LOG=log("dltlog"), LOG2=log("dltlog2"),
			WOOD=log("dltwood"), WOOD2=log("dltwood2");

	/**
	 * Builds a rotatable copy of the oak log with hardness 2 and resistance 1. Flammability and
	 * fire spread are both 5, so it catches fire less readily than the planks (20) or the leaves
	 * (60 and 30).
	 */
	private static RegistryObject<Block> log(String name) {
		return block(name,properties->new RotatedPillarBlock(properties) {
			@Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 5; }
			@Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 5; }
		}, BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LOG).strength(2f,1f));
	}

	public static final RegistryObject<Block> PLANKS=block("dltplank",
			properties->new Block(properties) {
				@Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 20; }
				@Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 5; }
			}, BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2f,5f));

	public static final ResourceKey<Feature> TREE=ResourceKey.create(Registries.FEATURE,
			Identifier.parse("abyssalcraft:darklands_tree"));
	/**
	 * TREE is the only entry in the grower's first list and every other list is empty, so this key
	 * is the one feature the sapling can name.
	 */
	private static final TreeGrower GROWER=new TreeGrower("abyssalcraft:darklands_oak",
			WeightedList.of(TREE),WeightedList.of(),WeightedList.of(),null);
	public static final RegistryObject<Block> SAPLING=block("dltsapling",
			properties->new SaplingBlock(GROWER,properties),
			BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SAPLING));
	public static final RegistryObject<Block> LEAVES=block("dltleaves",
			properties->new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(),properties) {
				@Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 60; }
				@Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 30; }
			}, BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LEAVES).strength(.2f,1f));
	public static final RegistryObject<Block> ABYSSALNITE=block("abyore",Block::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE).strength(3f,6f));
	public static final RegistryObject<Item> INGOT=NativeAbyssalPort.ITEMS.register("abyingot",
			()->new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("abyingot"))));
	/**
	 * Registering these codecs under ids lets configured features name the NativeDarklandsTree,
	 * NativeDarklandsOre and NativeDarklandsProtectedOre types.
	 */
	public static final RegistryObject<MapCodec<NativeDarklandsTree>> TREE_TYPE=
			NativeAbyssalPort.FEATURE_TYPES.register("darklands_tree",()->NativeDarklandsTree.CODEC);
	public static final RegistryObject<MapCodec<NativeDarklandsOre>> ORE_TYPE=
			NativeAbyssalPort.FEATURE_TYPES.register("darklands_ore",()->NativeDarklandsOre.CODEC);
	public static final RegistryObject<MapCodec<NativeDarklandsProtectedOre>> PROTECTED_ORE_TYPE=
			NativeAbyssalPort.FEATURE_TYPES.register("darklands_protected_ore",
					()->NativeDarklandsProtectedOre.CODEC);

	public static void register(BusGroup bus) {
		// The region and the overworld surface rules are added in work queued for the main thread
		// once loading completes. By then the Darklands blocks they rely on have been created.
		FMLLoadCompleteEvent.getBus(bus).addListener(event->event.enqueueWork(()->{
			Regions.register(new NativeDarklandsRegion());
			MaterialRuleManager.addRules(MaterialRuleManager.RuleCategory.OVERWORLD,"abyssalcraft",
					access->NativeDarklandsRegion.surface(access));
		}));
		// Boolean.getBoolean is true only when this JVM system property is the string "true" in
		// any case. By default neither check class is registered.
		if(Boolean.getBoolean("hexxit26.abyssal.darklands.qa")) {
			NativeDarklandsChecks.register();
			NativeDarklandsNightChecks.register();
		}
	}

	private NativeDarklands() {}
}
