/*
 * Applies hunter-magic damage to a target. It picks the player or mob damage type, skips
 * magic-immune entity types, lets end crystals and dragon parts take the hit directly, and
 * otherwise requires a living, vulnerable target whose hunter level rule the owner meets. It
 * returns whether hurtServer accepted the damage, or false when the hit was turned away.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;

public final class OriginalHunterMagic {
    public static final ResourceKey<DamageType> PLAYER = ResourceKey.create(Registries.DAMAGE_TYPE,
            AoaLegacy.id("hunter_magic_player"));
    public static final ResourceKey<DamageType> OTHER = ResourceKey.create(Registries.DAMAGE_TYPE,
            AoaLegacy.id("hunter_magic_mob"));
    public static final TagKey<EntityType<?>> MAGIC_IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
            AoaLegacy.id("magic_immune"));

    public static boolean hurt(ServerLevel level, Entity direct, LivingEntity owner, Entity target, float amount) {
        // The damage source is built before any check, so a damage type that is not registered
        // throws even when the target would be skipped.
        DamageSource source = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(target instanceof Player ? PLAYER : OTHER), direct, owner);
        if (target.typeHolder().is(MAGIC_IMMUNE)) return false;
        // Crystals and dragon parts are not LivingEntity, so they are hurt here without the
        // invulnerability or hunter-level checks.
        if (target instanceof EndCrystal || target instanceof EnderDragonPart) {
            return target.hurtServer(level, source, amount);
        }
        if (!(target instanceof LivingEntity living) || living.isInvulnerableTo(level, source)) return false;
        var rule = AoASkillTriggers.hunterRule(target.getType());
        // A null rule means the type has no level requirement; otherwise the owner must pass
        // OriginalHunterMob.canAttack for the required level.
        if (rule != null && !OriginalHunterMob.canAttack(owner, rule.requiredLevel())) return false;
        // damageCooldownTime is zeroed only after every check has passed, so rejected hits leave
        // it unchanged.
        living.damageCooldownTime = 0;
        return target.hurtServer(level, source, amount);
    }

    private OriginalHunterMagic() {}
}
