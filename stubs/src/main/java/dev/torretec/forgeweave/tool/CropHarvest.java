// Stand-in for the forgeweave tool mod's CropHarvest: harvesting a crop with a tool (the mod is absent, so nothing is harvested).
package dev.torretec.forgeweave.tool;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class CropHarvest {
    public static boolean harvest(ItemStack stack, Level level, Player player, BlockPos pos) {
        return false;
    }

    private CropHarvest() {}
}
