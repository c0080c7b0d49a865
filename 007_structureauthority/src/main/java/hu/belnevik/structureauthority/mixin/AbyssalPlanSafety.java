/*
 * Makes NativeShoggothWritePlan carry an AbyssalPlanKind and replaces its apply method with
 * applyReserved, which routes the plan's writes through terrain-risk admission or auxiliary
 * reservations. The lair and monolith plan mixins set the kind when a plan is created, and any
 * plan they do not tag stays a MUTATION.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.abyssal.forge.NativeShoggothWritePlan;
import hu.belnevik.structureauthority.AbyssalPlanKind;
import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.RiskOriginContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NativeShoggothWritePlan.class, remap = false)
public abstract class AbyssalPlanSafety implements AbyssalPlanKind {
    /**
     * Per-plan kind, which is MUTATION until a plan factory mixin relabels it.
     */
    @Unique private AbyssalPlanKind.Kind authority$operation = AbyssalPlanKind.Kind.MUTATION;

    @Override public AbyssalPlanKind.Kind authority$kind() { return authority$operation; }
    @Override public void authority$kind(AbyssalPlanKind.Kind value) {
        // Null is rejected at once, so the kind is never null and applyReserved always takes one
        // of its branches.
        authority$operation = Objects.requireNonNull(value);
    }

    /**
     * The original apply body never runs; the result is whatever applyReserved returns.
     */
    @Inject(method = "apply", at = @At("HEAD"), cancellable = true)
    private void authorityApply(WorldGenLevel level, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(applyReserved(level));
    }

    // Mutations are admitted as terrain risk and written inside a risk-origin scope.
    // Lairs and monoliths reserve their bounds first, are written with the risk origin
    // suspended, and complete the reservation only after every write succeeded.
    private boolean applyReserved(WorldGenLevel level) {
        final NativeShoggothWritePlan plan = (NativeShoggothWritePlan) (Object) this;
        // Admission and reservations need a ServerLevel. Any other WorldGenLevel, or a plan whose
        // own allowed check fails, writes nothing and reports false.
        if (!(level instanceof ServerLevel server) || !plan.allowed(level))
            return false;

        // Snapshot of the planned writes.
        final LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>(plan.writes);
        if (authority$operation == AbyssalPlanKind.Kind.MUTATION) {
            if (!AbyssalTerrainRisk.admit(server, plan.bounds()))
                return false;
            try (RiskOriginContext.Scope ignored = RiskOriginContext.enter(server)) {
                for (final Map.Entry<BlockPos, BlockState> entry : writes.entrySet()) {
                    // Flag 2 sends the change to clients without neighbour updates. A write fails
                    // only when setBlock reports no change and the block does not already hold the
                    // wanted state, so a block that is already correct still counts as written.
                    // The first real failure returns false and skips the remaining writes.
                    if (!level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS)
                            && !level.getBlockState(entry.getKey()).equals(entry.getValue()))
                        return false;
                }
            }
            return true;
        }

        // Every non-mutation kind other than LAIR claims under the monolith name.
        final String claimant = authority$operation == AbyssalPlanKind.Kind.LAIR
                ? "abyssalcraft:shoggoth_lair"
                : "abyssalcraft:shoggoth_monolith";
        final Optional<AuxiliaryReservations.Entry> reservation =
                AuxiliaryReservations.reserve(server, claimant, plan.bounds());
        // An empty Optional means the bounds could not be reserved, so nothing is written.
        if (reservation.isEmpty())
            return false;
        // Unlike the mutation branch, these writes run with the risk origin suspended rather than
        // entered. The same success rule as above applies to each write.
        try (RiskOriginContext.Scope ignored = RiskOriginContext.suspend(server)) {
            for (final Map.Entry<BlockPos, BlockState> entry : writes.entrySet()) {
                if (!level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS)
                        && !level.getBlockState(entry.getKey()).equals(entry.getValue()))
                    return false;
            }
        }
        // Completion is keyed by the reservation's id on the MinecraftServer, not on the level. A
        // failed write returns before this line and leaves the reservation uncompleted.
        AuxiliaryReservations.complete(server.getServer(), reservation.get().id());
        return true;
    }

}
