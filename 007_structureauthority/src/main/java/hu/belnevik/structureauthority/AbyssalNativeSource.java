/*
 * Checks that a catalog and a live server level match one fixed Abyssal stronghold setup, and
 * fails closed on any deviation. exactRule pins every field of the stronghold rule, and the other
 * checks build on it. validateCatalog only appends error messages, for a changed rule or for
 * absent class and resource entries. generator accepts just two dimensions whose generator class,
 * heights, single biome and codec encoding all match. placement matches by id and class name, and
 * positions turns the ring provider's coordinates into chunk positions. The methods share only
 * constants.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import hu.belnevik.abyssal.forge.NativeAbyssalStrongholdRings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Exact reviewed Abyssal finite members. */
public final class AbyssalNativeSource {
    public static final String STRONGHOLD = "abyssalcraft:aby_stronghold";
    static final String STRUCTURE = "hu.belnevik.abyssal.forge.NativeAbyStronghold";
    static final String PLACEMENT = "hu.belnevik.abyssal.forge.NativeAbyStrongholdPlacement";
    static final int PIECE_RADIUS = 129;
    static final int WRITE_FRINGE = 1;

    static final List<String> CLASS_ANCHORS = List.of(
        "NativeWastelandGenerator", "NativeWastelandNoise", "NativeWastelandCaves",
        "NativeDreadlandsGenerator", "NativeDreadlandsCaves", "NativeAbyStronghold",
        "NativeAbyStrongholdPieces", "NativeAbyStrongholdPiece",
        "NativeAbyStrongholdPlacement", "NativeAbyssalStrongholdRings",
        "NativeAbyStrongholdProtection", "NativeWastelandProtection",
        "NativeWastelandLake", "NativeWastelandOres", "NativeWastelandVegetation",
        "NativeProtectedOreFeature", "NativeWastelandFrame", "NativeDreadlandsFrame");

    private AbyssalNativeSource() {}

    /**
     * Returns false for a null rule instead of throwing. All five fields must match, and both id
     * and type must equal the STRONGHOLD string.
     */
    static boolean exactRule(Catalog.Rule r) {
        return r != null && r.id().equals(STRONGHOLD)
            && r.type().equals(STRONGHOLD)
            && r.javaClass().equals(STRUCTURE)
            && r.pieceRadius() == PIECE_RADIUS
            && r.writeFringe() == WRITE_FRINGE;
    }

    static void validateCatalog(JsonObject raw,
            Map<String, Catalog.Rule> rules, List<String> errors) {
        // A catalog without the stronghold rule skips every check, so it gets no errors from here.
        if (!rules.containsKey(STRONGHOLD)) return;
        if (!exactRule(rules.get(STRONGHOLD)))
            errors.add("Changed reviewed Abyssal finite rule");
        JsonObject classes = raw.getAsJsonObject("classes");
        // Each anchor becomes a key such as hu/belnevik/abyssal/forge/NativeAbyStronghold.class. Every
        // absent key adds its own error, so several errors can build up in one call.
        for (String name : CLASS_ANCHORS)
            if (!classes.has("hu/belnevik/abyssal/forge/" + name + ".class"))
                errors.add("Missing reviewed Abyssal code " + name);
        JsonObject resources = raw.getAsJsonObject("resources");
        // Ids carry the abyssalcraft namespace, for example
        // "abyssalcraft:dimension/dreadlands.json".
        for (String id : List.of(
                "dimension/abyssal_wasteland.json",
                "dimension/dreadlands.json",
                "worldgen/structure/aby_stronghold.json",
                "worldgen/structure_set/aby_strongholds.json"))
            if (!resources.has("abyssalcraft:" + id))
                errors.add("Missing reviewed Abyssal resource " + id);
    }

    /** Accepts only the reviewed native generator of the two Abyssal dimensions
     * with its exact geometry, single biome and canonical encoding; everything
     * else fails closed. */
    static boolean generator(ServerLevel level,
            Catalog catalog) {
        // The rule is checked again here, so a changed catalog rule rejects every live level
        // before the generator is even looked at.
        if (!exactRule(catalog.rules.get(STRONGHOLD))) return false;
        ChunkGenerator g =
            level.getChunkSource().getGenerator();
        String dimension = level.dimension().identifier().toString();
        String generator;
        String biome;
        // Each accepted dimension picks its own expected generator class and sole biome. Any other
        // dimension returns false here.
        if (dimension.equals("abyssalcraft:abyssal_wasteland")) {
            generator = "hu.belnevik.abyssal.forge.NativeWastelandGenerator";
            biome = "abyssalcraft:abyssal_wastelands";
        } else if (dimension.equals("abyssalcraft:dreadlands")) {
            generator = "hu.belnevik.abyssal.forge.NativeDreadlandsGenerator";
            biome = "abyssalcraft:dreadlands";
        } else return false;
        // The class names must match exactly, and the biome source must be exactly
        // FixedBiomeSource, so subclasses fail. Both the generator and the level must span Y 0 to
        // 255: depth 256, height 256, max Y 255.
        if (!g.getClass().getName().equals(generator)
            || g.getBiomeSource().getClass()
                != FixedBiomeSource.class
            || g.getMinY() != 0 || g.getGenDepth() != 256
            || g.getSeaLevel() != 63 || level.getMinY() != 0
            || level.getHeight() != 256 || level.getMaxY() != 255) return false;
        Set<Holder<Biome>> biomes =
            g.getBiomeSource().possibleBiomes();
        // There must be exactly one biome, and its key must equal the expected id. An unkeyed
        // holder maps to "", which never equals a non-empty id, so an inline biome fails.
        if (biomes.size() != 1 || biomes.stream()
            .anyMatch(h -> !h.unwrapKey()
                .map(k -> k.identifier().toString()).orElse("")
                .equals(biome))) return false;
        try {
            // Compare the complete registry-bound encoding against the
            // expected type and biome.
            JsonObject expected = new JsonObject();
            // The expected object holds only these two properties, so any extra field in the live
            // encoding makes equals return false.
            expected.addProperty("type", dimension);
            expected.addProperty("biome", biome);
            return ChunkGenerator.CODEC
                .encodeStart(RegistryOps.create(
                    JsonOps.INSTANCE,
                    level.registryAccess()), g).getOrThrow()
                .equals(expected);
        } catch (RuntimeException ignored) {
            // Errors from encoding or getOrThrow become a rejection instead of propagating.
            return false;
        }
    }

    static boolean placement(
            StructurePlacement p,
            String id) {
        // The id is tested first with STRONGHOLD.equals, so a null id gives false. A null
        // placement still throws when the id matches.
        return STRONGHOLD.equals(id) && p.getClass().getName().equals(PLACEMENT);
    }

    /**
     * Converts the provider's ring coordinates to chunk positions; any count
     * other than 128 is rejected.
     */
    static List<ChunkPos> positions(long seed) {
        List<NativeAbyssalStrongholdRings.Coord> coords =
            NativeAbyssalStrongholdRings.coordinates(seed);
        // A provider that returns any other count throws instead of giving a partial list.
        if (coords.size() != 128) throw new IllegalStateException(
            "Changed author128 ring provider");
        ArrayList<ChunkPos> out = new ArrayList<>(128);
        for (var c : coords) out.add(new ChunkPos(c.x(), c.z()));
        // The caller gets an unmodifiable copy.
        return List.copyOf(out);
    }
}
