/*
 * Converts a selected Deeplands batch of block writes and planned actors to an NBT compound and
 * back. encode collects each distinct block state once into a palette and stores every write as
 * four ints (offset from the origin plus palette index); decode checks format and revision,
 * validates the palette and every cell, and rebuilds the same batch. The two methods must change
 * together, since decode accepts only what encode writes under the same REVISION.
 */
package hu.belnevik.aoa.deeplands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class DeeplandsSelectedCodec {
	public static final String REVISION = "original-aoa3.3.6-deeplands-worldcontent-1";
	private DeeplandsSelectedCodec() {}
	public static CompoundTag encode(DeeplandsWorldFeature.SelectedBatch batch) {
		// The 1024-write cap matches decode's limit of 4096 ints in "cells", which is 1024 × 4.
		if (batch.writes().size() > 1024) {
			throw new IllegalArgumentException("Original single Deeplands execution unit exceeds its audited 1024-cell payload bound");
		}
		CompoundTag root = new CompoundTag();
		root.putInt("format", 1);
		root.putString("revision", REVISION);
		root.putString("kind", batch.kind());
		root.putString("purpose", batch.purpose().name());
		BlockPos origin = batch.origin();
		root.putIntArray("origin", new int[] { origin.getX(), origin.getY(), origin.getZ() });
		ArrayList<BlockState> palette = new ArrayList<>();
		// Each cell is stored as (dx, dy, dz, palette index) relative to the origin.
		int[] cells = new int[batch.writes().size() * 4];
		int at = 0;
		for (Map.Entry<BlockPos, BlockState> e : batch.writes().entrySet()) {
			// The palette is a linear scan in write order, so writes A, B, A give palette [A, B]
			// and indices 0, 1, 0.
			int idx = palette.indexOf(e.getValue());
			if (idx < 0) {
				idx = palette.size();
				palette.add(e.getValue());
			}
			// Offsets are stored relative to the origin, e.g. origin (100, 40, -20) and cell (103,
			// 38, -20) store (3, -2, 0).
			BlockPos local = e.getKey().subtract(origin);
			cells[at++] = local.getX();
			cells[at++] = local.getY();
			cells[at++] = local.getZ();
			cells[at++] = idx;
		}
		ListTag states = new ListTag();
		for (BlockState state : palette) {
			states.add(NbtUtils.writeBlockState(state));
		}
		root.put("palette", states);
		root.putIntArray("cells", cells);
		ListTag plannedActors = new ListTag();
		for (DeeplandsPlans.Actor actor : batch.actors()) {
			CompoundTag value = new CompoundTag();
			value.putString("id", actor.entity());
			// Actor positions are already local and are written unchanged, not shifted by the
			// origin.
			value.putIntArray("relative", new int[] { actor.local().getX(), actor.local().getY(), actor.local().getZ() });
			value.putFloat("yaw", actor.yaw());
			plannedActors.add(value);
		}
		root.put("actors", plannedActors);
		return root;
	}
	public static DeeplandsWorldFeature.SelectedBatch decode(HolderGetter<Block> blocks, CompoundTag root) {
		// A missing format reads as 0 and a missing revision as an empty string, so both are
		// rejected here.
		if (root.getIntOr("format", 0) != 1 || !root.getStringOr("revision", "").equals(REVISION)) {
			throw new IllegalArgumentException("Unsupported Deeplands selection payload/revision");
		}
		int[] originRaw = root.getIntArray("origin").orElseThrow();
		int[] cellsRaw = root.getIntArray("cells").orElseThrow();
		if (originRaw.length != 3 || cellsRaw.length % 4 != 0 || cellsRaw.length > 4096) {
			throw new IllegalArgumentException("Invalid Deeplands selection geometry");
		}
		BlockPos origin = new BlockPos(originRaw[0], originRaw[1], originRaw[2]);
		ArrayList<BlockState> palette = new ArrayList<>();
		for (Tag tag : root.getListOrEmpty("palette")) {
			if (!(tag instanceof CompoundTag stateTag)) {
				throw new IllegalArgumentException("Invalid Deeplands state palette");
			}
			BlockState state = NbtUtils.readBlockState(blocks, stateTag);
			// Air states are refused, and so is any stored tag that differs from the rewritten
			// form of the state it reads as, so each palette entry has one exact stored form.
			if (state.isAir() || !NbtUtils.writeBlockState(state).equals(stateTag)) {
				throw new IllegalArgumentException("Missing/air/noncanonical Deeplands binding in persisted selection");
			}
			palette.add(state);
		}
		LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>();
		for (int i = 0; i < cellsRaw.length; i += 4) {
			int index = cellsRaw[i + 3];
			// Offsets must stay within ±64 on x and z and ±128 on y, and each index must point
			// into the palette read above.
			if (index < 0 || index >= palette.size() || Math.abs(cellsRaw[i]) > 64 || Math.abs(cellsRaw[i + 1]) > 128 || Math.abs(cellsRaw[i + 2]) > 64) {
				throw new IllegalArgumentException("Invalid Deeplands palette index/geometry");
			}
			// put returns the earlier state when two cells land on the same position; the linked
			// map keeps the stored cell order.
			if (writes.put(origin.offset(cellsRaw[i], cellsRaw[i + 1], cellsRaw[i + 2]), palette.get(index)) != null) {
				throw new IllegalArgumentException("Duplicate persisted Deeplands write cell");
			}
		}
		ArrayList<DeeplandsPlans.Actor> actors = new ArrayList<>();
		for (Tag tag : root.getListOrEmpty("actors")) {
			if (!(tag instanceof CompoundTag value)) {
				throw new IllegalArgumentException("Invalid Deeplands actor");
			}
			int[] local = value.getIntArray("relative").orElseThrow();
			if (local.length != 3) {
				throw new IllegalArgumentException("Invalid actor origin");
			}
			// A missing id becomes an empty string and a missing yaw becomes 0.
			actors.add(new DeeplandsPlans.Actor(value.getStringOr("id", ""), new BlockPos(local[0], local[1], local[2]), value.getFloatOr("yaw", 0.0F)));
		}
		// Purpose.valueOf throws IllegalArgumentException for a missing or unknown name.
		return new DeeplandsWorldFeature.SelectedBatch(origin, root.getStringOr("kind", ""), DeeplandsWorldFeature.Purpose.valueOf(root.getStringOr("purpose", "")), writes, actors);
	}
}
