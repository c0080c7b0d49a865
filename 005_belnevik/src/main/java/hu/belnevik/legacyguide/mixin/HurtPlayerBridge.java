/*
 * Runs after the vanilla entity-hurt-player trigger fires and records the damaging entity as an
 * encounter for guide progress.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.advancements.triggers.EntityHurtPlayerTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityHurtPlayerTrigger.class, remap = false)
public abstract class HurtPlayerBridge {
    @Inject(method = "trigger", at = @At("TAIL"), remap = false)
    private void legacyGuide(ServerPlayer player, DamageSource source, float amount, float absorbed, boolean blocked, CallbackInfo info) {
        // getEntity gives the entity responsible for the damage. It is null for damage with no
        // entity behind it, and that null is passed on unchecked.
        GuideProgress.encountered(player, "minecraft:entity_hurt_player", source.getEntity());
    }
}
