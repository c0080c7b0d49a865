/*
 * Marks the scheduled and random ticks of WorldgenBlock as risk origins. Each tick runs inside a
 * RiskOriginContext for its level, so the block writes it makes go through the admission checks on
 * Level.setBlock and destroyBlock. Falling-block spawns inside those ticks are separately refused
 * unless AbyssalTerrainRisk admits the position.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "hu.belnevik.futurepreservation.worldgen.WorldgenBlock", remap = false)
public abstract class FutureBlockTickOrigin {
    @WrapMethod(method = {"tick", "randomTick"})
    private void authorityFutureTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random,
            Operation<Void> original) {
        // The context entered here closes when the tick returns or throws.
        try (var scope = RiskOriginContext.enter(level)) {
            original.call(state, level, pos, random);
        }
    }

    @WrapOperation(method = {"tick", "randomTick"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/item/FallingBlockEntity;"
                    + "fall(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/entity/item/FallingBlockEntity;"))
    private FallingBlockEntity authorityFutureFall(Level level, BlockPos pos, BlockState state,
            Operation<FallingBlockEntity> original) {
        // When the level is not a ServerLevel, or the position is not admitted, fall is never
        // called and null is returned in place of the entity.
        return level instanceof ServerLevel server && AbyssalTerrainRisk.admit(server, pos)
                ? original.call(level, pos, state) : null;
    }
}
