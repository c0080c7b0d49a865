// Stand-in for Minecraft's DropExperienceBlock: an ore that drops experience
package net.minecraft.world.level.block;

public class DropExperienceBlock extends net.minecraft.world.level.block.Block {
    private final net.minecraft.util.valueproviders.IntProvider experience;

    public DropExperienceBlock(net.minecraft.util.valueproviders.IntProvider experience, Properties properties) { super(properties); this.experience = experience; }
}
