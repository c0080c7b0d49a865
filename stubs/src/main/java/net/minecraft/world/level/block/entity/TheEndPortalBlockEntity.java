// Stand-in for Minecraft's TheEndPortalBlockEntity: the end portal's block entity, which says which faces are drawn.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class TheEndPortalBlockEntity extends BlockEntity {
    public TheEndPortalBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }

    /** Only the top face is drawn. */
    public boolean shouldRenderFace(Direction face) {
        return face == Direction.UP;
    }
}
