/*
 * Runs after a PlayerTrigger fires and forwards only the location criterion to guide progress.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.PlayerTrigger;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerTrigger.class, remap = false)
public abstract class LocationBridge {
    @Inject(method = "trigger", at = @At("TAIL"), remap = false)
    private void legacyGuide(ServerPlayer player, CallbackInfo info) {
        // PlayerTrigger is shared by many criteria, so identity with LOCATION filters out all the
        // others.
        if ((Object) this == CriteriaTriggers.LOCATION) GuideProgress.location(player);
    }
}
