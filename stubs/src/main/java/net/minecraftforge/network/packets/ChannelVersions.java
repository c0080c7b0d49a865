// Stand-in for Forge's ChannelVersions packet: the mod channels one side has, with their versions.
package net.minecraftforge.network.packets;

import java.util.Map;

import net.minecraft.resources.Identifier;

public record ChannelVersions(Map<Identifier, Integer> channels) {}
