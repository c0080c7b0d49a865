/*
 * Builds the role-to-state map that AncientCavernLayout.bind compares for exact equality. Nine
 * fixed role names map to block ids from the registry. Every block held by AncientCavernBlocks and
 * AncientCavernShrines is added under its upper-cased key, and vanilla lava and iron bars are
 * added under a "Blocks:" prefix. The registered objects are read with get(), so resolve can only
 * be called once those blocks are registered.
 */
package hu.belnevik.aoa.ancientcavern;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

/** The only accepted material substitutions for the original Ancient Cavern assembly. */
public final class AncientCavernPalette {
    /**
     * Keys are role names without the "BlockRegister:" prefix, and values are block registry ids.
     * Map.ofEntries has no fixed iteration order, but that does not matter because resolve copies
     * into an unordered map.
     */
    public static final Map<String, String> EXISTING = Map.ofEntries(
            Map.entry("ANCIENT_GLASS", "aoa3:archaic_glass"),
            Map.entry("ANCIENT_LIGHT", "aoa3:archaic_light"),
            Map.entry("ANCIENT_TILE_CORE", "aoa3:archaic_squares"),
            Map.entry("ANCIENT_TILE_SHRINE", "aoa3:archaic_rectangles"),
            Map.entry("BLACK_ANCIENT_TILE", "aoa3:archaic_stream_horizontal"),
            Map.entry("WHITE_ANCIENT_TILE", "aoa3:archaic_tiles"),
            Map.entry("CYCADE_LOG", "minecraft:jungle_log"),
            Map.entry("CYCADE_LEAVES", "minecraft:jungle_leaves"),            // placed as persistent leaves
            Map.entry("NATURAL_LIMONITE_IVORY", "minecraft:chiseled_sandstone"));

    public static java.util.Map<String, BlockState> resolve() {
        LinkedHashMap<String, BlockState> roles = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : EXISTING.entrySet()) {
            Identifier id = Identifier.parse(entry.getValue());
            // A missing block id aborts the call instead of falling back to a default block.
            if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                throw new IllegalStateException("Missing reviewed Ancient Cavern material " + id);
            }
            BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
            if (entry.getKey().equals("CYCADE_LEAVES")) {
                // Persistent leaves are not removed by the game's leaf decay, whatever their
                // distance from a log.
                state = state.setValue(LeavesBlock.PERSISTENT, true);
            }
            roles.put("BlockRegister:" + entry.getKey(), state);
        }
        // Later puts replace earlier ones under the same key. A block here whose upper-cased name
        // matches a fixed role overrides it, and shrine blocks in turn override both.
        for (Map.Entry<String, RegistryObject<Block>> entry
                : AncientCavernBlocks.BLOCKS.entrySet()) {
            roles.put("BlockRegister:" + entry.getKey().toUpperCase(Locale.ROOT), entry.getValue().get().defaultBlockState());
        }
        for (Map.Entry<String, RegistryObject<Block>> entry
                : AncientCavernShrines.BLOCKS.entrySet()) {
            roles.put("BlockRegister:" + entry.getKey().toUpperCase(Locale.ROOT), entry.getValue().get().defaultBlockState());
        }
        for (String role : List.of("LAVA", "IRON_BARS")) {
            // For example, "LAVA" becomes the role "Blocks:LAVA" with the state of minecraft:lava.
            roles.put("Blocks:" + role, BuiltInRegistries.BLOCK
                    .getValue(Identifier.parse("minecraft:" + role.toLowerCase(Locale.ROOT))).defaultBlockState());
        }
        // The result is immutable and compared by map equality, so its contents must match the
        // binding exactly.
        return Map.copyOf(roles);
    }

    private AncientCavernPalette() {}
}
