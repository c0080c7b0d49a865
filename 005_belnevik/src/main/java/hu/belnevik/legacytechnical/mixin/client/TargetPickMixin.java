/*
 * Runs the local player's crosshair raycast inside TargetBounds.during with the frame's partial
 * tick, so the entity boxes it tests are the ones drawn that frame.
 */
package hu.belnevik.legacytechnical.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.legacytechnical.reach.TargetBounds;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;

/** Gives the crosshair raycast its partial tick. */
@Mixin(LocalPlayer.class)
public abstract class TargetPickMixin {
    @WrapMethod(method = "raycastHitResult(FLnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/phys/HitResult;")
    private HitResult legacy$partialTargets(float partialTick, Entity camera, Operation<HitResult> original) {
        return TargetBounds.during(partialTick, () -> original.call(partialTick, camera));
    }
}
