// Stand-in for Minecraft's PushReaction: how a block reacts to a piston.
package net.minecraft.world.level.material;

public enum PushReaction { PUSH_PULL, POPPED, IMMOVEABLE, IGNORE_ENTITY, PUSH }
