// Stand-in for Minecraft's SmallFireball: a blaze or fire-charge fireball that sets what it hits alight.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        this(net.minecraft.world.entity.EntityTypes.SMALL_FIREBALL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setDeltaMovement(movement.normalize().scale(accelerationPower));
    }
}
