// Stand-in for Minecraft's MoonPhase: the eight phases of the moon, one per in-game day.
package net.minecraft.world.attribute;

public enum MoonPhase {
    FULL_MOON, WANING_GIBBOUS, THIRD_QUARTER, WANING_CRESCENT, NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS;

    public int index() { return ordinal(); }
}
