// Stand-in for Minecraft's Squid: the vanilla water mob.
package net.minecraft.world.entity.animal.squid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Squid extends PathfinderMob {
    /**
     * These are never updated here, whereas Minecraft's squid animates them each tick.
     */
    public float xBodyRot, xBodyRotO, zBodyRot, zBodyRotO, tentacleAngle, oldTentacleAngle;
    public Squid(EntityType<? extends Squid> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 10.0);
    }
}
