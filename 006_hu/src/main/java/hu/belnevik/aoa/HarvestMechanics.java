/*
 * Runs after a block is harvested and sorts the block into a plant class. If the gardener rules
 * allow it, the harvester gains Selyan experience and has a small chance to receive the gardener
 * item. The plant class also decides the odds of spawning an Anima stone entity at the block.
 * realHarvester lets callers exclude fake players.
 */
package hu.belnevik.aoa;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class HarvestMechanics {
    /**
     * One shared generator drives every harvest roll, not the player's own random source.
     */
    private static final Random HARVEST_RANDOM = new Random();

    public static boolean realHarvester(Player player) {
        // Fake players are not the entry the server's player list holds for their UUID.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.level().getServer().getPlayerList().getPlayer(player.getUUID())
                == player;
    }

    public static void afterHarvest(BlockState harvested, ServerLevel level, BlockPos position, Player harvester) {
        Block block = harvested.getBlock();
        // Crops are split by maturity, so an unripe crop falls into a different class from a ripe
        // one.
        LegacyRules.Plant material = block instanceof CropBlock crop
                ? (crop.isMaxAge(harvested) ? LegacyRules.Plant.MATURE_CROP : LegacyRules.Plant.IMMATURE_CROP)
                : block instanceof LeavesBlock ? LegacyRules.Plant.LEAVES
                : block instanceof FlowerBlock || block instanceof VineBlock ? LegacyRules.Plant.FLOWER_OR_VINE
                : LegacyRules.Plant.OTHER;
        // Eligibility depends on the plant class and on whether it is currently bright outside.
        if (LegacyRules.gardenerEligible(material, level.isBrightOutside(), true)) {
            PlayerSkills.addSelyan(harvester, 2);
            // One chance in 2000 for each eligible harvest.
            if (HARVEST_RANDOM.nextInt(2000) == 0) {
                level.addFreshEntity(new ItemEntity(level,
                        harvester.getX(), harvester.getY(), harvester.getZ(),
                        new ItemStack(AoaLegacy.item("gardener"))));
            }
        }
        int rollBound = LegacyRules.animaRollBound(material);
        // A bound of zero or less turns the stone off for that class; a bound of 50 gives a 1 in
        // 50 chance.
        if (rollBound > 0 && HARVEST_RANDOM.nextInt(rollBound) == 0) {
            AnimaStone stone = new AnimaStone(AoaLegacy.ANIMA_STONE.get(), level);
            stone.setPos(position.getX(), position.getY(), position.getZ());
            level.addFreshEntity(stone);
            level.playSound(null, position, AoaSounds.HEART_SPAWN.get(), SoundSource.MASTER,
                    1.0f, 1.0f);
        }
    }
}
