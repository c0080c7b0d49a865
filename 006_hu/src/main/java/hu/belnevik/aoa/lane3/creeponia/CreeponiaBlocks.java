/*
 * Registers Creeponia's bricks, unbreakable altar, tree blocks, banner and vines through
 * Lane3TerrainBlocks. It also gives lookups that other generation code reads: a strict block
 * lookup by id, the set of naturally generated blocks, a palette keyed by literal legacy
 * expression strings, and a vine state for a horizontal face. Every lookup goes through get(), so
 * it needs each id to exist in the block registry first. Each lookup builds its result fresh on
 * every call.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;
import hu.belnevik.aoa.lane3.Lane3TerrainBlocks;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TintedParticleLeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

final class CreeponiaBlocks {
    private CreeponiaBlocks() {}

    static void register() {
        // Both brick colours share hardness 50, resistance from legacyResistance(2,000) and a tool
        // requirement for drops.
        for (String id : new String[]{"whitewash_bricks", "darkwash_bricks"})
            Lane3TerrainBlocks.register(id, BlockBehaviour.Properties.of().strength(50, DeeplandsBlocks.legacyResistance(2_000)).sound(SoundType.STONE).requiresCorrectToolForDrops(), Block::new);
        // Hardness -1 makes the altar unbreakable in survival, and with no loot table it never
        // drops anything.
        Lane3TerrainBlocks.register("creep_altar", BlockBehaviour.Properties.of().strength(-1, DeeplandsBlocks.legacyResistance(1_000_000_000)).sound(SoundType.STONE).noLootTable(), CreepAltar::new);
        Lane3TerrainBlocks.register("creep_log", BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LOG), RotatedPillarBlock::new);
        // An anonymous subclass sets PERSISTENT in the default state, so placed or generated
        // leaves do not decay. The particle chance is 0.01.
        Lane3TerrainBlocks.register("creep_leaves", BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LEAVES), properties -> new TintedParticleLeavesBlock(.01f, properties) {{ registerDefaultState(defaultBlockState().setValue(PERSISTENT, true)); }});
        Lane3TerrainBlocks.register("creep_sapling", BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SAPLING), CreepSapling::new);
        // With no collision and no occlusion, entities pass through the banner and neighbouring
        // faces still render.
        Lane3TerrainBlocks.register("creepy_banner", BlockBehaviour.Properties.of().strength(1.5f, .2f).sound(SoundType.WOOL).noCollision().noOcclusion(), CreepyBanner::new);
        Lane3TerrainBlocks.register("creep_vines", BlockBehaviour.Properties.ofFullCopy(Blocks.VINE), VineBlock::new);
    }

    /**
     * Throws instead of returning the registry's default block, so a missing id fails at once
     * rather than quietly placing the wrong block.
     */
    static Block get(String id) {
        Identifier key = AoaLegacy.id(id);
        if (!BuiltInRegistries.BLOCK.containsKey(key)) throw new IllegalStateException("Missing original Creeponia block " + key);
        return BuiltInRegistries.BLOCK.getValue(key);
    }

    /**
     * Every listed id must resolve or get() throws. The LinkedHashSet removes duplicates, and
     * Set.copyOf then returns an immutable set whose iteration order is not kept.
     */
    static Set<Block> natural() {
        LinkedHashSet<Block> blocks = new LinkedHashSet<>();
        for (String id : new String[]{"creep_stone", "primed_stone", "unstable_stone", "creep_crystal", "creeponia_grass", "creeponia_dirt", "creep_flowers", "creep_grass", "ornamyte_ore", "gemenyte_ore", "jewelyte_ore", "creep_log", "creep_leaves", "creep_vines"}) blocks.add(get(id));
        return Set.copyOf(blocks);
    }

    /**
     * Keys are exact source-expression strings, so callers must match them character for
     * character. Map.ofEntries rejects duplicate keys and returns an immutable map.
     */
    static Map<String, BlockState> palette() {
        BlockState vine = get("creep_vines").defaultBlockState();
        return Map.ofEntries(
                Map.entry("BlockRegister.CREEPONIA_BRICKS.getDefaultState()", get("creeponia_bricks").defaultBlockState()),
                Map.entry("BlockRegister.CREEP_ALTAR.getDefaultState()", get("creep_altar").defaultBlockState()),
                Map.entry("BlockRegister.CREEP_LOG.getDefaultState()", get("creep_log").defaultBlockState()),
                Map.entry("BlockRegister.CREEP_LEAVES.getDefaultState()", get("creep_leaves").defaultBlockState()),
                Map.entry("BlockRegister.DARKWASH_BRICKS.getDefaultState()", get("darkwash_bricks").defaultBlockState()),
                Map.entry("BlockRegister.WHITEWASH_BRICKS.getDefaultState()", get("whitewash_bricks").defaultBlockState()),
                Map.entry("Blocks.STAINED_GLASS.getDefaultState()", Blocks.STAINED_GLASS.white().defaultBlockState()),
                Map.entry("BlockRegister.CREEP_VINES.getDefaultState().withProperty(BlockVine.NORTH, true)", vine.setValue(VineBlock.NORTH, true)),
                Map.entry("BlockRegister.CREEP_VINES.getDefaultState().withProperty(BlockVine.SOUTH, true)", vine.setValue(VineBlock.SOUTH, true)),
                Map.entry("BlockRegister.CREEP_VINES.getDefaultState().withProperty(BlockVine.EAST, true)", vine.setValue(VineBlock.EAST, true)),
                Map.entry("BlockRegister.CREEP_VINES.getDefaultState().withProperty(BlockVine.WEST, true)", vine.setValue(VineBlock.WEST, true)));
    }

    /**
     * Only the four horizontal directions are accepted; UP or DOWN throw. For example, EAST gives
     * the default vine with EAST set true.
     */
    static BlockState vineFacing(Direction direction) {
        BlockState vine = get("creep_vines").defaultBlockState();
        BooleanProperty face = switch (direction) {
            case NORTH -> VineBlock.NORTH;
            case SOUTH -> VineBlock.SOUTH;
            case EAST -> VineBlock.EAST;
            case WEST -> VineBlock.WEST;
            default -> throw new IllegalArgumentException("Expected horizontal vine face");
        };
        return vine.setValue(face, true);
    }
}
