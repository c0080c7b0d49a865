/*
 * Runs after the vanilla player-hurt-entity trigger fires and records the entity the player hurt
 * as an encounter for guide progress.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.advancements.triggers.PlayerHurtEntityTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerHurtEntityTrigger.class, remap = false)
public abstract class PlayerHurtBridge {
    @Inject(method = "trigger", at = @At("TAIL"), remap = false)
    private void legacyGuide(ServerPlayer player, Entity entity, DamageSource source, float amount, float absorbed, boolean blocked, CallbackInfo info) {
        // The damage amounts, source and blocked flag are ignored; only the hurt entity is
        // reported, under this criterion's id.
        GuideProgress.encountered(player, "minecraft:player_hurt_entity", entity);
    }
}
