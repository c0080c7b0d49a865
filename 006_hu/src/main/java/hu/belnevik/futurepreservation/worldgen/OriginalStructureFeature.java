/*
 * A worldgen feature whose kind is one of nether, berry or coral. When placed, it checks the
 * dimension, draws a roll against the kind's threshold, scans one column for a surface, derives a
 * spawn height and checks the biome. It then places the kind's template with a random rotation and
 * mirror, counts the spawner blocks that ended up in the world, and for two kinds schedules a tick
 * on the spawn position. The static helpers hold the per-kind numbers and names. When a system
 * property is set, each outcome is recorded as an Observation in a bounded shared deque that
 * observations() reads.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Places the nether, berry or coral template with its dimension, threshold, Y and biome checks. */
public record OriginalStructureFeature(String kind) implements Feature {
    /**
     * A concurrent deque, so observe and observations need no external locking; observe trims it
     * to the newest 1024 entries.
     */
    private static final ConcurrentLinkedDeque<Observation> OBSERVED = new ConcurrentLinkedDeque<>();

    /**
     * context holds the level's runtime class name, and matchingBlocks is 0 for every rejected
     * outcome.
     */
    public record Observation(String kind, int originX, int originZ, String context, String outcome,
            int roll, String biome, int x, int y, int z, int matchingBlocks) {
    }

    public static final MapCodec<OriginalStructureFeature> CODEC = Codec.STRING
            .fieldOf("kind").xmap(OriginalStructureFeature::new, OriginalStructureFeature::kind);

    /**
     * Runs for every construction, including CODEC decoding, so any other kind fails with
     * IllegalArgumentException.
     */
    public OriginalStructureFeature {
        if (!Set.of("nether", "berry", "coral").contains(kind)) {
            throw new IllegalArgumentException(kind);
        }
    }

    public static List<Observation> observations() {
        // Returns an immutable snapshot, so later observations do not change a list already
        // returned.
        return List.copyOf(OBSERVED);
    }

    private void observe(WorldGenLevel level, BlockPos origin, String outcome, int roll, String biome,
            BlockPos position, int matching) {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case; otherwise nothing is recorded.
        if (!Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            return;
        }
        OBSERVED.add(new Observation(this.kind, origin.getX(), origin.getZ(),
                level.getClass().getName(), outcome, roll, biome, position.getX(), position.getY(),
                position.getZ(), matching));
        while (OBSERVED.size() > 1024) {
            // Drops the oldest entries first, keeping the newest ones.
            OBSERVED.pollFirst();
        }
    }

    @Override
    public MapCodec<OriginalStructureFeature> codec() {
        return CODEC;
    }

    /**
     * Thresholds are out of 1,000,000 because place draws a roll from 1 to 1,000,000 and accepts
     * roll <= threshold: nether passes 20% of the time, berry always and coral 1%.
     */
    public static int threshold(String kind) {
        return switch (kind) {
            case "nether" -> 200000;
            case "berry" -> 1000000;
            case "coral" -> 10000;
            default -> throw new IllegalArgumentException(kind);
        };
    }

    /** Spawn height for each kind, derived from the scanned surface height. */
    public static int spawnY(String kind, int surface, RandomSource random) {
        return switch (kind) {
            // The draw is 0..surface-1, shifted by 24 and made positive: surface 100 with draw 10
            // gives 14, and draw 80 gives 56. Math.max keeps nextInt from receiving 0 when the
            // scan reached y = 0.
            case "nether" -> Math.abs(random.nextInt(Math.max(1, surface)) - 24);
            // Berry spawns 17 to 66 blocks above the surface; a surface of 64 gives 81 to 130.
            case "berry" -> surface + random.nextInt(50) + 17;
            case "coral" -> surface - 1;
            default -> throw new IllegalArgumentException(kind);
        };
    }

    /**
     * Unlike the other helpers, an unknown kind returns false here instead of throwing.
     */
    public static boolean acceptedBiome(String kind, String biome) {
        return switch (kind) {
            case "nether" -> true;
            case "coral" -> biome.equals("minecraft:deep_ocean");
            case "berry" -> Set.of("minecraft:taiga", "minecraft:snowy_plains", "minecraft:snowy_taiga")
                    .contains(biome);
            default -> false;
        };
    }

