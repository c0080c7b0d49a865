/*
 * Builds the gun and vulcane damage sources from the level's damage type registry and applies them
 * with shared checks. Both entry points refuse invulnerable targets and mobs whose hunter level
 * the attacker has not reached. They then clear the target's hurt cooldown so rapid hits all land.
 * Gun damage also honours the GUN_IMMUNE entity tag, hits dragon parts and end crystals directly,
 * and randomly keeps the target's pre-hit motion.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunterMob;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AoaDamage {
  public static final ResourceKey<DamageType> GUN = ResourceKey.create(Registries.DAMAGE_TYPE, AoaLegacy.id("gun"));
  public static final ResourceKey<DamageType> VULCANE = ResourceKey.create(Registries.DAMAGE_TYPE, AoaLegacy.id("vulcane"));
  public static final TagKey<DamageType> ABSOLUTE = TagKey.create(Registries.DAMAGE_TYPE, AoaLegacy.id("absolute"));
  public static final TagKey<EntityType<?>> GUN_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("gun_immune"));
  public static final TagKey<EntityType<?>> RANGED_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("ranged_immune"));

  public static DamageSource gun(Level level, Entity projectile, Entity shooter) {
    // Throws if the gun damage type is absent from the registry; the projectile is the direct
    // entity and the shooter is the cause.
    return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(GUN), projectile, shooter);
  }

  public static boolean dealGunDamage(ServerLevel level, Entity target, LivingEntity shooter, Entity projectile, float amount, RandomSource random) {
    DamageSource source = gun(level, projectile, shooter);
    // Invulnerable living targets and GUN_IMMUNE types take nothing and report false.
    if (target instanceof LivingEntity living && living.isInvulnerableTo(level, source) || target.typeHolder().is(GUN_IMMUNE)) return false;
    // Dragon parts and end crystals skip the hunter check and the recoil handling.
    if (target instanceof EnderDragonPart || target instanceof EndCrystal) return target.hurtServer(level, source, amount);
    if (target instanceof LivingEntity living) {
      AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(target.getType());
      if (rule != null && !OriginalHunterMob.canAttack(shooter, rule.requiredLevel())) return false;
      living.damageCooldownTime = 0;
      // Most hits keep the target's previous motion instead of applying knockback.
      boolean recoil = random.nextInt(10) < 6;
      Vec3 motion = target.getDeltaMovement();
      boolean hurt = target.hurtServer(level, source, amount);
      // On 6 of 10 outcomes, roughly 60 % of hits, the pre-hit velocity is written back; otherwise
      // the game's knockback stays and is flagged for sending to clients.
      if (recoil) target.setDeltaMovement(motion);
      target.syncVelocity = !recoil;
      return hurt;
    }
    // Entities that are neither living nor dragon parts or end crystals are never damaged.
    return false;
  }

  public static boolean vulcane(ServerLevel level, LivingEntity target, Player player, float amount) {
    DamageSource source = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(VULCANE), player);
    if (target.isInvulnerableTo(level, source)) return false;
    AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(target.getType());
    if (rule != null && !OriginalHunterMob.canAttack(player, rule.requiredLevel())) return false;
    // As with gun hits, clearing the cooldown lets this damage land right after another hit.
    target.damageCooldownTime = 0;
    return target.hurtServer(level, source, amount);
  }
}
