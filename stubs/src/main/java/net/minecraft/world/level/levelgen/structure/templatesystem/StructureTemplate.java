// Stand-in for Minecraft's StructureTemplate: saved blocks (palette + positions) placed into a level,
// mirrored then rotated about the pivot.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}

    /** Reads the saved "palette" and "blocks" lists. */
    public void load(CompoundTag tag) {
        // Only the palette and block lists are read; Minecraft's template also reads the size and
        // entity list and can hold several palettes.
        blocks.clear();
        List<BlockState> palette = new ArrayList<>();
        for (CompoundTag entry : tag.getListOrEmpty("palette").compoundStream().toList()) {
            palette.add(BlockState.CODEC.parse(NbtOps.INSTANCE, entry).result().orElse(Blocks.AIR.defaultBlockState()));
        }
        for (CompoundTag entry : tag.getListOrEmpty("blocks").compoundStream().toList()) {
            ListTag pos = entry.getListOrEmpty("pos");
            int state = entry.getIntOr("state", 0);
            if (state < palette.size()) {
                blocks.add(new StructureBlockInfo(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                        palette.get(state), entry.getCompound("nbt").orElse(null)));
            }
        }
    }

    /** Writes the "palette" and "blocks" lists that load reads. */
    public CompoundTag save(CompoundTag tag) {
        // Writes no size, entity list or data version, all of which Minecraft's save also writes.
        List<BlockState> palette = new ArrayList<>();
        ListTag states = new ListTag(), list = new ListTag();
        for (StructureBlockInfo info : blocks) {
            if (!palette.contains(info.state())) {
                palette.add(info.state());
                states.add(BlockState.CODEC.encodeStart(NbtOps.INSTANCE, info.state()).getOrThrow());
            }
            CompoundTag entry = new CompoundTag();
            ListTag pos = new ListTag();
            for (int coordinate : new int[] {info.pos().getX(), info.pos().getY(), info.pos().getZ()}) pos.add(net.minecraft.nbt.IntTag.valueOf(coordinate));
            entry.put("pos", pos);
            entry.putInt("state", palette.indexOf(info.state()));
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            list.add(entry);
        }
        tag.put("palette", states);
        tag.put("blocks", list);
        return tag;
    }

    private static BlockPos transform(BlockPos local, StructurePlaceSettings settings, BlockPos pivot) {
        int x = local.getX(), z = local.getZ();
        if (settings.getMirror() == Mirror.LEFT_RIGHT) z = -z;
        if (settings.getMirror() == Mirror.FRONT_BACK) x = -x;
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (settings.getRotation()) {
            case NONE -> new BlockPos(x, local.getY(), z);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, local.getY(), pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, local.getY(), pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, local.getY(), px + pz - x);
        };
    }

    /** The template's blocks of the given block, at their world positions. */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                BlockPos at = transform(info.pos(), settings, BlockPos.ZERO).offset(pos.getX(), pos.getY(), pos.getZ());
                found.add(new StructureBlockInfo(at, info.state().mirror(settings.getMirror()).rotate(settings.getRotation()), info.nbt()));
            }
        }
        return found;
    }

    /** Places every block; true when the template had blocks. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        BlockPos localPivot = new BlockPos(pivot.getX() - pos.getX(), pivot.getY() - pos.getY(), pivot.getZ() - pos.getZ());
        for (StructureBlockInfo info : blocks) {
            BlockPos at = transform(info.pos(), settings, localPivot).offset(pos.getX(), pos.getY(), pos.getZ());
            level.setBlock(at, info.state().mirror(settings.getMirror()).rotate(settings.getRotation()), flags);
        }
        return !blocks.isEmpty();
    }
}
