// Stand-in for Minecraft's FlintAndSteelItem: sets fire on the clicked face (one durability point).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).isAir() || level.getBlockState(pos.below()).isAir()) return InteractionResult.FAIL;
        level.setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
        // Only raises the damage value; Minecraft's hurtAndBreak also breaks the item once it
        // reaches full damage.
        if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) context.getItemInHand().setDamageValue(context.getItemInHand().getDamageValue() + 1);
        return InteractionResult.SUCCESS;
    }
}
