/*
 * Runs after the vanilla tame-animal trigger fires and records the tamed animal as an encounter
 * for guide progress.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.advancements.triggers.TameAnimalTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TameAnimalTrigger.class, remap = false)
public abstract class TameBridge {
    @Inject(method = "trigger", at = @At("TAIL"), remap = false)
    private void legacyGuide(ServerPlayer player, Animal animal, CallbackInfo info) {
        // Reports the tamed animal under the tame_animal criterion id, as every bridge here does
        // with its own criterion.
        GuideProgress.encountered(player, "minecraft:tame_animal", animal);
    }
}
