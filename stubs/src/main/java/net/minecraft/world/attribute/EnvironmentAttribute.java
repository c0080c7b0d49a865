// Stand-in for Minecraft's EnvironmentAttribute: a named value of the environment and its default.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<T>(String name, T defaultValue) {}
