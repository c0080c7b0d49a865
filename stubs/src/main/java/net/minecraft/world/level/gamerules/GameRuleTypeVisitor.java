// Stand-in for Minecraft's GameRuleTypeVisitor: visits game rules by value kind (used by rule editors).
package net.minecraft.world.level.gamerules;

public interface GameRuleTypeVisitor {
    default void visitBoolean(GameRule<Boolean> rule) {}

    default void visitInteger(GameRule<Integer> rule) {}
}
