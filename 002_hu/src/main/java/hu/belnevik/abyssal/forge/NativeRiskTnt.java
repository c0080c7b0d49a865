/*
 * Provides a primed TNT entity, registered as "disruption_tnt", that prime places at a block
 * centre with vanilla-style motion and an 80-tick fuse. When the fuse runs out, explode sets off
 * the vanilla explosion only if several conditions hold. The loaded explosion power must be the
 * default, the entity must be in a server level, and every block within 10 blocks must be loaded.
 * The NativeShoggothWritePlan filled with those block states must also allow the change.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraftforge.registries.RegistryObject;

public final class NativeRiskTnt extends PrimedTnt {
    public static final RegistryObject<EntityType<NativeRiskTnt>> TYPE =
        NativeAbyssalPort.ENTITY_TYPES.register("disruption_tnt", () ->
            EntityType.Builder.of(NativeRiskTnt::new, MobCategory.MISC)
                .sized(0.98F, 0.98F).clientTrackingRange(10).updateInterval(10)
                .build(NativeAbyssalPort.ENTITY_TYPES.key("disruption_tnt")));

    // Only TNT saved with the default explosion power of 4 is allowed to explode.
    private boolean originalPower = true;

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // If the saved data has no power key it reads as 4, so such TNT still counts as default
        // power.
        originalPower = in.getFloatOr("explosion_power", 4.0F) == 4.0F;
    }

    public NativeRiskTnt(EntityType<? extends NativeRiskTnt> type, Level world) { super(type, world); }

    public static void prime(ServerLevel world, BlockPos pos) {
        NativeRiskTnt tnt = TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
        tnt.absSnapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        // Picks a random horizontal direction at speed 0.02 and adds an upward kick of about 0.2.
        double angle = world.getRandom().nextDouble() * Math.PI * 2.0D;
        tnt.setDeltaMovement(-Math.sin(angle) * 0.02D, 0.20000000298023224D, -Math.cos(angle) * 0.02D);
        tnt.setFuse(80);
        world.addFreshEntity(tnt);
    }

    @Override
    protected void explode() {
        // Any failed condition returns without calling super, so no explosion happens.
        if (!originalPower || !(level() instanceof ServerLevel world)) return;
        BlockPos center = blockPosition();
        // Explode only if every block within 10 is loaded and the write plan permits it
        NativeShoggothWritePlan diff = new NativeShoggothWritePlan();
        // The 21 x 21 x 21 cube holds 9261 positions; the first unloaded one cancels the explosion
        // before the plan is consulted.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-10, -10, -10), center.offset(10, 10, 10))) {
            if (!world.hasChunkAt(pos)) return;
            diff.put(pos, world.getBlockState(pos));
        }
        if (diff.allowed(world)) super.explode();
    }
}
