// Stand-in for Minecraft's NameAndId: a player's profile id and name.
package net.minecraft.server.players;

public record NameAndId(java.util.UUID id, String name) {}
