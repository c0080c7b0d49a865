// Stand-in for Forge's ForgeHooks: the calls the game makes into Forge's events at fixed points.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public final class ForgeHooks {
    /** LivingAttackEvent at the start of a hurt; false when a listener cancelled it. */
    public static boolean onLivingAttack(LivingEntity entity, DamageSource source, float amount) {
        return !LivingAttackEvent.BUS.post(new LivingAttackEvent(entity, source, amount));
    }

    /** LivingDamageEvent just before health is lost; the amount to take (0 when cancelled). */
    public static float onLivingDamage(LivingEntity entity, DamageSource source, float amount) {
        LivingDamageEvent event = new LivingDamageEvent(entity, source, amount);
        return LivingDamageEvent.BUS.post(event) ? 0.0F : event.getAmount();
    }

    private ForgeHooks() {}
}
