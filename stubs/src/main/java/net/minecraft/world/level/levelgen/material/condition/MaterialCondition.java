// Stand-in for Minecraft's MaterialCondition: a condition of a surface rule
package net.minecraft.world.level.levelgen.material.condition;

public interface MaterialCondition {
}
