// Stand-in for Minecraft's Sensing: a mob's line-of-sight checks.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;
    public Sensing(Mob mob) { this.mob = mob; }
    public boolean hasLineOfSight(Entity entity) { return mob.hasLineOfSight(entity); }
    public void tick() {}
}
