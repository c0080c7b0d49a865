// Stand-in for Minecraft's CombatRules: how armour and toughness reduce damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {}

    /** Vanilla's armour formula: armour counts less against big hits, toughness restores it. */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effective = Math.clamp(armor - damage / toughnessFactor, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }
}
