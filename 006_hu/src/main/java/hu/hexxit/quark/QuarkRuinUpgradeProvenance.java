/*
 * Ruined frames the pending-write queue has committed, and which of their cells are still as the
 * queue wrote them, for the ancient-rock upgrade of old ruins.
 */
package hu.hexxit.quark;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class QuarkRuinUpgradeProvenance {
	private static final String RUINED_FRAME = "aoa3:ruined_frame";

	public static List<QuarkPending.Request> committedRuins(ServerLevel level) {
		return QuarkPending.committed(level, RUINED_FRAME);
	}

	/** The cell belongs to a committed ruin of this level and no player has edited it since. */
	public static boolean untouchedRecordedCell(ServerLevel level, QuarkPending.Request ruin, BlockPos pos) {
		return RUINED_FRAME.equals(ruin.kind()) && ruin.bounds().isInside(pos)
				&& QuarkPending.isCommitted(level, ruin) && !QuarkPending.edited(level, pos);
	}

	private QuarkRuinUpgradeProvenance() {}
}
