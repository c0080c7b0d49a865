// Stand-in for Minecraft's SharedConstants: the running game version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion("1.21", new DataVersion(4440));

    public static WorldVersion getCurrentVersion() { return CURRENT; }

    private SharedConstants() {}
}
