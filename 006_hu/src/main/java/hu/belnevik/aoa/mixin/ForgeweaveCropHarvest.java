/*
 * Wraps a crop-harvest method of an optional external tool class so harvest mechanics run only
 * after the original harvest. @Pseudo lets the mixin load when that class is absent; require = 1
 * makes the wrap mandatory when it is present.
 */
package hu.belnevik.aoa.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.aoa.HarvestMechanics;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Wraps Forgeweave's crop harvest entry so harvest rewards are applied only
 * after the harvest has run and the block has actually changed.
 */
@Pseudo
@Mixin(targets = "dev.torretec.forgeweave.tool.CropHarvest", remap = false)
public abstract class ForgeweaveCropHarvest {
    @WrapMethod(
            method = "harvest(Lnet/minecraft/world/item/ItemStack;"
                    + "Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/world/entity/player/Player;"
                    + "Lnet/minecraft/core/BlockPos;)Z",
            remap = false,
            require = 1)
    private static boolean aoa$plantRewardsAfterReplant(
            ItemStack stack,
            Level level,
            Player player,
            BlockPos position,
            Operation<Boolean> original
    ) {
        // The state is read before the call because the original may break or replant the block,
        // and afterHarvest must get the crop that was actually harvested.
        BlockState before = level.getBlockState(position);
        boolean harvested = original.call(stack, level, player, position);
        // Rewards need all of these: a successful harvest, a server level, a real player who is
        // neither a spectator nor in creative, and a block that changed. For example, if the
        // original returns true but the block at the position is unchanged, nothing is applied.
        if (harvested
                && level instanceof ServerLevel server
                && !player.isSpectator()
                && !player.getAbilities().instabuild
                && HarvestMechanics.realHarvester(player)
                && !before.equals(server.getBlockState(position))) {
            HarvestMechanics.afterHarvest(before, server, position, player);
        }
        return harvested;
    }
}
