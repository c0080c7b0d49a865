// Stand-in for Minecraft's GenerationStep: the ordered decoration steps features run in.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration {
        RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS,
        UNDERGROUND_ORES, UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION;

        /** Written as the lower-case name, e.g. "underground_ores". */
        public static final com.mojang.serialization.Codec<Decoration> CODEC = com.mojang.serialization.Codec.STRING.comapFlatMap(
                name -> { try { return com.mojang.serialization.DataResult.success(valueOf(name.toUpperCase(java.util.Locale.ROOT))); } catch (IllegalArgumentException e) { return com.mojang.serialization.DataResult.error(() -> "Unknown step " + name); } },
                step -> step.name().toLowerCase(java.util.Locale.ROOT));
    }
}
