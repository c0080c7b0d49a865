// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types and their bootstrap entries.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Vanilla defines many more damage type keys, such as drowning and starving, than the ones here.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> CACTUS = key("cactus");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> THORNS = key("thorns");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    public static final ResourceKey<DamageType> FIREBALL = key("fireball");

    private DamageTypes() {}

    /**
     * Every entry gets HURT effects, DEFAULT death messages and mob-only difficulty scaling.
     * Vanilla gives the fire types and fireball BURNING, thorns THORNS, fall FALL_VARIANTS, and
     * both explosions ALWAYS scaling.
     */
    public static void bootstrap(BootstrapContext<DamageType> context) {
        context.register(IN_FIRE, new DamageType("inFire", 0.1F));
        context.register(ON_FIRE, new DamageType("onFire", 0.0F));
        context.register(GENERIC, new DamageType("generic", 0.0F));
        context.register(FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F));
        context.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        context.register(LAVA, new DamageType("lava", 0.1F));
        context.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
        context.register(MOB_ATTACK, new DamageType("mob", 0.1F));
        context.register(MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
        context.register(THROWN, new DamageType("thrown", 0.1F));
        context.register(ARROW, new DamageType("arrow", 0.1F));
        context.register(EXPLOSION, new DamageType("explosion", 0.1F));
        context.register(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        context.register(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        context.register(MAGIC, new DamageType("magic", 0.0F));
        context.register(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        context.register(THORNS, new DamageType("thorns", 0.1F));
        context.register(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        context.register(IN_WALL, new DamageType("inWall", 0.0F));
        context.register(FALL, new DamageType("fall", 0.0F));
        context.register(CACTUS, new DamageType("cactus", 0.1F));
        context.register(FIREBALL, new DamageType("fireball", 0.1F));
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
