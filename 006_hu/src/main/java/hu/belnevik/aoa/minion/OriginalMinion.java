/*
 * Base for tamable minions that never target each other, pick targets only as far as their player
 * owner's hunter skill allows, and ignore damage from their owner. Static predicates classify any
 * entity as family, tamed family, or owned by a given UUID. The target and retaliation overrides
 * both go through ownerAllowsHunterTarget before reaching the vanilla logic. Subclasses call
 * originalMeleeHit to deal melee damage taken from their attack attribute.
 */
package hu.belnevik.aoa.minion;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.PlayerSkills;

import java.util.UUID;

import net.minecraft.world.entity.TamableAnimal;

public abstract class OriginalMinion extends TamableAnimal {
    protected OriginalMinion(net.minecraft.world.entity.EntityType<? extends OriginalMinion> type, net.minecraft.world.level.Level level) {
        super((net.minecraft.world.entity.EntityType) type, level);
    }

    public static boolean isFamily(net.minecraft.world.entity.Entity entity) {
        return entity instanceof OriginalMinion;
    }

    public static boolean isTamedFamily(net.minecraft.world.entity.Entity entity) {
        return entity instanceof OriginalMinion minion && minion.isTame();
    }

    /**
     * The owner UUID is compared through ownerId.equals, so a missing owner reference compares
     * against null and yields false; ownerId itself must not be null.
     */
    public static boolean ownedByUUID(net.minecraft.world.entity.Entity entity, UUID ownerId) {
        return entity instanceof OriginalMinion minion
                && ownerId.equals(minion.getOwnerReference() == null ? null : minion.getOwnerReference().getUUID());
    }

    /**
     * A null target, or an owner that is not a Player, imposes no limit. Otherwise the target
     * passes if its type has no hunter rule, the owner is in instabuild mode, or the owner's
     * effective HUNTER level reaches the rule's level: required 10 with effective 9 gives false.
     */
    protected final boolean ownerAllowsHunterTarget(net.minecraft.world.entity.LivingEntity target) {
        if (target == null || !(this.getOwner() instanceof net.minecraft.world.entity.player.Player owner)) return true;
        AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(target.getType());
        return rule == null || owner.getAbilities().instabuild
                || PlayerSkills.effective(owner, hu.belnevik.aoa.NativeSkillState.Skill.HUNTER) >= rule.requiredLevel();
    }

    @Override
    public boolean canAttack(net.minecraft.world.entity.LivingEntity target) {
        return !isFamily(target) && super.canAttack(target);
    }

    @Override
    public void setTarget(net.minecraft.world.entity.LivingEntity target) {
        // A rejected target returns without calling super, so the current target is kept rather
        // than cleared; a null target passes both checks and clears it.
        if (isFamily(target) || !ownerAllowsHunterTarget(target)) return;
        super.setTarget(target);
    }

    @Override
    public void setLastHurtByMob(net.minecraft.world.entity.LivingEntity attacker) {
        // The same hunter gate applies to retaliation, so an attacker the owner may not hunt is
        // never recorded as the last attacker.
        if (!ownerAllowsHunterTarget(attacker)) return;
        super.setLastHurtByMob(attacker);
    }

    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Damage whose causing entity has the owner's UUID is refused before vanilla handling and
        // reported as not hurt.
        if (this.getOwnerReference() != null && source.getEntity() != null
                && source.getEntity().getUUID().equals(this.getOwnerReference().getUUID())) return false;
        return super.hurtServer(level, source, amount);
    }

    protected final boolean originalMeleeHit(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity target) {
        // The attack damage attribute is truncated to int, so 7.9 deals 7, and the last-hurt mob
        // is set only when the hit lands.
        boolean hurt = target.hurtServer(level, this.damageSources().mobAttack(this),
                (int) this.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
        if (hurt) this.setLastHurtMob(target);
        return hurt;
    }
}
