// Stand-in for Minecraft's AbstractBoat: a boat whose status (in water, under flowing water, on land,
// in the air) is worked out each tick from the fluid around it.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractBoat extends Entity {
    public enum Status { IN_WATER, UNDER_WATER, UNDER_FLOWING_WATER, ON_LAND, IN_AIR }

    private Status status = Status.IN_AIR;

    protected AbstractBoat(EntityType<? extends AbstractBoat> type, Level level) {
        super(type, level);
    }

    @Override public void tick() {
        super.tick();
        status = getStatus();
    }

    private Status getStatus() {
        BlockPos above = BlockPos.containing(getX(), getY() + getBbHeight(), getZ());
        FluidState over = level().getFluidState(above);
        // Any fluid counts, lava too, where Minecraft tests only water across the boat's box.
        if (!over.isEmpty()) return over.isSource() ? Status.UNDER_WATER : Status.UNDER_FLOWING_WATER;
        if (!level().getFluidState(blockPosition()).isEmpty()) return Status.IN_WATER;
        return onGround() ? Status.ON_LAND : Status.IN_AIR;
    }

    /**
     * Never takes damage, unlike Minecraft, whose boats break after enough hits.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    @Override protected void readAdditionalSaveData(ValueInput input) {}
}
