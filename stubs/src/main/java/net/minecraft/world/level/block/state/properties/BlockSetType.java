// Stand-in for Minecraft's BlockSetType: the name of a wood or stone set (doors, buttons, plates).
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType OAK = new BlockSetType("oak");
    public static final BlockSetType STONE = new BlockSetType("stone");
}
