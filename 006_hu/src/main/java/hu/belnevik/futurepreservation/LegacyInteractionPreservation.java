/*
 * Converts blocks on server-side right-clicks according to the held item. install registers a
 * listener that calls apply and, when apply changes a block, sets SUCCESS as the result and
 * returns true to cancel the event. apply tries the axe conversions before the shears check,
 * returns on the first match, and looks target blocks up by name.
 */
package hu.belnevik.futurepreservation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class LegacyInteractionPreservation {
	/**
	 * Pairs of block names, source then replacement; scanned in order, and the first source
	 * matching the clicked block wins.
	 */
	private static final String[][] WOOD = {{"crimsonstem", "strippedcrimsonstem"}, {"warpedstem", "strippedwarpedstem"}, {"oakwood", "strippedoakwood"},
			{"birchwood", "strippedbirchwood"}, {"sprucewood", "strippedsprucewood"}, {"junglewood", "strippedjunglewood"}, {"acaciawood", "strippedacaciawood"},
			{"darkoakwood", "strippeddarkoakwood"}, {"crimsonhyphae", "strippedcrimsonhyphae"}, {"warpedhyphae", "strippedwarpedhyphae"}};

	public static void install() {
		// Client-side levels fail the pattern match, so they are never changed here.
		PlayerInteractEvent.RightClickBlock.BUS.addListener(event -> {
			if (event.getLevel() instanceof ServerLevel level && apply(level, event.getPos(), event.getEntity())) {
				event.setCancellationResult(InteractionResult.SUCCESS);
				return true;
			}
			return false;
		});
	}

	public static boolean apply(ServerLevel level, BlockPos position, Player player) {
		ItemStack held = player.getMainHandItem();
		BlockState state = level.getBlockState(position);
		boolean axe = held.is(Items.WOODEN_AXE) || held.is(Items.STONE_AXE) || held.is(Items.IRON_AXE) || held.is(Items.GOLDEN_AXE) || held.is(Items.DIAMOND_AXE) || held.is(FuturePreservation.resolveItem("netheriteaxe"));
		if (axe) {
			for (String[] pair : WOOD) {
				if (state.getBlock() == FuturePreservation.resolveBlock(pair[0])) {
					// Flag 3 updates neighbours and sends the change to clients; the replacement
					// takes its default state, so properties of the old block such as its axis are
					// not carried over.
					level.setBlock(position, FuturePreservation.resolveBlock(pair[1]).defaultBlockState(), Block.UPDATE_ALL);
					return true;
				}
			}
			// Only upright logs are stripped; a null entry turns the log into air
			Block[] logs = {Blocks.OAK_LOG, Blocks.BIRCH_LOG, Blocks.SPRUCE_LOG, Blocks.JUNGLE_LOG, Blocks.ACACIA_LOG, Blocks.DARK_OAK_LOG};
			// Parallel to logs by index: logs[i] becomes the block named result[i].
			String[] result = {"strippedoaklog", "strippedbirchlog", "strippedsprucelog", "strippedjunglelogrecipe", null, "strippeddarkoaklog"};
			for (int i = 0; i < logs.length; i++) {
				// Logs lying on the X or Z axis fall through and are left untouched.
				if (state.is(logs[i]) && state.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y) {
					level.setBlock(position, result[i] == null ? Blocks.AIR.defaultBlockState() : FuturePreservation.resolveBlock(result[i]).defaultBlockState(), Block.UPDATE_ALL);
					return true;
				}
			}
		}
		if (held.is(Items.SHEARS) && state.getBlock() == FuturePreservation.resolveBlock("uncarvedpumpkin")) {
			level.setBlock(position, Blocks.CARVED_PUMPKIN.defaultBlockState(), Block.UPDATE_ALL);
			for (int i = 0; i < 4; i++) {
				// Each seed stack spawns at the block's integer corner coordinates with a 10-tick
				// pickup delay.
				ItemEntity drop = new ItemEntity(level, position.getX(), position.getY(), position.getZ(), new ItemStack(Items.PUMPKIN_SEEDS));
				drop.setPickUpDelay(10);
				level.addFreshEntity(drop);
			}
			return true;
		}
		return false;
	}
}
