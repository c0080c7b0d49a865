// Stand-in for the forgeweave tool mod's CombatHit: one weapon hit, handed to combat seams.
package dev.torretec.forgeweave.api.combat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record CombatHit(ServerLevel level, ItemStack weapon, LivingEntity attacker, LivingEntity target, DamageSource source) {
    /** A hit whose direct entity is not the attacker itself (an arrow, a thrown weapon). */
    public boolean isProjectile() {
        return source.getDirectEntity() != null && source.getDirectEntity() != attacker;
    }
}
