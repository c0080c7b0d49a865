/*
 * Classifies entities as bosses and damage sources as melee, ranged or magic. It also holds the
 * client music callback used on a boss's first client tick, which means installClientMusic must
 * run before clientFirstTick, or that call throws.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaDamage;
import hu.belnevik.aoa.AoaLegacy;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public final class OriginalBossHooks {
    public static final TagKey<EntityType<?>> AOA_BOSSES = TagKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("original_aoa_bosses"));
    public static final TagKey<DamageType> LEGACY_MAGIC = TagKey.create(Registries.DAMAGE_TYPE, AoaLegacy.id("legacy_magic_damage"));
    private static Consumer<LivingEntity> clientMusic;

    public static boolean isAoABoss(Entity entity) {
        return entity instanceof OriginalAoABoss || entity.typeHolder().is(AOA_BOSSES);
    }

    /**
     * The vanilla wither and ender dragon count as bosses too, but not as AoA bosses.
     */
    public static boolean isBoss(Entity entity) {
        return isAoABoss(entity) || entity instanceof WitherBoss || entity instanceof EnderDragon;
    }

    /**
     * Melee needs an attacker that dealt the hit directly, with a type that is not projectile,
     * "thrown", legacy magic, explosion or fire; an arrow fails because its direct entity is the
     * arrow, not the shooter.
     */
    public static boolean isMeleeDamage(DamageSource source) {
        return source.getEntity() != null
                && !source.is(DamageTypeTags.IS_PROJECTILE)
                && !source.type().msgId().equals("thrown")
                && !source.is(LEGACY_MAGIC)
                && !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypeTags.IS_FIRE)
                && source.getDirectEntity() == source.getEntity();
    }

    public static boolean isRangedDamage(DamageSource source, Entity entity, float amount) {
        // Reads as (projectile and not GUN) or THROWN, then excludes anything isMagicDamage
        // accepts, so a projectile also tagged legacy magic counts as magic.
        return (source.is(DamageTypeTags.IS_PROJECTILE) && !source.is(AoaDamage.GUN) || source.is(DamageTypes.THROWN))
                && !isMagicDamage(source, entity, amount);
    }

    public static boolean isMagicDamage(DamageSource source, Entity entity, float amount) {
        // Magic needs the legacy magic tag and must not be thorns or "blaster"; it then rejects
        // only an attackerless hit of exactly 1 on a poisoned living entity, while the same hit at
        // 2, or with an attacker, still counts.
        return source.is(LEGACY_MAGIC)
                && !source.is(DamageTypes.THORNS)
                && !source.type().msgId().equals("blaster")
                && (source.getEntity() != null
                        || !(entity instanceof LivingEntity living)
                        || (!living.hasEffect(MobEffects.POISON) || amount != 1F));
    }

    public static void installClientMusic(Consumer<LivingEntity> music) {
        // Rejects null, so clientFirstTick fails only when nothing was installed.
        clientMusic = Objects.requireNonNull(music);
    }

    static void clientFirstTick(LivingEntity entity) {
        if (clientMusic == null) {
            throw new IllegalStateException("Original Kror client presentation entrypoint missing");
        }
        clientMusic.accept(entity);
    }

    private OriginalBossHooks() {
    }
}
