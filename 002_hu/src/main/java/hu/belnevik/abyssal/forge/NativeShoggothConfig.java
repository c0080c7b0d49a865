/*
 * Declares one Forge config spec for the Shoggoth settings: six bounded integers and twelve
 * boolean toggles, each kept as a static handle that callers read. All handles are defined on a
 * single builder in the static initializer, and the spec is built only after the last one, so
 * every handle belongs to SPEC.
 */
package hu.belnevik.abyssal.forge;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Shoggoth cluster of native config options.
 */
public final class NativeShoggothConfig {

    /**
     * Built last in the static block, so it covers every value defined above it.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue MONOLITH;
    public static final ForgeConfigSpec.IntValue BIOMASS_COOLDOWN;
    public static final ForgeConfigSpec.IntValue BIOMASS_LIMIT;
    public static final ForgeConfigSpec.IntValue BIOMASS_PLAYER;
    public static final ForgeConfigSpec.IntValue BIOMASS_RANGE;
    public static final ForgeConfigSpec.IntValue ACID_FREQUENCY;
    public static final ForgeConfigSpec.BooleanValue OOZE;
    public static final ForgeConfigSpec.BooleanValue EXPIRE;
    public static final ForgeConfigSpec.BooleanValue CONSUME;

    public static final ForgeConfigSpec.BooleanValue PROJECTILE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue DEMON_FIRE;
    public static final ForgeConfigSpec.BooleanValue DEMON_ON_DEATH;
    public static final ForgeConfigSpec.BooleanValue MIMIC_FIRE;
    public static final ForgeConfigSpec.BooleanValue EVIL_NEW_MOON;
    public static final ForgeConfigSpec.BooleanValue NO_PLAGUE_CLOUDS;
    public static final ForgeConfigSpec.BooleanValue PLAGUE_INFECTION;
    public static final ForgeConfigSpec.BooleanValue NO_DISRUPTIONS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each integer has a default, a minimum and a maximum. For example, the stored value here
        // defaults to 1500 and is bounded to 0..2400.
        MONOLITH = b.defineInRange("monolithBuildingCooldown", 1500, 0, 2400);
        BIOMASS_COOLDOWN = b.defineInRange("biomassCooldown", 400, 40, 1200);
        BIOMASS_LIMIT = b.defineInRange("biomassMaxSpawn", 6, 1, 10);
        BIOMASS_PLAYER = b.defineInRange("biomassPlayerDistance", 16, 5, 48);
        BIOMASS_RANGE = b.defineInRange("biomassShoggothDistance", 32, 5, 48);
        ACID_FREQUENCY = b.defineInRange("acidSpitFrequency", 120, 0, 300);
        // Boolean toggles have a default but no range.
        OOZE = b.define("shoggothOoze", true);
        EXPIRE = b.define("oozeExpire", true);
        CONSUME = b.define("consumeItems", false);
        // The key saved in the config file is the string, not the field name, and the two can
        // differ. This field is stored as "noProjectileDamageImmunity", and PLAGUE_INFECTION below
        // is stored as "shouldInfect".
        PROJECTILE_DAMAGE = b.define("noProjectileDamageImmunity", false);
        DEMON_FIRE = b.define("demonAnimalFire", false);
        DEMON_ON_DEATH = b.define("demonAnimalsSpawnOnDeath", true);
        MIMIC_FIRE = b.define("mimicFire", true);
        EVIL_NEW_MOON = b.define("evilAnimalNewMoonSpawning", true);
        NO_PLAGUE_CLOUDS = b.define("noPlaguePotionClouds", false);
        PLAGUE_INFECTION = b.define("shouldInfect", false);
        NO_DISRUPTIONS = b.define("noDisruptions", false);
        SPEC = b.build();
    }
}
