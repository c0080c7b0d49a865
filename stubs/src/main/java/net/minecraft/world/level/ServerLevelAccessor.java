// Stand-in for Minecraft's ServerLevelAccessor: a level view that knows its server level
package net.minecraft.world.level;

public interface ServerLevelAccessor extends net.minecraft.world.level.LevelAccessor {
    net.minecraft.server.level.ServerLevel getLevel();
}
