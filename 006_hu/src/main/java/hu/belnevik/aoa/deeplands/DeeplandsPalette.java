/*
 * Maps palette symbols to the block states used when placing Deeplands content. Six symbols
 * resolve to vanilla registry ids, and every one of those ids must be present in the block
 * registry. The rest come from this mod's own registry objects, and resolve calls get() on each of
 * them.
 */
package hu.belnevik.aoa.deeplands;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Exact registry resolution of palette symbols; a missing existing block fails instead of being replaced. */
public final class DeeplandsPalette {
    /** Palette symbols backed by existing vanilla blocks. */
    public static final Map<String, String> EXISTING = Map.of(
        "SKELETAL_BLOCK", "minecraft:bone_block",
        "DECAYED_GLASS", "minecraft:gray_stained_glass",
        "BLACK_MUSHROOM", "minecraft:brown_mushroom_block",
        "BLACK_MUSHROOM_STEM", "minecraft:mushroom_stem",
        "AROCKNID_SPAWNER", "minecraft:spawner",
        "minecraft:flowing_water", "minecraft:water");

    /**
     * Builds a new unmodifiable map on each call. The vanilla entries come first, in Map.of's
     * unspecified iteration order, followed by the mod entries in the fixed order below.
     */
    public static Map<String, BlockState> resolve() {
        var states = new LinkedHashMap<String, BlockState>();
        // One absent vanilla id aborts the whole resolution with an exception. As an example of a
        // mapping, the symbol "minecraft:flowing_water" resolves to the default water state.
        for (var entry : EXISTING.entrySet()) states.put(entry.getKey(), existing(entry.getValue()).defaultBlockState());
        states.put("DEEPLANDS_STONE", DeeplandsBlocks.DEEPLANDS_STONE.get().defaultBlockState());
        states.put("DEEP_CRYSTAL", DeeplandsBlocks.DEEP_CRYSTAL.get().defaultBlockState());
        states.put("CHARGED_RUNIUM_ORE", DeeplandsLootBlocks.CHARGED_RUNIUM_ORE.get().defaultBlockState());
        states.put("DEEP_CASE", DeeplandsLootBlocks.DEEP_CASE.get().defaultBlockState());
        states.put("DEEPLANDS_TRAP_EXPLOSION", DeeplandsLootBlocks.TRAP_EXPLOSION.get().defaultBlockState());
        states.put("DEEPLANDS_TRAP_LAVA", DeeplandsLootBlocks.TRAP_LAVA.get().defaultBlockState());
        states.put("DEEPLANDS_TRAP_NIPPER", DeeplandsLootBlocks.TRAP_NIPPER.get().defaultBlockState());
        states.put("DEEP_GRASS", DeeplandsPlants.DEEP_GRASS.get().defaultBlockState());
        states.put("DEEP_BLOOMS", DeeplandsPlants.DEEP_BLOOMS.get().defaultBlockState());
        states.put("CHARGING_TABLE", DeeplandsKrorRitual.CHARGING_TABLE.get().defaultBlockState());
        states.put("KROR_ALTAR", DeeplandsKrorRitual.KROR_ALTAR.get().defaultBlockState());
        return Collections.unmodifiableMap(states);
    }

    private static Block existing(String id) {
        var key = Identifier.parse(id);
        // containsKey is checked first because getValue on the block registry falls back to its
        // default block for an unknown key, which would quietly substitute that block.
        if (!BuiltInRegistries.BLOCK.containsKey(key)) {
            throw new IllegalStateException("Required existing block missing: " + id);
        }
        return BuiltInRegistries.BLOCK.getValue(key);
    }

    private DeeplandsPalette() {}
}
