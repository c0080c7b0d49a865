/*
 * Places ore veins in a single realm following a list of Veins rules, then hands the chunk to an
 * AfterOres hook. register creates the feature type with a lazily built codec and returns an
 * Admission that is not yet bound. place draws every vein from a Random derived from the world
 * seed and the chunk. commit writes a vein only when the admission approves its bounding box and
 * every block in it is writable, and it replaces only the rule's target block.
 */
package hu.belnevik.aoa.lane4;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.deeplands.DeeplandsOreGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Deterministic AoA ore placement only inside the named realm. */
public final class LaneOreDecoration implements Feature {
    /**
     * Each rule places count veins per chunk; maxY below minY or a negative maxSize makes nextInt
     * throw.
     */
    public record Veins(RegistryObject<Block> output, RegistryObject<Block> target, int count,
                         int minY, int maxY, int minSize, int maxSize) {
    }

    @FunctionalInterface
    public interface AfterOres {
        /**
         * This runs with the same Random after the veins, so its draws depend on how many the
         * veins consumed.
         */
        boolean decorate(WorldGenRegion level, int chunkX, int chunkZ, Random random);
    }

    private final String realm;
    private final LaneFreshPopulation.Admission admission;
    private final AfterOres afterOres;
    private final List<Veins> rules;
    private final Supplier<MapCodec<LaneOreDecoration>> codec;

    private LaneOreDecoration(String realm,
                               LaneFreshPopulation.Admission admission, List<Veins> rules,
                               AfterOres afterOres,
                               Supplier<MapCodec<LaneOreDecoration>> codec) {
        this.realm = realm;
        this.admission = admission;
        this.afterOres = afterOres;
        // The copy keeps later changes to the caller's list out of placement.
        this.rules = List.copyOf(rules);
        this.codec = codec;
    }

    /** Registers the feature type on the mod bus and returns its still unbound admission. */
    public static LaneFreshPopulation.Admission register(
            String realm, List<Veins> rules, AfterOres afterOres, FMLJavaModLoadingContext context) {
        LaneFreshPopulation.Admission admission = new LaneFreshPopulation.Admission();
        DeferredRegister features = DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
        // The codec is built once under the lock and its factory passes this supplier back in, so
        // every decoded instance shares it.
        Supplier<MapCodec<LaneOreDecoration>> codec = new Supplier<>() {
            private MapCodec<LaneOreDecoration> value;

            @Override
            public synchronized MapCodec<LaneOreDecoration> get() {
                if (value == null) value = MapCodec.unit(() -> new LaneOreDecoration(realm, admission,
                        rules, afterOres, this));
                return value;
            }
        };
        features.register("lane4_" + realm + "_ores", codec);
        features.register(context.getModBusGroup());
        // The caller must install an ApprovedPlacement; until then commit refuses every vein,
        // although afterOres still runs.
        return admission;
    }

    @Override
    public MapCodec<LaneOreDecoration> codec() {
        return codec.get();
    }

    @Override
    public boolean place(WorldGenLevel accessor, ChunkGenerator generator, RandomSource source, BlockPos origin) {
        // Returns false outside a WorldGenRegion or when the dimension id differs from
        // AoaLegacy.id(realm).
        if (!(accessor instanceof WorldGenRegion region) || !accessor.getLevel()
                .dimension().identifier().equals(AoaLegacy.id(realm))) {
            return false;
        }
        // >> 4 rounds down, so block x -1 falls in chunk -1.
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;
        // The given RandomSource is ignored, so the same seed and chunk always give the same
        // veins.
        Random random = LaneFreshPopulation.random(accessor.getSeed(), chunkX, chunkZ);
        boolean changed = false;
        for (Veins rule : rules) {
            for (int vein = 0; vein < rule.count(); vein++) {
                // Draws 0..maxSize and raises anything lower to minSize; with minSize 4 and
                // maxSize 8, draws 0 to 4 all give 4.
                int size = Math.max(rule.minSize(), random.nextInt(rule.maxSize() + 1));
                // The x and z offsets are 1..16 from the chunk corner, so a centre can fall one
                // block into the next chunk.
                BlockPos center = new BlockPos((chunkX << 4) + 1 + random.nextInt(16),
                        rule.minY() + random.nextInt(rule.maxY() - rule.minY() + 1),
                        (chunkZ << 4) + 1 + random.nextInt(16));
                List<BlockPos> positions = new ArrayList<>();
                // Per vein the draws come in this order: size, x, y and z, then whatever the
                // geometry consumes.
                DeeplandsOreGeometry.visit(size, center, random, positions::add);
                changed |= commit(accessor, region, rule, positions);
            }
        }
        // afterOres is on the left of ||, so it always runs.
        return afterOres.decorate(region, chunkX, chunkZ, random) || changed;
    }

    private boolean commit(WorldGenLevel accessor, WorldGenRegion region, Veins rule, List<BlockPos> positions) {
        Optional<BoundingBox> bounds = BoundingBox.encapsulatingPositions(positions);
        // With no positions the box is empty and nothing is written.
        if (bounds.isEmpty() || !admission.allows(accessor.getLevel(), bounds.get())) return false;
        // One unwritable position drops the whole vein before any block is changed.
        for (BlockPos position : positions) if (!LaneFreshPopulation.writable(region, position)) return false;
        Block host = rule.target().get();
        BlockState ore = rule.output().get().defaultBlockState();
        boolean changed = false;
        for (BlockPos position : positions) {
            if (accessor.getBlockState(position).is(host)) {
                // Flag 2 sends the change to clients without notifying neighbours.
                changed |= accessor.setBlock(position, ore, Block.UPDATE_CLIENTS);
            }
        }
        return changed;
    }
}
