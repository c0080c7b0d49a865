// Stand-in for Minecraft's ButtonBlock: a button
package net.minecraft.world.level.block;

/**
 * Never presses or powers, unlike Minecraft's button.
 */
public class ButtonBlock extends net.minecraft.world.level.block.Block {
    private final net.minecraft.world.level.block.state.properties.BlockSetType type;
    private final int ticksToStayPressed;

    public ButtonBlock(net.minecraft.world.level.block.state.properties.BlockSetType type, int ticksToStayPressed, Properties properties) { super(properties); this.type = type; this.ticksToStayPressed = ticksToStayPressed; }
}
