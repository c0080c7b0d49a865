/*
 * Spawns fireballs whose impact only goes ahead when a NativeShoggothWritePlan, filled with every
 * block state in a cube around the fireball, approves it. Denied block hits discard the fireball
 * and denied entity hits are ignored; rain drops a random ring of these fireballs above a
 * position.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.RegistryObject;

public final class NativeRiskFireball extends LargeFireball {
    public static final RegistryObject<EntityType<NativeRiskFireball>> TYPE =
            NativeAbyssalPort.ENTITY_TYPES.register("disruption_fireball", () -> EntityType.Builder.of(
                            NativeRiskFireball::new, MobCategory.MISC)
                    .sized(1, 1)
                    .clientTrackingRange(8)
                    .updateInterval(3)
                    .build(NativeAbyssalPort.ENTITY_TYPES.key("disruption_fireball")));

    /**
     * Stays true unless saved data carried an ExplosionPower other than 1, so freshly spawned
     * fireballs keep the default.
     */
    private boolean originalPower = true;

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // A missing tag reads as 1 and keeps the fireball eligible; any other power, say 3, blocks
        // every impact.
        originalPower = in.getByteOr("ExplosionPower", (byte) 1) == 1;
    }

    public NativeRiskFireball(EntityType<? extends NativeRiskFireball> type, Level world) {
        super(type, world);
    }

    public static void register() {}

    public boolean impactAllowed() {
        if (!originalPower || !(level() instanceof ServerLevel world)) return false;
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        BlockPos origin = blockPosition();
        // Covers a 13 by 13 by 13 cube, 2197 positions, centred on the fireball's block.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-6, -6, -6), origin.offset(6, 6, 6))) {
            // One unloaded chunk anywhere in the cube rejects the impact instead of leaving the
            // plan partly filled.
            if (!world.hasChunkAt(pos)) return false;
            plan.put(pos, world.getBlockState(pos));
        }
        return plan.allowed(world);
    }

    @Override
    protected void onHit(HitResult hit) {
        if (impactAllowed()) super.onHit(hit); else discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Runs its own check and, unlike onHit, leaves the fireball alive when denied.
        if (impactAllowed()) super.onHitEntity(hit);
    }

    public static void rain(ServerLevel world, BlockPos pos) {
        double[][] offsets = {{2.5, 2.5}, {-2.5, 2.5}, {2.5, -2.5}, {-2.5, -2.5}, {2.5, 0}, {-2.5, 0}, {0, 2.5}, {0, -2.5}};
        for (double[] offset : offsets) {
            // Each of the eight points spawns with even odds, so zero to eight fireballs appear,
            // four on average.
            if (!world.getRandom().nextBoolean()) continue;
            NativeRiskFireball fireball = TYPE.get().create(world, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
            // Ten blocks up and 2.5 blocks out along an axis or diagonal, drifting straight down.
            fireball.absSnapTo(pos.getX() + offset[0], pos.getY() + 10, pos.getZ() + offset[1]);
            fireball.accelerationPower = 0.1;
            fireball.setDeltaMovement(0, -0.1, 0);
            world.addFreshEntity(fireball);
        }
    }
}
