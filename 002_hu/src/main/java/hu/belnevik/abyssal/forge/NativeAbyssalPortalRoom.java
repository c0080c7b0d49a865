/*
 * Builds and places a fixed portal room at a stronghold site. plan maps each material name to a
 * block state, takes the cells from NativeAbyssalPortalLayout.orderedWrites, and turns each cell's
 * template coordinates into a world position through Site.at. place rebuilds that plan and checks
 * the site, the spawner entity type and every target position. Only then does it write all blocks,
 * attach the spawner block entity and refresh fence shapes. A rejected site therefore returns
 * false without having changed the world.
 */
package hu.belnevik.abyssal.forge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeAbyssalPortalRoom {
    /**
     * Throws rather than falling back, so a block id missing from the registry stops generation at
     * once.
     */
    private static Block block(String id) {
        Identifier key = Identifier.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(key))
            throw new IllegalStateException("Missing original AW PortalRoom block " + id);
        return BuiltInRegistries.BLOCK.getValue(key);
    }

    public static Map<BlockPos, BlockState> plan(NativeAbyssalStronghold.Site site) {
        // The keys must equal the cell material names; an unknown name makes requireNonNull below
        // throw with that name as its message.
        Map<String, BlockState> s = new HashMap<>();
        s.put("air", Blocks.AIR.defaultBlockState());
        s.put("brick", block("abyssalcraft:abybrick").defaultBlockState());
        s.put("cracked", block("abyssalcraft:abybrick_cracked").defaultBlockState());
        s.put("fence", block("abyssalcraft:abyfence").defaultBlockState());
        s.put("coralium", NativeWasteland.CORALIUM_BLOCK.get().defaultBlockState());
        // Stairs carry the site's facing so they turn with the room.
        s.put("stairs", block("abyssalcraft:abystairs").defaultBlockState()
            .setValue(StairBlock.FACING, site.facing()));
        s.put("psdl", block("abyssalcraft:psdl").defaultBlockState());
        s.put("spawner", Blocks.SPAWNER.defaultBlockState());

        // Keeps orderedWrites order; a repeated position keeps its first slot but takes the later
        // state, and the map shrinks.
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        for (var cell : NativeAbyssalPortalLayout
            .orderedWrites(new Random(site.layoutSeed()), true))
            out.put(site.at(cell.x(), cell.y(), cell.z()),
                Objects.requireNonNull(s.get(cell.material()), cell.material()));
        return out;
    }

    public static boolean place(WorldGenLevel level, NativeAbyssalStronghold.Site site) {
        Map<BlockPos, BlockState> plan = plan(site);
        // Dropped or repeated positions change the size, so anything but exactly 1408 entries is
        // treated as an error.
        if (plan.size() != 1408) throw new IllegalStateException("Incomplete author PortalRoom");
        // The room's box must start at Y 6 or higher, stay below the level's max Y and avoid
        // protected volumes.
        if (site.box().minY() < 6
            || site.box().maxY() >= level.getMaxY()
            || NativeWastelandProtection.protectedVolume(level, site.box())) return false;
        // Any position that is unwritable, outside the world border, holding a block entity or not
        // natural rejects the site before anything is written.
        for (BlockPos pos : plan.keySet())
            if (!level.ensureCanWrite(pos)
                || !level.getLevel().getWorldBorder().isWithinBounds(pos)
                || level.getBlockEntity(pos) != null
                || !natural(level.getBlockState(pos))) return false;
        Identifier zombie = Identifier.parse("abyssalcraft:abyssalzombie");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(zombie))
            throw new IllegalStateException("Author PortalRoom requires actual Abyssal Zombie");
        // Built before any block is written; its entity choice uses a random seeded from
        // layoutSeed.
        SpawnerBlockEntity spawner = new SpawnerBlockEntity(site.spawner(),
            Blocks.SPAWNER.defaultBlockState());
        spawner.setEntityId(BuiltInRegistries.ENTITY_TYPE.getValue(zombie),
            RandomSource.create(site.layoutSeed()));
        // UPDATE_CLIENTS sends changes to clients without neighbour updates, so fence shapes stay
        // unset until the pass below.
        for (var entry : plan.entrySet()) level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
        // Attached straight to the chunk after the blocks are written.
        level.getChunk(site.spawner()).setBlockEntity(spawner);
        // Fences connect to their neighbours only once every block is in place.
        for (var entry : plan.entrySet()) if (entry.getValue().getBlock() instanceof FenceBlock)
            level.setBlock(entry.getKey(), Block.updateFromNeighbourShapes(
                level.getBlockState(entry.getKey()), level, entry.getKey()), Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Accepts air, lava and a fixed set of abyssalcraft ground blocks; the pattern matches names
     * such as abydiaore but not abydiamondore.
     */
    private static boolean natural(BlockState state) {
        if (state.isAir() || state.is(Blocks.LAVA)) return true;
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id.getNamespace().equals("abyssalcraft")
            && (id.getPath().equals("abystone") || id.getPath().equals("abyssalsand")
            || id.getPath().equals("fusedabyssalsand") || id.getPath().equals("cwater")
            || id.getPath().matches("aby(?:cor|iro|gol|dia|nit|tin|cop|pcor|lcor)ore"));
    }

    private NativeAbyssalPortalRoom() {}
}
