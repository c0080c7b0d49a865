// Stand-in for Forge's ModMismatchData packet: the channels the server found mismatched, sent to the client it refuses.
package net.minecraftforge.network.packets;

import java.util.List;

import net.minecraft.resources.Identifier;

public record ModMismatchData(List<Identifier> mismatched) {}
