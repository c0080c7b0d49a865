// Stand-in for dimdoors' main class: holds the loaded config.
package org.dimdev.dimdoors;

public final class DimensionalDoors {
    private static final ModConfig CONFIG = new ModConfig();

    public static ModConfig getConfig() { return CONFIG; }

    private DimensionalDoors() {}
}
