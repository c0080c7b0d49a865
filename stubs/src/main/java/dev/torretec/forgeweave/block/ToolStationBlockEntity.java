// Stand-in for the forgeweave tool mod's tool station block entity: a tool slot and reagent slots.
package dev.torretec.forgeweave.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ToolStationBlockEntity extends BlockEntity {
    private final SimpleContainer container = new SimpleContainer(6);

    public ToolStationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SimpleContainer container() {
        return container;
    }
}
