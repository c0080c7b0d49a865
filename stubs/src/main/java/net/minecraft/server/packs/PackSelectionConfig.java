// Stand-in for Minecraft's PackSelectionConfig: whether a pack is required, where it sits, whether it is fixed.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {}
