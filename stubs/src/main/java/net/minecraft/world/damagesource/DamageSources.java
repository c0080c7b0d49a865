// Stand-in for Minecraft's DamageSources: builds damage sources from the level's damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Each call builds a fresh DamageSource, whereas vanilla keeps one shared instance for each
 * entity-less type, such as inFire or fall.
 */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.lookupOrThrow(Registries.DAMAGE_TYPE);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.getOrThrow(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.getOrThrow(key), direct, causing);
    }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }

    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }

    public DamageSource fall() { return source(DamageTypes.FALL); }

    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }

    public DamageSource thorns(Entity source) { return source(DamageTypes.THORNS, source, source); }

    public DamageSource thrown(Entity projectile, Entity thrower) { return source(DamageTypes.THROWN, projectile, thrower); }

    public DamageSource arrow(net.minecraft.world.entity.projectile.arrow.AbstractArrow arrow, Entity shooter) { return source(DamageTypes.ARROW, arrow, shooter); }

    /**
     * Picks PLAYER_EXPLOSION only when the cause is a Player. Vanilla picks it whenever both the
     * source and the cause are non-null.
     */
    public DamageSource explosion(Entity source, Entity cause) {
        return source(cause instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, source, cause);
    }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource mobProjectile(Entity projectile, net.minecraft.world.entity.LivingEntity thrower) { return source(DamageTypes.MOB_PROJECTILE, projectile, thrower); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    /**
     * A null thrower still gives the FIREBALL type, with the fireball as the causing entity.
     * Vanilla switches to its unattributed_fireball type then.
     */
    public DamageSource fireball(net.minecraft.world.entity.projectile.hurtingprojectile.Fireball fireball, Entity thrower) {
        return source(DamageTypes.FIREBALL, fireball, thrower == null ? fireball : thrower);
    }
}
