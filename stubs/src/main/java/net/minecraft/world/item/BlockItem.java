// Stand-in for Minecraft's BlockItem: the item that places a block
package net.minecraft.world.item;

public class BlockItem extends net.minecraft.world.item.Item {
    private final net.minecraft.world.level.block.Block block;

    public BlockItem(net.minecraft.world.level.block.Block block, Properties properties) { super(properties); this.block = block; BY_BLOCK.put(block, this); }

    /** Places the block where the context points, if that spot can be replaced and the block has a state for it. */
    @Override public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        var place = new net.minecraft.world.item.context.BlockPlaceContext(context);
        if (!place.canPlace()) return net.minecraft.world.InteractionResult.FAIL;
        var state = block.getStateForPlacement(place);
        var level = place.getLevel();
        var pos = place.getClickedPos();
        if (state == null || !level.setBlock(pos, state, net.minecraft.world.level.block.Block.UPDATE_ALL_IMMEDIATE)) return net.minecraft.world.InteractionResult.FAIL;
        var placed = level.getBlockState(pos);
        var entity = level.getBlockEntity(pos);
        if (entity != null) { entity.applyComponentsFromItemStack(place.getItemInHand()); entity.setChanged(); }
        block.setPlacedBy(level, pos, placed, place.getPlayer(), place.getItemInHand());
        if (place.getPlayer() == null || !place.getPlayer().getAbilities().instabuild) place.getItemInHand().shrink(1);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    public net.minecraft.world.level.block.Block getBlock() { return block; }
}
