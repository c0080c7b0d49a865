// Stand-in for the forgeweave tool mod's config: typed keys read as their values (the mod is absent, so each key holds its default).
package dev.torretec.forgeweave.config;

import java.util.List;

public final class ForgeweaveConfig {
    public record Key<T>(String name, T value) {}

    public static final Key<Boolean> GEN_SLIME_ISLANDS = new Key<>("genSlimeIslands", true);
    public static final Key<Boolean> GEN_ISLANDS_IN_SUPERFLAT = new Key<>("genIslandsInSuperflat", false);
    public static final Key<Boolean> SLIME_ISLANDS_ONLY_IN_SURFACE_WORLDS = new Key<>("slimeIslandsOnlyGenerateInSurfaceWorlds", true);
    public static final Key<List<String>> SLIME_ISLAND_BLACKLIST = new Key<>("slimeIslandBlacklist", List.of());
    public static final Key<Integer> SLIME_ISLAND_RATE = new Key<>("slimeIslandRate", 730);
    public static final Key<Integer> MAGMA_ISLAND_RATE = new Key<>("magmaIslandRate", 100);
    public static final Key<Double> ORE_TO_INGOT_RATIO = new Key<>("oreToIngotRatio", 1.0);

    public static <T> T read(Key<T> key) { return key.value(); }

    private ForgeweaveConfig() {}
}
