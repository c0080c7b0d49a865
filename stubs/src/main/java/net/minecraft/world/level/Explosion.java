// Stand-in for Minecraft's Explosion: an explosion in progress (its centre, power and source).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();

    float radius();

    Entity getDirectSourceEntity();
}
