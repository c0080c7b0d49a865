/*
 * What the pending-write queue knows about a chunk before Runium is added to it: whether its
 * queued writes are settled (the receipt), and whether a vein shell stays clear of queued or
 * committed writes and of player edits.
 */
package hu.hexxit.quark;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class QuarkRuniumProvenance {
	/** The queue holds nothing more for this chunk. */
	public static boolean hasReceipt(ServerLevel level, ChunkPos chunk) {
		return QuarkPending.settled(level, chunk);
	}

	/** The shell lies in this chunk's receipt and no queued write, committed write or edit overlaps it. */
	public static boolean untouched(ServerLevel level, ChunkPos chunk, BoundingBox shell) {
		return hasReceipt(level, chunk) && QuarkPending.untouched(level, shell);
	}

	/** As untouched, for a chunk the queue saw freshly generated. */
	public static boolean freshUntouched(ServerLevel level, ChunkPos chunk, BoundingBox shell) {
		return QuarkPending.fresh(level, chunk) && untouched(level, chunk, shell);
	}

	private QuarkRuniumProvenance() {}
}
