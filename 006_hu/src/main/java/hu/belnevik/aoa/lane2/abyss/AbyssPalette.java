/*
 * Resolves each worldgen role to a concrete block state once and serves those states to generation
 * code. Every Role names a block id, resolved through the built-in block registry, with a few
 * roles adjusted to a specific state. A palette must be built only after all blocks, including
 * this mod's own, are registered; otherwise construction throws.
 */
package hu.belnevik.aoa.lane2.abyss;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

final class AbyssPalette {
	/**
	 * Several roles share one block, e.g. SHADOW_LOG, SHADOW_LOG_X and SHADOW_LOG_Z are all dark
	 * oak logs, and they differ only in the state chosen in the constructor.
	 */
	enum Role {
		AIR("air"), WATER("water"), IRON_BARS("iron_bars"), ABYSS_STONE("blackstone"),
		ABYSS_GRASS("crimson_nylium"), TOXIC_BLOCK("aoa3:toxic_block"),
		BLOODSTONE_ORE("aoa3:bloodstone_ore"), ABYSSAL_GLASS("red_stained_glass"),
		BLOODSTONE_BRICKS("red_nether_bricks"), BLOODSTONE_BARS("nether_brick_fence"),
		BLOODSTONE_BAR_BRICKS("cracked_polished_blackstone_bricks"),
		BLOODSTONE_LAMP("aoa3:bloodstone_lamp"), BLOOD_LEAVES("nether_wart_block"),
		BLOOD_LOG("crimson_stem"), BLOOD_LOG_BARK("crimson_hyphae"),
		BLOOD_STRANDS("weeping_vines_plant"), EYE_BLOCK("shroomlight"),
		EYEBALL_LOG("mushroom_stem"), VEIN_LEAVES("red_mushroom_block"),
		SHADOWBLOOD_LEAVES("warped_wart_block"), SHADOW_LOG("dark_oak_log"),
		SHADOW_LOG_BARK("dark_oak_wood"), SHADOW_LOG_X("dark_oak_log"),
		SHADOW_LOG_Z("dark_oak_log"), SHADOW_LEAVES("dark_oak_leaves"),
		SHADOW_FENCE("dark_oak_fence"), SHADOW_PLANKS("dark_oak_planks"),
		ILLUSION_ALTAR("aoa3:illusion_altar"), SHADOW_ALTAR("aoa3:shadow_altar"),
		FLESH_EATER_SPAWNER("spawner"), JAWE_SPAWNER("spawner"),
		RUNE_POST_WITHER("aoa3:rune_post_wither"), DARK_BRICKS("polished_blackstone_bricks"),
		DARK_BRICKS_SLAB("polished_blackstone_brick_slab"), TUBEICLES("crimson_roots"),
		BLOOD_PINE_STEM("crimson_stem"), BLOOD_PINE("red_mushroom_block"),
		BLOOD_SPIKES("nether_wart_block"), EYE_SHRUB_STEM("warped_stem"),
		EYE_SHRUB("shroomlight"), BULB_STOCK("aoa3:bulb_stock"),
		BULB_STOCK_CAP("aoa3:bulb_stock_cap"), TENTACLES("stripped_crimson_stem"),
		TENTACLES_EYE_ORANGE("orange_terracotta"),
		TENTACLES_EYE_RED("aoa3:tentacles_eye_red");

		final Identifier block;

		Role(String block) {
			// Ids without a namespace, such as "blackstone", parse into the minecraft namespace.
			this.block = Identifier.parse(block);
		}
	}
	private final Map<Role, BlockState> states;

	AbyssPalette() {
		EnumMap<Role, BlockState> loaded = new EnumMap<>(Role.class);
		for (Role role : Role.values()) {
			// RUNE_POST_WITHER is never resolved, so state(RUNE_POST_WITHER) returns null.
			if (role == Role.RUNE_POST_WITHER) {
				continue;
			}
			if (!BuiltInRegistries.BLOCK.containsKey(role.block)) {
				throw new IllegalStateException("Absent Abyss palette role " + role);
			}
			BlockState state = BuiltInRegistries.BLOCK.getValue(role.block).defaultBlockState();
			// Only these four roles change their default state: the lamp is lit, the two log
			// variants are laid along X or Z, and leaves are marked persistent so they do not
			// decay.
			state = switch (role) {
				case BLOODSTONE_LAMP -> state.setValue(BlockStateProperties.LIT, true);
				case SHADOW_LOG_X -> state.setValue(BlockStateProperties.AXIS, Direction.Axis.X);
				case SHADOW_LOG_Z -> state.setValue(BlockStateProperties.AXIS, Direction.Axis.Z);
				case SHADOW_LEAVES -> state.setValue(BlockStateProperties.PERSISTENT, true);
				default -> state;
			};
			loaded.put(role, state);
		}
		// The copy is immutable, so the states cannot change after construction.
		states = Map.copyOf(loaded);
	}

	BlockState state(Role role) {
		return states.get(role);
	}

	/**
	 * Compares blocks, not exact states, so any state of stone, grass or toxic block counts as
	 * natural, as does any kind of air.
	 */
	boolean natural(BlockState state) {
		return state.isAir() || state.is(state(Role.ABYSS_STONE).getBlock()) ||
			state.is(state(Role.ABYSS_GRASS).getBlock()) || state.is(state(Role.TOXIC_BLOCK).getBlock());
	}
}
