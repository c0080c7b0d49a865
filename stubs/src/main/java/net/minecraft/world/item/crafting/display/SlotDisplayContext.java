// Stand-in for Minecraft's SlotDisplayContext: builds the context recipe displays resolve in.
package net.minecraft.world.item.crafting.display;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    public static ContextMap fromLevel(Level level) {
        return new ContextMap(level);
    }

    private SlotDisplayContext() {}
}
