// Stand-in for Minecraft's MaterialRule: a surface rule choosing a block
package net.minecraft.world.level.levelgen.material.rule;

public interface MaterialRule {
}
