/*
 * Populates one abyss chunk during world generation by running AbyssPopulation against a Placement
 * that records block changes instead of setting them at once. Veins, tubeicles, trees and
 * unauthored structures collect in one pending terrain map, and later reads see that map through
 * selected. Authored structures are enqueued as separate units, and their bounding boxes then
 * block further terrain edits. After population, commitTerrain writes the map directly, enqueues
 * it as one unit, or drops it, depending on structure authority, conflicts, chunk status and the
 * blocks already there.
 */
package hu.belnevik.aoa.lane2.abyss;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.deeplands.DeeplandsOreGeometry;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class AbyssWorldFeature implements Feature {
    public static final MapCodec<AbyssWorldFeature> CODEC = MapCodec.unit(AbyssWorldFeature::new);

    public MapCodec<AbyssWorldFeature> codec() {
        return CODEC;
    }

    /**
     * Places nothing and returns false unless the level is a WorldGenRegion, the generator is an
     * AbyssChunkGenerator and the realm has bindings. Chunk coordinates are block coordinates
     * shifted right by 4, so x = 37 gives chunk 2 and x = -1 gives chunk -1.
     */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource source, BlockPos pos) {
        if (!(level instanceof WorldGenRegion region)
                || !(generator instanceof AbyssChunkGenerator)) return false;
        AbyssRealm.Bindings bindings = AbyssRealm.binding(level.getLevel());
        if (bindings == null) return false;
        QuarkPending.observeFreshChunk(level, pos);
        Placement placement = new Placement(region, bindings.palette(), pos);
        AbyssPopulation.generate(level.getSeed(), pos.getX() >> 4,
                pos.getZ() >> 4, placement);
        // Must follow generate, because every terrain call only fills the pending map.
        placement.commitTerrain();
        return true;
    }

    private static final class Placement implements AbyssPopulation.Placement {
        private final WorldGenRegion world;
        private final AbyssPalette palette;
        private final BlockPos origin;
        /**
         * Insertion order is kept so writes apply in generation order; a later put for the same
         * position replaces the earlier role.
         */
        private final Map<BlockPos, AbyssPalette.Role> terrain = new LinkedHashMap<>();
        /**
         * Bounds of authored units that were enqueued successfully; openForTerrain refuses any
         * position inside one.
         */
        private final List<BoundingBox> claimed = new ArrayList<>();

        Placement(WorldGenRegion world, AbyssPalette palette, BlockPos origin) {
            this.world = world;
            this.palette = palette;
            this.origin = origin.immutable();
        }

        /**
         * Every read and write goes through this, so a position counts only if it is within build
         * height, inside the region's write zone and accepted by ensureCanWrite.
         */
        private boolean available(BlockPos pos) {
            return !world.isOutsideBuildHeight(pos)
                    && world.isWithinWriteZone(pos)
                    && world.ensureCanWrite(pos);
        }

        /**
         * A pending role shadows the world block, so later features see earlier uncommitted edits.
         */
        private BlockState selected(BlockPos pos) {
            AbyssPalette.Role role = terrain.get(pos);
            return role == null ? world.getBlockState(pos) : palette.state(role);
        }

        private boolean openForTerrain(BlockPos pos) {
            if (!available(pos)) return false;
            for (BoundingBox box : claimed) {
                if (box.isInside(pos)) return false;
            }
            return true;
        }

        @Override
        public int surfaceY(int x, int z) {
            // Column availability is tested at y = 1; if that fails, the world's minimum Y is
            // returned and the heightmap is not read.
            if (!available(new BlockPos(x, 1, z))) return world.getMinY();
            return world.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        }

        @Override
        public boolean abyssGrass(BlockPos pos) {
            return available(pos)
                    && selected(pos).is(palette.state(AbyssPalette.Role.ABYSS_GRASS).getBlock());
        }

        @Override
        public boolean air(BlockPos pos) {
            return available(pos) && selected(pos).isAir();
        }

        @Override
        public boolean replaceable(BlockPos pos) {
            return available(pos) && selected(pos).canBeReplaced();
        }

        @Override
        public void bloodstoneVein(BlockPos center, int size, Random random) {
            Map<BlockPos, AbyssPalette.Role> vein = new LinkedHashMap<>();
            // A one-element array lets the lambda clear the flag.
            boolean[] complete = {true};
            DeeplandsOreGeometry.visit(size, center, random, pos -> {
                // One unavailable or claimed position cancels the whole vein, while positions that
                // are not abyss stone are just skipped.
                if (!openForTerrain(pos)) {
                    complete[0] = false;
                    return;
                }
                if (!selected(pos).is(palette.state(AbyssPalette.Role.ABYSS_STONE).getBlock())) {
                    return;
                }
                vein.put(pos.immutable(), AbyssPalette.Role.BLOODSTONE_ORE);
            });
            if (complete[0]) terrain.putAll(vein);
        }

        @Override
        public void tubeicles(BlockPos pos) {
            if (openForTerrain(pos) && selected(pos).isAir()) {
                terrain.put(pos.immutable(), AbyssPalette.Role.TUBEICLES);
            }
        }

        @Override
        public void structure(String plan, BlockPos pos, Random random) {
            boolean authored = AbyssStructurePlans.authored(plan);
            Editor editor = new Editor(pos, authored);
            AbyssStructurePlans.build(plan, editor, random);
            // Only AbyssalLottoHut gets a yaw, in [0, 360), drawn after the plan is built.
            Float yaw = plan.equals("AbyssalLottoHut")
                    ? Float.valueOf(random.nextFloat() * 360.0F) : null;
            if (!editor.invalid && !editor.writes.isEmpty()) {
                if (!authored) {
                    // Unauthored plans are merged into this chunk's terrain writes.
                    terrain.putAll(editor.writes);
                    return;
                }
                AbyssUnit unit = new AbyssUnit(plan, pos, editor.writes, yaw);
                // A hut whose trader position is unavailable is discarded.
                if (yaw != null && !available(unit.trader())) return;
                if (AbyssRealm.enqueue(world, unit)) claimed.add(unit.bounds());
            }
        }

        @Override
        public void tree(String plan, BlockPos pos, Random random) {
            Editor editor = new Editor(pos, false);
            // Trees use a non-authored editor, so their writes also respect claimed boxes; nothing
            // is kept unless build returns true and no access was invalid.
            if (AbyssTrees.build(plan, editor, random, BlockPos.ZERO) && !editor.invalid) {
                terrain.putAll(editor.writes);
            }
        }

        void commitTerrain() {
            if (terrain.isEmpty()) return;
            AbyssUnit unit = new AbyssUnit("terrain", origin, terrain, null);
            // While structure authority is incomplete, the whole terrain set is queued rather than
            // written.
            if (!StructureAuthority.current(world.getLevel()).complete()) {
                AbyssRealm.enqueue(world, unit);
                return;
            }
            // A conflict drops all pending terrain for this chunk.
            if (StructureAuthority.abyssalFeatureConflict(world, unit.bounds())) return;
            // Checks every position before writing any, so the set is never applied partly. An
            // unavailable position or a non-natural existing block drops everything, and a
            // position in a finished level chunk sends the unit to the queue.
            for (BlockPos pos : terrain.keySet()) {
                if (!available(pos)) return;
                if (world.getChunk(pos).getPersistedStatus().getChunkType() == ChunkType.LEVELCHUNK) {
                    AbyssRealm.enqueue(world, unit);
                    return;
                }
                if (!palette.natural(world.getBlockState(pos))) return;
            }
            for (Map.Entry<BlockPos, AbyssPalette.Role> entry : terrain.entrySet()) {
                // Only the client-update flag is passed.
                world.setBlock(entry.getKey(), palette.state(entry.getValue()), Block.UPDATE_CLIENTS);
            }
        }

        /**
         * Collects one plan's writes relative to base; if any access was out of range or refused,
         * invalid is set and the caller discards all of them.
         */
        private final class Editor implements AbyssStructurePlans.Editor {
            private final BlockPos base;
            private final boolean original;
            private final Map<BlockPos, AbyssPalette.Role> writes = new LinkedHashMap<>();
            private boolean invalid;

            Editor(BlockPos base, boolean original) {
                this.base = base.immutable();
                this.original = original;
            }

            @Override
            public BlockPos absolute(BlockPos local) {
                return base.offset(local);
            }

            @Override
            public BlockState state(BlockPos local) {
                BlockPos pos = absolute(local);
                // An unreadable position reads as bedrock and marks the plan invalid.
                if (!available(pos)) {
                    invalid = true;
                    return Blocks.BEDROCK.defaultBlockState();
                }
                AbyssPalette.Role role = writes.get(pos);
                // The plan's own writes shadow pending terrain, which in turn shadows the world.
                return role == null ? selected(pos) : palette.state(role);
            }

            @Override
            public void write(BlockPos local, AbyssPalette.Role role) {
                BlockPos pos = absolute(local);
                // Authored plans skip the claimed-box check but still need an available position.
                if (!available(pos) || (!original && !openForTerrain(pos))) {
                    invalid = true;
                    return;
                }
                // The existing world block must be natural; pending terrain is not consulted here.
                if (!palette.natural(world.getBlockState(pos))) {
                    invalid = true;
                    return;
                }
                writes.put(pos, role);
            }
        }
    }
}
