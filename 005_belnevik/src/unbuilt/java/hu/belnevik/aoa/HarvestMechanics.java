/*
 * Handles what follows a player harvesting a plant block on the server. The broken block's state
 * is sorted into a LegacyRules.Plant category, and that category drives two independent rewards:
 * Selyan skill points with a rare gardener item drop, and a random anima stone spawn at the block.
 * realHarvester separately tells a connected server player apart from other Player instances. The
 * only state the two methods share is one Random.
 */
package hu.belnevik.aoa;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class HarvestMechanics {
    /**
     * One unseeded Random serves both reward rolls.
     */
    private static final Random HARVEST_RANDOM = new Random();

    public static boolean realHarvester(Player player) {
        // True only when the server's player list maps this UUID back to this very instance, so a
        // different object with the same UUID fails the identity check.
        return player instanceof ServerPlayer serverPlayer
            && serverPlayer.level().getServer().getPlayerList().getPlayer(player.getUUID()) == player;
    }

    public static void afterHarvest(BlockState state, ServerLevel level, BlockPos position, Player player) {
        // The crop test comes first, so a crop is never classed as leaves or a flower, and only
        // crops are split by maturity.
        LegacyRules.Plant plant = state.getBlock() instanceof CropBlock crop
            ? crop.isMaxAge(state) ? LegacyRules.Plant.MATURE_CROP : LegacyRules.Plant.IMMATURE_CROP
            : state.getBlock() instanceof LeavesBlock ? LegacyRules.Plant.LEAVES
            : state.getBlock() instanceof FlowerBlock || state.getBlock() instanceof VineBlock ? LegacyRules.Plant.FLOWER_OR_VINE
            : LegacyRules.Plant.OTHER;
        if (LegacyRules.gardenerEligible(plant, level.isBrightOutside(), true)) {
            PlayerSkills.addSelyan(player, 2);
            // A 1 in 2000 roll, made only when the gardener check passed; the item drops at the
            // player's position, not at the block.
            if (HARVEST_RANDOM.nextInt(2_000) == 0) {
                level.addFreshEntity(new ItemEntity(
                        level, player.getX(), player.getY(), player.getZ(), new ItemStack(AoaLegacy.item("gardener"))));
            }
        }
        int divisor = LegacyRules.animaRollBound(plant);
        // A bound of zero or below skips the spawn, which also keeps nextInt away from a zero
        // bound; for example, a bound of 50 gives a 1 in 50 chance.
        if (divisor > 0 && HARVEST_RANDOM.nextInt(divisor) == 0) {
            AnimaStone stone = new AnimaStone((EntityType<AnimaStone>) AoaLegacy.ANIMA_STONE.get(), level);
            stone.setPos(position.getX(), position.getY(), position.getZ());
            level.addFreshEntity(stone);
            level.playSound(null, position, AoaSounds.HEART_SPAWN.get(), SoundSource.MASTER, 1, 1);
        }
    }

}
