/*
 * Builds a Forge config spec with two boolean switches, both true by default: one for dreaded
 * abyssalnite ore generation and one for armor potion effects.
 */
package hu.belnevik.abyssal.forge;

import net.minecraftforge.common.ForgeConfigSpec;

public final class NativeDreadlandsConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ORE;
    public static final ForgeConfigSpec.BooleanValue ARMOR_EFFECTS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ORE = builder.comment("Original worldgen: Dreaded Abyssalnite Ore,8 attempts/chunk,4..15 vein, Y5..64.")
                .define("generateDreadedAbyssalniteOre", true);
        ARMOR_EFFECTS = builder.comment("Original Armor Potion Effects setting for the Dread armor dropped by Dreadguards.")
                .define("armorPotionEffects", true);
        SPEC = builder.build();
    }

    /**
     * Both accessors return true until the spec has loaded, so code that reads them early sees the
     * defaults and never touches an unloaded value.
     */
    public static boolean ore() {
        return !SPEC.isLoaded() || ORE.get();
    }

    public static boolean armorEffects() {
        return !SPEC.isLoaded() || ARMOR_EFFECTS.get();
    }

    private NativeDreadlandsConfig() {
    }
}
