// Stand-in for Forge's EventNetworkChannel: a channel known by its name and version, with no messages here.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public record EventNetworkChannel(Identifier name, int version, boolean optional) {}