    public static String templateId(String kind) {
        return switch (kind) {
            case "nether" -> "netherspawn";
            case "berry" -> "berryspawn";
            case "coral" -> "horncoraltest";
            default -> throw new IllegalArgumentException(kind);
        };
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean nether = kind.equals("nether");
        if (!level.getLevel().dimension().equals(nether ? Level.NETHER : Level.OVERWORLD)) {
            return false;
        }
        int roll = random.nextInt(1000000) + 1;
        if (roll > threshold(kind)) {
            observe(level, origin, "threshold_reject", roll, "", origin, 0);
            return false;
        }
        // nextInt(1) always returns 0, so groups is always 1 and the loop body runs exactly once.
        int groups = random.nextInt(1) + 1;
        boolean placed = false;
        for (int group = 0; group < groups; group++) {
            // Each column is 8 to 23 blocks from the origin along X and along Z.
            int x = origin.getX() + random.nextInt(16) + 8;
            int z = origin.getZ() + random.nextInt(16) + 8;
            // The scan always starts at 255, whatever the level's height; if it finds nothing, y
            // ends at 0.
            int y = 255;
            if (nether) {
                // Scan down to the first air block, then on to the next non-air block below it.
                boolean seekingSolid = true;
                for (; y > 0; y--) {
                    if (seekingSolid && level.isEmptyBlock(new BlockPos(x, y, z))) {
                        seekingSolid = false;
                    } else if (!seekingSolid && !level.isEmptyBlock(new BlockPos(x, y, z))) {
                        break;
                    }
                }
            } else {
                // The scan stops only at a block that is both non-empty and solid.
                for (; y > 0; y--) {
                    if (!level.isEmptyBlock(new BlockPos(x, y, z))
                            && level.getBlockState(new BlockPos(x, y, z)).isSolid()) {
                        break;
                    }
                }
            }
            int spawnY = spawnY(kind, y, random);
            // Berry takes its biome from one block below its spawn point; the other kinds use the
            // spawn point itself.
            int biomeSampleY = kind.equals("berry") ? spawnY - 1 : spawnY;
            String biome = level.getBiome(new BlockPos(x, biomeSampleY, z)).unwrapKey().orElseThrow()
                    .identifier().toString();
            if (!acceptedBiome(kind, biome)) {
                observe(level, origin, "biome_reject", roll, biome, new BlockPos(x, spawnY, z), 0);
                continue;
            }
            // A missing template throws instead of skipping, so a bad resource setup fails
            // generation loudly.
            StructureTemplate template = level.getLevel().getStructureTemplateManager()
                    .get(Identifier.parse("futureminecraf:" + templateId(kind))).orElseThrow(() ->
                            new IllegalStateException("Preserved original template missing: " + kind));
            // nextInt(3) chooses only among the first three Rotation constants, and nextInt(2)
            // only among the first two Mirror constants.
            Rotation rotation = Rotation.values()[random.nextInt(3)];
            Mirror mirror = Mirror.values()[random.nextInt(2)];
            BlockPos pos = new BlockPos(x, spawnY, z);
            BlockState state = level.getBlockState(pos);
            level.getLevel().sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            // The spawn position serves both as the placement position and as the pivot, with
            // block update flags 3.
            boolean structurePlaced = template.placeInWorld(level, pos, pos,
                    new StructurePlaceSettings()
                            .setRotation(rotation)
                            .setMirror(mirror)
                            .setIgnoreEntities(false),
                    random, Block.UPDATE_ALL);
            // place returns true if any group placed its template.
            placed |= structurePlaced;
            Block spawner = FuturePreservation.resolveBlock(kind.equals("nether")
                    ? "netherbiomespawner" : kind.equals("berry") ? "berrybushspawn" : "horncoral");
            int matchingSpawners = 0;
            // filterBlocks uses the same rotation and mirror as the placement, so the positions it
            // returns line up with the placed blocks. Only those positions whose world block
            // really is the spawner are counted, and the count feeds only the observation.
            for (StructureTemplate.StructureBlockInfo spawnerBlock : template.filterBlocks(pos,
                    new StructurePlaceSettings().setRotation(rotation).setMirror(mirror), spawner)) {
                if (level.getBlockState(spawnerBlock.pos()).is(spawner)) {
                    matchingSpawners++;
                }
            }
            observe(level, origin, "placed", roll, biome, pos, matchingSpawners);
            // Coral gets no scheduled tick; the other kinds schedule their spawner block 2 ticks
            // ahead at the spawn position.
            if (kind.equals("nether") || kind.equals("berry")) {
                level.scheduleTick(pos, FuturePreservation.resolveBlock(
                        kind.equals("nether") ? "netherbiomespawner" : "berrybushspawn"), 2);
            }
        }
        return placed;
    }
}
