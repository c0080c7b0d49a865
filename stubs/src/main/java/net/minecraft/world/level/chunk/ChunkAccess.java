// Stand-in for Minecraft's ChunkAccess: one 16x16 column's structure starts and references and its
// generation status; its blocks are read through the level or the subclass.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements net.minecraft.world.level.LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();
    private final Set<BlockPos> postProcessing = new HashSet<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }

    public ChunkPos getPos() { return chunkPos; }

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract void setBlockEntity(BlockEntity entity);

    public abstract ChunkStatus getPersistedStatus();

    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); unsaved = true; }

    public Map<Structure, StructureStart> getAllStarts() { return java.util.Collections.unmodifiableMap(starts); }

    public void setAllStarts(Map<Structure, StructureStart> all) { starts.clear(); starts.putAll(all); unsaved = true; }

    public LongSet getReferencesForStructure(Structure structure) { return references.getOrDefault(structure, new LongOpenHashSet()); }

    public void addReferenceForStructure(Structure structure, long reference) { references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference); unsaved = true; }

    public Map<Structure, LongSet> getAllReferences() { return java.util.Collections.unmodifiableMap(references); }

    public void setAllReferences(Map<Structure, LongSet> all) { references.clear(); all.forEach((s, r) -> references.put(s, new LongOpenHashSet(r))); unsaved = true; }

    public void markPosForPostProcessing(BlockPos pos) { postProcessing.add(pos.immutable()); }

    public void markUnsaved() { unsaved = true; }

    public boolean isUnsaved() { return unsaved; }

    public int getMinY() { return -64; }

    public int getHeight() { return 384; }

    public int getMaxY() { return getMinY() + getHeight() - 1; }

    /** The y of the highest block the heightmap type counts in the column (local x, z), or one below the bottom
     *  (as in Minecraft: the heightmap's first free y minus one; Level.getHeight gives the first free y). */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(chunkPos.getMinBlockX() + (x & 15), y, chunkPos.getMinBlockZ() + (z & 15))))) return y;
        }
        return getMinY() - 1;
    }

    /** Writes a block during generation; chunks that hold blocks override this. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        throw new UnsupportedOperationException("This chunk holds no blocks of its own");
    }
}
