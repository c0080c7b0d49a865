/*
 * Keeps known gateways and their pairings as saved world data and chooses where a trip lands.
 * destination first reuses a stored link if the partner frame still stands. Failing that, it takes
 * the nearest stored gateway in the target dimension within 128 blocks, or else builds a new 2 by
 * 3 gateway near the same X/Z. Every successful choice is paired both ways and flushed, and all
 * store access must run on the server thread.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class NativeDreadlandsGateways {
    /**
     * The dimension and axis are kept as strings for the codec. key() uses dimension, packed
     * bottom position and axis, so remembering the same frame again replaces its entry even if its
     * size changed.
     */
    public record Gate(String dimension, BlockPos bottom, String axis, int width, int height) {
        static final Codec<Gate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("dimension").forGetter(Gate::dimension),
                BlockPos.CODEC.fieldOf("bottom").forGetter(Gate::bottom),
                Codec.STRING.fieldOf("axis").forGetter(Gate::axis),
                Codec.INT.fieldOf("width").forGetter(Gate::width),
                Codec.INT.fieldOf("height").forGetter(Gate::height)
        ).apply(instance, Gate::new));

        public String key() {
            return dimension + "|" + bottom.asLong() + "|" + axis;
        }

        public NativeDreadlandsFrame frame() {
            // Axis.valueOf throws on an unknown name, and the frame constructor throws on bad
            // sizes.
            return new NativeDreadlandsFrame(bottom, Direction.Axis.valueOf(axis), width, height);
        }
    }

    public static final class Store extends SavedData {
        /**
         * Gates are saved as a list and rebuilt into the keyed map on load, where a later
         * duplicate key overwrites an earlier one.
         */
        public static final Codec<Store> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Gate.CODEC.listOf().fieldOf("gates").forGetter(Store::gates),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("links")
                        .forGetter(store -> Map.copyOf(store.links))
        ).apply(instance, Store::new));

        private final Map<String, Gate> gates = new LinkedHashMap<>();
        /**
         * Maps each gate key to its partner's key; pair writes both directions.
         */
        private final Map<String, String> links = new LinkedHashMap<>();

        public Store() {
        }

        private Store(List<Gate> loadedGates, Map<String, String> loadedLinks) {
            for (Gate gate : loadedGates) gates.put(gate.key(), gate);
            links.putAll(loadedLinks);
        }

        public List<Gate> gates() {
            return List.copyOf(gates.values());
        }

        public Gate remember(ResourceKey<Level> dimension, NativeDreadlandsFrame frame) {
            Gate gate = new Gate(dimension.identifier().toString(), frame.bottom(), frame.axis().name(), frame.width(), frame.height());
            gates.put(gate.key(), gate);
            setDirty();
            return gate;
        }

        /**
         * Returns null when the gate has no link or its partner's key is missing from gates.
         */
        public Gate linked(Gate gate) {
            return gates.get(links.get(gate.key()));
        }

        public void pair(Gate first, Gate second) {
            links.put(first.key(), second.key());
            links.put(second.key(), first.key());
            setDirty();
        }
    }

    public static final SavedDataType<Store> TYPE = new SavedDataType<>(
            Identifier.parse("abyssalcraft:dreadlands_gateways"), Store::new, Store.CODEC, null);

    public static Store store(MinecraftServer server) {
        if (!server.isSameThread()) throw new IllegalStateException("Gateway data requires server thread");
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public static void flush(MinecraftServer server) {
        // Writes the dirty saved data and waits for it to finish.
        server.getDataStorage().saveAndJoin();
    }

    private static boolean valid(ServerLevel level, Gate gate) {
        // Loads the chunk so find reads real blocks. Because portal is required, an unlit or
        // broken frame fails.
        level.getChunk(gate.bottom());
        return NativeDreadlandsFrame.find(level, gate.bottom(), gate.frame().axis(), true) != null;
    }

    public static NativeDreadlandsFrame destination(ServerLevel origin, NativeDreadlandsFrame sourceFrame, ServerLevel target) {
        Store store = store(origin.getServer());
        // The source is recorded even on a plain lookup, so every gateway used becomes a candidate
        // for later trips.
        Gate source = store.remember(origin.dimension(), sourceFrame);
        Gate linked = store.linked(source);
        if (linked != null && linked.dimension().equals(target.dimension().identifier().toString()) && valid(target, linked))
            return linked.frame();

        // 16,384 is 128 squared. distSqr includes Y, and coordinates are compared unscaled across
        // dimensions.
        List<Gate> existing = store.gates().stream()
                .filter(gate -> gate.dimension().equals(target.dimension().identifier().toString()))
                .filter(gate -> gate.bottom().distSqr(sourceFrame.bottom()) <= 16_384.0D)
                .sorted(Comparator.comparingDouble(gate -> gate.bottom().distSqr(sourceFrame.bottom())))
                .toList();
        for (Gate candidate : existing) {
            if (valid(target, candidate)) {
                store.pair(source, candidate);
                flush(origin.getServer());
                return candidate.frame();
            }
        }

        // Clamps the origin so the search offsets stay within the coordinate range.
        int originX = Math.clamp(sourceFrame.bottom().getX(), -29_999_800, 29_999_800);
        int originZ = Math.clamp(sourceFrame.bottom().getZ(), -29_999_800, 29_999_800);
        // Tries rings of radius 0, 8, 16, 24 and 32. Skipping inner points keeps only each ring's
        // perimeter, giving 1+8+16+24+32 = 81 candidates.
        for (int radius = 0; radius <= 32; radius += 8) {
            for (int dx = -radius; dx <= radius; dx += 8) {
                for (int dz = -radius; dz <= radius; dz += 8) {
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int x = originX + dx;
                    int z = originZ + dz;
                    // Loads the chunks around the candidate before its heightmap is read.
                    for (int chunkX = x - 4 >> 4; chunkX <= x + 5 >> 4; chunkX++) {
                        for (int chunkZ = z - 4 >> 4; chunkZ <= z + 5 >> 4; chunkZ++) {
                            target.getChunk(chunkX, chunkZ);
                        }
                    }
                    // Places the frame bottom 2 above the surface (leaves ignored) but at least 4
                    // above sea level. Spots where y+4 reaches the world's top are skipped.
                    int y = Math.max(target.getSeaLevel() + 4,
                            target.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 2);
                    if (y + 4 >= target.getMaxY()) continue;
                    NativeDreadlandsFrame generated = new NativeDreadlandsFrame(new BlockPos(x, y, z), sourceFrame.axis(), 2, 3);
                    // With no player, build skips permission checks. A natural build adds the
                    // platform and the protection check, and any failure moves on to the next
                    // candidate.
                    if (generated.build(target, null, true)) {
                        Gate created = store.remember(target.dimension(), generated);
                        store.pair(source, created);
                        flush(origin.getServer());
                        return generated;
                    }
                }
            }
        }
        // Returns null when all 81 candidates fail.
        return null;
    }

    private NativeDreadlandsGateways() {
    }
}
