/*
 * Builds a lookup from uppercase palette names to block states, combining fixed vanilla blocks
 * with the registered Crystevia blocks. resolve reads registry objects, so it can only run after
 * the Crystevia creators, plants, ores and functional blocks have been registered.
 */
package hu.belnevik.aoa.crystevia;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Explicit Crystevia palette mappings onto vanilla blocks and the registered Crystevia blocks. */
public final class CrysteviaPalette {
    /**
     * Palette name to vanilla block id; the green crystal block maps to lime stained glass.
     */
    public static final Map<String, String> EXISTING = Map.of(
            "CRYSTEVIA_STONE", "minecraft:stone",
            "CRYSTEVIA_BRICKS", "minecraft:stone_bricks",
            "BLUE_CRYSTAL_BLOCK", "minecraft:blue_stained_glass",
            "GREEN_CRYSTAL_BLOCK", "minecraft:lime_stained_glass",
            "PURPLE_CRYSTAL_BLOCK", "minecraft:purple_stained_glass",
            "RED_CRYSTAL_BLOCK", "minecraft:red_stained_glass",
            "WHITE_CRYSTAL_BLOCK", "minecraft:white_stained_glass",
            "YELLOW_CRYSTAL_BLOCK", "minecraft:yellow_stained_glass"
    );
    /**
     * Returns 29 entries: 8 vanilla blocks, three per color for six colors, and three single
     * blocks.
     */
    public static Map<String, BlockState> resolve() {
        LinkedHashMap<String, BlockState> out = new LinkedHashMap<>();
        // A vanilla id missing from the block registry throws instead of falling back to a default
        // block.
        for (var entry : EXISTING.entrySet()) { var id = Identifier.parse(entry.getValue()); if(!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalStateException("Existing Crystevia dependency missing: " + id); out.put(entry.getKey(), BuiltInRegistries.BLOCK.getValue(id).defaultBlockState()); }
        // Keys come from the uppercased color, so blue gives BLUE_CRYSTAL_CREATOR,
        // BLUE_CRYSTAL_PLANT and BLUE_CRYSTAL_ORE.
        for (String color : CrysteviaFunctionalBlocks.COLORS) { String u=color.toUpperCase(Locale.ROOT); out.put(u+"_CRYSTAL_CREATOR", CrysteviaFunctionalBlocks.CREATORS.get(color).get().defaultBlockState()); out.put(u+"_CRYSTAL_PLANT", CrysteviaPlants.PLANTS.get(color).get().defaultBlockState()); out.put(u+"_CRYSTAL_ORE", CrysteviaOres.ORES.get(color).get().defaultBlockState()); }
        out.put("CRYSTALLANIUM", CrysteviaFunctionalBlocks.CRYSTALLANIUM.get().defaultBlockState());
        out.put("CRYSTAL_EXTENSION_SHRINE", CrysteviaFunctionalBlocks.EXTENSION_SHRINE.get().defaultBlockState());
        out.put("POWER_STATION", CrysteviaFunctionalBlocks.POWER_STATION.get().defaultBlockState());
        // Map.copyOf makes the result unmodifiable and does not keep the insertion order of the
        // linked map.
        return Map.copyOf(out);
    }
    private CrysteviaPalette() {}
}
