// Stand-in for Minecraft's LevelEntityGetter: finds a level's entities by UUID or network id.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T> {
    T get(UUID id);

    Iterable<T> getAll();
}
