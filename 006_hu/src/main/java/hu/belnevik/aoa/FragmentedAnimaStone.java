/*
 * Gives an item that fully grows the plant it is used on and rewards the user with Anima
 * experience. A Forge bone-meal event runs first, and a listener can stop the use. Crops, cocoa
 * and saplings jump straight to their final stage; any other bone-mealable block is fed repeated
 * bone-meal steps. Only the server changes blocks, grants experience and consumes the item, while
 * the client simply reports success.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.mixin.SaplingAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

public final class FragmentedAnimaStone extends Item {
    FragmentedAnimaStone(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Uses with no player are passed on, because the experience reward needs someone to
        // receive it.
        if (player == null) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        // Permission is checked at the block next to the clicked face, not at the clicked block
        // itself.
        if (!player.mayUseItemAt(pos.relative(context.getClickedFace()), context.getClickedFace(),
                stack)) {
            return InteractionResult.FAIL;
        }
        BlockState state = level.getBlockState(pos);
        int result = ForgeEventFactory.onApplyBonemeal(player, level, pos, state, stack);
        // A listener that handled the event ends the use here: a positive result passes and a
        // negative one fails, and no item is used up in either case.
        if (result != 0) {
            return result > 0 ? InteractionResult.PASS : InteractionResult.FAIL;
        }

        if (state.getBlock() instanceof BonemealableBlock growable) {
            // On the client this whole block is skipped and the method still returns SUCCESS.
            if (level instanceof ServerLevel server
                    && growable.isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) {
                if (state.getBlock() instanceof CropBlock crop) {
                    server.setBlock(pos, crop.getStateForAge(crop.getMaxAge()), Block.UPDATE_CLIENTS);
                } else if (state.getBlock() instanceof CocoaBlock) {
                    server.setBlock(pos, state.setValue(CocoaBlock.AGE, 2), Block.UPDATE_CLIENTS);
                } else if (state.getBlock() instanceof SaplingBlock sapling) {
                    ((SaplingAccess) sapling).aoa$treeGrower().growTree(server,
                            server.getChunkSource().getGenerator(), pos, state, server.getRandom());
                } else {
                    // Grass and double plants get a single step, and other blocks get up to ten.
                    int normalSteps = state.getBlock() instanceof GrassBlock
                            || state.getBlock() instanceof DoublePlantBlock ? 1 : 10;
                    // The loop stops as soon as the block's state differs from the one first
                    // clicked. A block that changes after one step therefore gets only one, even
                    // when ten were allowed.
                    for (int steps = normalSteps; level.getBlockState(pos).equals(state) && steps-- > 0;) {
                        growable.performBonemeal(server, server.getRandom(), pos, state,
                                BonemealSource.INTERACTION);
                    }
                }
                int anima = PlayerSkills.effectiveAnima(player);
                // The reward is scaled by the player's effective Anima level: xpForNextLevel
                // divided by animaDenominator.
                PlayerSkills.add(player, NativeSkillState.Skill.ANIMA, LegacyRules.xpForNextLevel(anima) / LegacyRules.animaDenominator(anima));
                server.levelEvent(2005, pos, 0);
                // Creative players keep the item.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

}
