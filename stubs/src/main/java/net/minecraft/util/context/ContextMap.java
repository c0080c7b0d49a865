// Stand-in for Minecraft's ContextMap: the context a display is resolved in (here, the level).
package net.minecraft.util.context;

import net.minecraft.world.level.Level;

public record ContextMap(Level level) {}
