/*
 * Builds a Forge config spec with four string lists in a "mobs" section and one boolean in a "wet
 * noodle" section, then exposes read helpers. The helpers check that the spec is loaded before
 * reading, so code that runs before config load sees empty lists and a false flag.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class NativePlagueCarrierConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DREAD_IMMUNITY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DREAD_CARRIERS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CORALIUM_IMMUNITY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CORALIUM_CARRIERS;
    public static final ForgeConfigSpec.BooleanValue NO_DREADLANDS_SPREAD;

    static {
        var builder = new ForgeConfigSpec.Builder();
        builder.push("mobs");
        // Each list defaults to empty, may be left empty, and its validator accepts only String
        // elements.
        DREAD_IMMUNITY = builder.defineListAllowEmpty(List.of("Dread Plague Immunity List"), List.of(), value -> value instanceof String);
        DREAD_CARRIERS = builder.defineListAllowEmpty(List.of("Dread Plague Carrier List"), List.of(), value -> value instanceof String);
        CORALIUM_IMMUNITY = builder.defineListAllowEmpty(List.of("Coralium Plague Immunity List"), List.of(), value -> value instanceof String);
        CORALIUM_CARRIERS = builder.defineListAllowEmpty(List.of("Coralium Plague Carrier List"), List.of(), value -> value instanceof String);
        // pop closes "mobs" before the next section is pushed, so the boolean is not nested inside
        // "mobs".
        builder.pop().push("wet noodle");
        NO_DREADLANDS_SPREAD = builder.define(List.of("Disable Dreadlands Spread"), false);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Returns an empty list rather than reading a value from an unloaded spec.
     */
    public static List<? extends String> values(ForgeConfigSpec.ConfigValue<List<? extends String>> value) { return SPEC.isLoaded() ? value.get() : List.of(); }
    /**
     * Gives false while the spec is unloaded, then follows the flag, whose default is also false.
     */
    public static boolean noSpread() { return SPEC.isLoaded() && NO_DREADLANDS_SPREAD.get(); }
    private NativePlagueCarrierConfig() {}
}
