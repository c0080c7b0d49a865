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

    /** Sets the struck entity alight for five seconds and hurts it for 5. */
    @Override protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        super.onHitEntity(result);
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server)) return;
        var target = result.getEntity();
        target.igniteForSeconds(5.0F);
        target.hurtServer(server, damageSources().fireball(this, getOwner()), 5.0F);
    }

    /** Lights a fire in the air block beside the struck face. */
    @Override protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) {
        super.onHitBlock(result);
        if (!(level() instanceof net.minecraft.server.level.ServerLevel)) return;
        var pos = result.getBlockPos().relative(result.getDirection());
        if (level().getBlockState(pos).isAir())
            level().setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState());
    }

    /** The fireball is spent by whatever it hits. */
    @Override protected void onHit(net.minecraft.world.phys.HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) discard();
    }
}
