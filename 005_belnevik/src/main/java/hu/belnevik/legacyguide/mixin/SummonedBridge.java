/*
 * Runs after the vanilla summoned-entity trigger fires and records the summoned entity as an
 * encounter for guide progress.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.advancements.triggers.SummonedEntityTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SummonedEntityTrigger.class, remap = false)
public abstract class SummonedBridge {
    @Inject(method = "trigger", at = @At("TAIL"), remap = false)
    private void legacyGuide(ServerPlayer player, Entity entity, CallbackInfo info) {
        // The summoned entity is passed along as given, under the summoned_entity criterion id.
        GuideProgress.encountered(player, "minecraft:summoned_entity", entity);
    }
}
