// Stand-in for Minecraft's GameRuleType: the value kind of a game rule.
package net.minecraft.world.level.gamerules;

public enum GameRuleType { INT, BOOL }
