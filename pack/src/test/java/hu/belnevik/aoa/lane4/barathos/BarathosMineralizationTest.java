package hu.belnevik.aoa.lane4.barathos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import testing.Game;

/** The mineralization station turns one sapphire into ten copper coins (an approved trade). */
class BarathosMineralizationTest {
    @Test
    void aSapphireBecomesTenCopperCoins() {
        ServerPlayer player = Game.join("Mineralizer");
        BlockPos pos = new BlockPos(12, 64, -12);
        Game.level().setBlock(pos, BuiltInRegistries.BLOCK.getValue(AoaLegacy.id("mineralization_station")).defaultBlockState(), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemStack sapphires = new ItemStack(AoaLegacy.item("sapphire"), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, sapphires);
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, Game.level(), sapphires, InteractionHand.MAIN_HAND, hit));
        assertEquals(1, sapphires.getCount());
        assertEquals(10, player.getInventory().countItem(AoaLegacy.item("copper_coin")));
        Game.leave(player);
    }
}
