// Stand-in for Minecraft's BiomeSpecialEffects: a biome's colours (here the water colour).
package net.minecraft.world.level.biome;

public record BiomeSpecialEffects(int waterColor, java.util.Optional<Integer> grassColorOverride, java.util.Optional<Integer> foliageColorOverride) {
    public BiomeSpecialEffects(int waterColor) { this(waterColor, java.util.Optional.empty(), java.util.Optional.empty()); }

    public static class Builder {
        private int waterColor = 0x3F76E4;

        public Builder waterColor(int color) { this.waterColor = color; return this; }

        private java.util.Optional<Integer> grass = java.util.Optional.empty(), foliage = java.util.Optional.empty();

        public Builder grassColorOverride(int color) { this.grass = java.util.Optional.of(color); return this; }
        public Builder foliageColorOverride(int color) { this.foliage = java.util.Optional.of(color); return this; }

        public BiomeSpecialEffects build() { return new BiomeSpecialEffects(waterColor, grass, foliage); }
    }
}
