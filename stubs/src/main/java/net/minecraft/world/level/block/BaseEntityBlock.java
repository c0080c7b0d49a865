// Stand-in for Minecraft's BaseEntityBlock: a block with a block entity; createTickerHelper gives a
// ticker only when the asked type is the block's own.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) { super(properties); }

    @SuppressWarnings("unchecked")
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(BlockEntityType<A> asked, BlockEntityType<E> own, BlockEntityTicker<? super E> ticker) {
        return own == asked ? (BlockEntityTicker<A>) ticker : null;
    }
}
