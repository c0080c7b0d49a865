// Stand-in for Minecraft's BiomeSpecialEffects: a biome's colours (water, and grass and foliage overrides).
package net.minecraft.world.level.biome;

/**
 * Holds a water colour, which defaults to 0x3F76E4 in both the builder and the codec, plus
 * optional grass and foliage overrides. COLOR reads either an int or a string whose text after its
 * first character parses as hex, and always writes the int form.
 */
public record BiomeSpecialEffects(int waterColor, java.util.Optional<Integer> grassColorOverride, java.util.Optional<Integer> foliageColorOverride) {
    public BiomeSpecialEffects(int waterColor) { this(waterColor, java.util.Optional.empty(), java.util.Optional.empty()); }

    /** A colour: an int or "#rrggbb". */
    static final com.mojang.serialization.Codec<Integer> COLOR = com.mojang.serialization.Codec.either(com.mojang.serialization.Codec.INT, com.mojang.serialization.Codec.STRING.comapFlatMap(text -> {
        try { return com.mojang.serialization.DataResult.success(Integer.parseInt(text.substring(1), 16)); }
        catch (RuntimeException e) { return com.mojang.serialization.DataResult.error(() -> "Bad colour " + text); }
    }, color -> String.format("#%06x", color))).xmap(either -> either.map(c -> c, c -> c), com.mojang.datafixers.util.Either::left);
    /** The colours as data writes them (an int or "#rrggbb"). */
    public static final com.mojang.serialization.Codec<BiomeSpecialEffects> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            COLOR.optionalFieldOf("water_color", 0x3F76E4).forGetter(BiomeSpecialEffects::waterColor),
            COLOR.optionalFieldOf("grass_color").forGetter(BiomeSpecialEffects::grassColorOverride),
            COLOR.optionalFieldOf("foliage_color").forGetter(BiomeSpecialEffects::foliageColorOverride)
    ).apply(i, BiomeSpecialEffects::new));

    public static class Builder {
        private int waterColor = 0x3F76E4;

        public Builder waterColor(int color) { this.waterColor = color; return this; }

        private java.util.Optional<Integer> grass = java.util.Optional.empty(), foliage = java.util.Optional.empty();

        public Builder grassColorOverride(int color) { this.grass = java.util.Optional.of(color); return this; }
        public Builder foliageColorOverride(int color) { this.foliage = java.util.Optional.of(color); return this; }

        public BiomeSpecialEffects build() { return new BiomeSpecialEffects(waterColor, grass, foliage); }
    }
}
