/*
 * Declares the Forge config spec for the "general" section and turns its live values into a
 * ShieldPolicy.Settings record. The spec is built once in the static initializer, with defaults
 * taken from Settings.PACK, and LoginShield registers it. values() reads every entry again on each
 * call, so changed values apply the next time an event uses them.
 */
package hu.belnevik.loginshield;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ShieldConfig {
    public static final ForgeConfigSpec SPEC;
    static final ForgeConfigSpec.IntValue PROTECT;
    static final ForgeConfigSpec.IntValue DIMENSION;
    static final ForgeConfigSpec.BooleanValue TELEPORT;
    static final ForgeConfigSpec.BooleanValue CONFLICT;
    static final ForgeConfigSpec.BooleanValue MOBS;
    static final ForgeConfigSpec.BooleanValue SQUID;
    static final ForgeConfigSpec.ConfigValue<String> MESSAGE;

    static {
        var builder = new ForgeConfigSpec.Builder();
        var defaults = ShieldPolicy.Settings.PACK;
        builder.push("general");
        // The range of ±107,374,182 keeps seconds × 20 inside int range: 107,374,182 × 20 =
        // 2,147,483,640, just under Integer.MAX_VALUE (2,147,483,647). A negative value gives no
        // protection window.
        PROTECT = builder.comment(
                "Maximum login protection, seconds. Interaction ends it early. Original pack:60.",
                "Belepesi vedelem masodpercben; aktivitas megszunteti.")
                .defineInRange("ProtectTime", defaults.protectSeconds(), -107_374_182, 107_374_182);
        DIMENSION = builder.comment(
                "Rearm on dimension change, seconds. Zero expires immediately; negative leaves current state unchanged. Original:15.")
                .defineInRange("ProtectDimension", defaults.dimensionSeconds(), -107_374_182, 107_374_182);
        TELEPORT = builder.comment(
                "Rescue a time-protected player below this dimension's minimum buildY to its spawn coordinates, in the same dimension.",
                "Original compatibility: X/Z block movement cancellation runs only while this option is true.")
                .define("TeleportPlayer", defaults.teleportPlayer());
        CONFLICT = builder.comment("On login, move to nearby two-air-block space with a nonair floor when feet/head are not air.")
                .define("BlockConflict", defaults.blockConflict());
        MOBS = builder.comment("Prevent protected players from becoming native living-entity attack targets; not a global invisibility potion.")
                .define("MobProtection", defaults.mobProtection());
        SQUID = builder.comment("Original optional AIR-block squid spawn suppression. Original pack:false. Does not invent the unimplemented small-pool check.")
                .define("SquidControl", defaults.squidControl());
        MESSAGE = builder.comment("Original literal rescue text; empty disables. HU text can be configured here.")
                .define("VoidRescueMessage", defaults.voidMessage());
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Builds a new record on every call from the current config entries.
     */
    public static ShieldPolicy.Settings values() {
        // Until the config file is loaded, the built-in defaults are returned, so events that fire
        // early still get complete settings.
        if (!SPEC.isLoaded()) return ShieldPolicy.Settings.PACK;
        return new ShieldPolicy.Settings(PROTECT.get(), DIMENSION.get(), TELEPORT.get(), CONFLICT.get(),
                MOBS.get(), SQUID.get(), MESSAGE.get());
    }

    private ShieldConfig() {}
}
