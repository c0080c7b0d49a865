/*
 * Runs after a KilledTrigger fires and reports the other entity as an encounter, labelled by which
 * vanilla kill criterion fired.
 */
package hu.belnevik.legacyguide.mixin;

import hu.belnevik.legacyguide.GuideProgress;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.KilledTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KilledTrigger.class, remap = false)
public abstract class KilledBridge {
    @Inject(method = "trigger", at = @At("TAIL"), remap = false)
    private void legacyGuide(ServerPlayer player, Entity entity, DamageSource source, CallbackInfo info) {
        // One KilledTrigger class serves several criteria, so the instance is compared by
        // identity. Any other kill trigger reports nothing.
        if ((Object) this == CriteriaTriggers.PLAYER_KILLED_ENTITY) GuideProgress.encountered(player, "minecraft:player_killed_entity", entity);
        else if ((Object) this == CriteriaTriggers.ENTITY_KILLED_PLAYER) GuideProgress.encountered(player, "minecraft:entity_killed_player", entity);
    }
}
