/*
 * Wraps EatBlockGoal so that grazing by abyssal risk actors needs the two-block column at and
 * below the mob admitted as terrain risk. The check runs both when the goal decides to start and
 * on every tick. Mobs that are not actors graze unchanged.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

// Grazing by abyssal risk actors must be admitted for the block below the mob.
@Mixin(EatBlockGoal.class)
public abstract class AbyssalRiskGrazing {
    @Shadow @Final private Mob mob;
    @Shadow public abstract void stop();

    @Unique private boolean authority$admitted() {
        // Off the server there is no ServerLevel to admit against, so the answer is no.
        if (!(mob.level() instanceof ServerLevel level)) return false;
        final BlockPos origin = mob.blockPosition();
        return AbyssalTerrainRisk.admit(level,
                BoundingBox.fromCorners(origin.below(), origin));
    }

    @WrapMethod(method = "canUse")
    private boolean authorityCanGraze(Operation<Boolean> original) {
        // canUse is evaluated first, so admission is only asked for mobs that both want to graze
        // and are actors.
        return original.call() && (!AbyssalTerrainRisk.actor(mob) || authority$admitted());
    }

    @WrapMethod(method = "tick")
    private void authorityGraze(Operation<Void> original) {
        if (!AbyssalTerrainRisk.actor(mob)) {
            original.call();
            return;
        }
        if (!authority$admitted()) {
            // A refused tick stops the goal outright, even when canUse admitted it earlier.
            stop();
            return;
        }
        // Admitted ticks run with a risk-origin scope open for the mob's level.
        try (RiskOriginContext.Scope ignored =
                     RiskOriginContext.enter(mob.level())) {
            original.call();
        }
    }
}
