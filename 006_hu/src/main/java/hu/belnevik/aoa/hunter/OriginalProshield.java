/*
 * Boss mob of the Proshield kind. It hits melee attackers back with half the damage it takes,
 * never rides or uses portals, refuses to target other AoA bosses, and returns null for boss bar
 * texture and boss music.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class OriginalProshield extends OriginalImmortallisMob implements OriginalAoABoss {
    public OriginalProshield(EntityType<? extends OriginalImmortallisMob> type, Level level) { super(type, level, OriginalImmortallisMobs.Kind.PROSHIELD); }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean applied = super.hurtServer(level, source, amount);
        // Only melee hits that super actually applied are reflected. Other hits return super's
        // result unchanged.
        if (!applied || !OriginalBossHooks.isMeleeDamage(source)) return applied;
        // Reflects half of the melee damage back to the attacker
        source.getDirectEntity().hurtServer(level, damageSources().mobAttack(this), amount / 2.0F);
        return true;
    }
    /**
     * Riding is always refused, whatever the force flag.
     */
    public boolean startRiding(Entity entity, boolean force, boolean triggerEvents) { return false; }
    @Override public boolean canUsePortal(boolean portal) { return false; }

    @Override public void setTarget(LivingEntity target) {
        // A null target still reaches super, so clearing the target works.
        if (target != null && OriginalBossHooks.isAoABoss(target)) return;
        super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return null; }
    @Override public SoundEvent getBossMusic() { return null; }
}
