// Stand-in for Minecraft's DoorBlock: a door
package net.minecraft.world.level.block;

/**
 * Cannot open, unlike Minecraft's door.
 */
public class DoorBlock extends net.minecraft.world.level.block.Block {
    private final net.minecraft.world.level.block.state.properties.BlockSetType type;

    public DoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType type, Properties properties) { super(properties); this.type = type; }
}
