/*
 * Decides whether a NativeAbyStronghold box should be rejected, working throughout on the box
 * grown by eight blocks on every side. predictedConflict regenerates the starts of other structure
 * sets near the box and reports any that would overlap it. reserved rejects boxes that cross the
 * world border or overlap a box saved in the world's reservation file for the same dimension. Both
 * methods are stateless and return true at the first conflict they find.
 */
package hu.belnevik.abyssal.forge;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

final class NativeAbyStrongholdProtection {
    /**
     * Grows every face by 8 blocks, so a box spanning X 0..15 becomes -8..23; both checks use this
     * margin.
     */
    static BoundingBox padded(BoundingBox box) {
        return new BoundingBox(
                box.minX() - 8,
                box.minY() - 8,
                box.minZ() - 8,
                box.maxX() + 8,
                box.maxY() + 8,
                box.maxZ() + 8);
    }

    /**
     * Rebuilds structure placement for the context's seed, random state and biome source, then
     * tries each other structure that could spawn in this biome source in every nearby chunk its
     * set's placement selects, returning true as soon as one valid start's box meets the padded
     * box.
     */
    static boolean predictedConflict(
            Structure.GenerationContext context,
            BoundingBox box) {
        var padded = padded(box);
        var registry = context
                .registryAccess()
                .lookupOrThrow(Registries.STRUCTURE_SET);
        var state = ChunkGeneratorStructureState.createForNormal(
                context.randomState(),
                context.seed(),
                new ChunkPos(0, 0),
                context.biomeSource(),
                registry);
        for (var structureSet : state.possibleStructureSets()) {
            var set = structureSet.value();
            // NativeAbyStronghold is excluded so the structure never conflicts with itself, and
            // structures whose biomes the biome source can never produce are dropped.
            var candidates = set.structures().stream()
                    .map(entry -> entry.structure())
                    .<Holder<Structure>>filter(
                            candidate -> !(candidate.value() instanceof NativeAbyStronghold)
                                    && candidate
                                    .value()
                                    .biomes()
                                    .stream()
                                    .anyMatch(context.biomeSource().possibleBiomes()::contains))
                    .toList();
            // Sets with no eligible structure skip the chunk scan entirely.
            if (candidates.isEmpty()) {
                continue;
            }
            // Scan the chunks covered by the padded box plus an 8-chunk margin
            for (var x = Math.floorDiv(padded.minX(), 16) - 8; x <= Math.floorDiv(padded.maxX(), 16) + 8; x++) {
                for (var z = Math.floorDiv(padded.minZ(), 16) - 8; z <= Math.floorDiv(padded.maxZ(), 16) + 8; z++) {
                    // Only chunks where this set's placement would actually start a structure are
                    // worth generating.
                    if (!set.placement().isStructureChunk(state, x, z)) {
                        continue;
                    }
                    for (var candidate : candidates) {
                        var structure = candidate.value();
                        // Generation runs for NativeWasteland.DIMENSION with the structure's own
                        // biome list as the biome test, so a start can come back invalid when
                        // placement fails there.
                        var start = structure.generate(
                                candidate,
                                NativeWasteland.DIMENSION,
                                context.registryAccess(),
                                context.chunkGenerator(),
                                context.biomeSource(),
                                context.climateSampler(),
                                context.randomState(),
                                context.structureTemplateManager(),
                                context.seed(),
                                new ChunkPos(x, z),
                                0,
                                context.heightAccessor(),
                                structure.biomes()::contains);
                        if (start.isValid()
                                && start.getBoundingBox().intersects(padded)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Boxes outside the world border or with unreadable reservation data count as reserved
    static boolean reserved(WorldGenLevel level, BoundingBox box) {
        var padded = padded(box);
        var serverLevel = level.getLevel();
        // Only the two opposite corners of the padded box are tested against the border.
        if (!serverLevel.getWorldBorder().isWithinBounds(
                new BlockPos(
                        padded.minX(), padded.minY(), padded.minZ()))
                || !serverLevel.getWorldBorder().isWithinBounds(
                new BlockPos(
                        padded.maxX(), padded.maxY(), padded.maxZ()))) {
            return true;
        }
        // With no reservation file present nothing is reserved, so the box is accepted.
        var path = serverLevel.getServer()
                .getWorldPath(LevelResource.ROOT)
                .resolve("data/roguelike/structure_reservations.dat");
        if (Files.notExists(path)) {
            return false;
        }
        try {
            // The file is compressed NBT that must hold a "reservations" list under "data"; any
            // other shape counts as reserved.
            var reservations = NbtIo
                    .readCompressed(path, NbtAccounter.unlimitedHeap())
                    .getCompoundOrEmpty("data")
                    .get("reservations");
            if (!(reservations instanceof ListTag list)) {
                return true;
            }
            for (var tag : list) {
                if (!(tag instanceof CompoundTag saved)) {
                    return true;
                }
                // A missing dimension string or an unparsable box throws here, and the catch below
                // turns that into reserved.
                var dimension = saved
                        .getString("dimension")
                        .orElseThrow();
                var reservation = BoundingBox.CODEC
                        .parse(NbtOps.INSTANCE, saved.get("box"))
                        .getOrThrow();
                // Reservations from other dimensions are ignored; the comparison is on the
                // dimension identifier string.
                if (dimension.equals(serverLevel.dimension().identifier().toString())
                        && reservation.intersects(padded)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            return true;
        }
        return false;
    }
}
