/*
 * Both finish paths of the piston-moving block entity, the static tick and the instance finalTick,
 * call one helper once the moving entity is removed. The helper queues a tick for an observer now
 * standing at that position.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Schedules a tick for an unpowered observer once a piston has finished moving it.
@Mixin(PistonMovingBlockEntity.class)
public abstract class MovedObserverMixin {
    private static void legacy$schedule(Level level, BlockPos pos) {
        // Skipped on the client and when there is no level, so only the server world gets a tick.
        if (level != null && !level.isClientSide()) {
            BlockState state = level.getBlockState(pos);
            // Only unpowered observers with no tick already queued qualify, so if both hooks fire
            // for one move, at most one tick is queued.
            if (state.getBlock() instanceof ObserverBlock observer
                && !state.getValue(ObserverBlock.POWERED)
                && !level.getBlockTicks().hasScheduledTick(pos, observer)) {
                // The tick is queued two game ticks ahead.
                level.scheduleTick(pos, observer, 2);
            }
        }
    }

    @Inject(method = "tick", at = @At("TAIL"), require = 1)
    private static void legacy$afterTick(Level level, BlockPos pos, BlockState state, PistonMovingBlockEntity moving, CallbackInfo callback) {
        // The moving entity counts as finished only once it is removed; while it is mid-animation
        // it is still present and nothing is scheduled.
        if (moving.isRemoved()) legacy$schedule(level, pos);
    }

    @Inject(method = "finalTick", at = @At("TAIL"), require = 1)
    private void legacy$afterFinal(CallbackInfo callback) {
        PistonMovingBlockEntity moving = (PistonMovingBlockEntity)(Object) this;
        if (moving.isRemoved()) legacy$schedule(moving.getLevel(), moving.getBlockPos());
    }
}
