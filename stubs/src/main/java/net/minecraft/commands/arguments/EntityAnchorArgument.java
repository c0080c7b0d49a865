// Stand-in for Minecraft's EntityAnchorArgument: where on an entity to look from
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument { public enum Anchor { FEET, EYES } }
