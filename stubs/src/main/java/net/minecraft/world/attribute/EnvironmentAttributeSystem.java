// Stand-in for Minecraft's EnvironmentAttributeSystem: answers attribute values for a level. The
// moon phase follows the day count; others keep their default.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class EnvironmentAttributeSystem {
    private final Level level;

    public EnvironmentAttributeSystem(Level level) { this.level = level; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        if (attribute == EnvironmentAttributes.MOON_PHASE) return (T) MoonPhase.values()[(int) Math.floorMod(level.getDayTime() / 24000L, 8L)];
        return attribute.defaultValue();
    }
}
