/*
 * Stores wasteland gateway frames per server as saved data, keyed by dimension, bottom position
 * and axis, with symmetric links between pairs of gates. `destination` is the main path and runs
 * in three tiers. It first records the entered frame, then tries its linked partner in the target
 * dimension. Failing that, it takes the nearest valid stored gate within 128 blocks, and as a last
 * resort it searches outward rings to build a fresh 2x3 frame. Every new pairing is marked dirty
 * and flushed to disk at once. `store` must be called on the server thread.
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

/** Saved wasteland gateway frames and their pairwise links. */
public final class NativeWastelandGateways
{
    /**
     * The axis is kept as the `Direction.Axis` enum name so `frame()` can turn it back with
     * `valueOf`, which throws for any other string.
     */
    public record Gate(String dimension, BlockPos bottom, String axis, int width, int height)
    {
        static final Codec<Gate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("dimension").forGetter(Gate::dimension),
            BlockPos.CODEC.fieldOf("bottom").forGetter(Gate::bottom),
            Codec.STRING.fieldOf("axis").forGetter(Gate::axis),
            Codec.INT.fieldOf("width").forGetter(Gate::width),
            Codec.INT.fieldOf("height").forGetter(Gate::height)).apply(instance, Gate::new));

        /** One key per dimension, position and axis. */
        public String key()
        {
            // Width and height are not part of the key, so remembering a frame with the same
            // dimension, bottom and axis replaces the earlier gate instead of adding a second one.
            return dimension + "|" + bottom.asLong() + "|" + axis;
        }

        public NativeWastelandFrame frame()
        {
            return new NativeWastelandFrame(bottom, Direction.Axis.valueOf(axis), width, height);
        }
    }

    public static final class Store extends SavedData
    {
        public static final Codec<Store> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Gate.CODEC.listOf().fieldOf("gates").forGetter(Store::gates),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("links").forGetter(store -> Map.copyOf(store.links))).apply(instance, Store::new));

        /**
         * Insertion order keeps `gates()` and the saved list stable; replacing an existing key
         * keeps its original position.
         */
        private final Map<String, Gate> gates = new LinkedHashMap<>();
        private final Map<String, String> links = new LinkedHashMap<>();

        public Store()
        {
        }

        /**
         * Used only by the codec when decoding; if the saved list holds two gates with the same
         * key, the later one wins.
         */
        private Store(List<Gate> savedGates, Map<String, String> savedLinks)
        {
            for (Gate gate : savedGates)
                gates.put(gate.key(), gate);
            links.putAll(savedLinks);
        }

        public List<Gate> gates()
        {
            // Returns a snapshot, so `destination` can iterate candidates while `pair` and
            // `remember` change the store.
            return List.copyOf(gates.values());
        }

        /** Records the frame as a gateway in the given dimension and returns it. */
        public Gate remember(ResourceKey<Level> dimension, NativeWastelandFrame frame)
        {
            // The dimension is stored as its identifier string, which is what `destination`
            // compares against `target.dimension().identifier().toString()`.
            Gate gate = new Gate(dimension.identifier().toString(), frame.bottom(), frame.axis().name(), frame.width(), frame.height());
            gates.put(gate.key(), gate);
            // Marking dirty lets the data storage write the change on its next save; nothing is
            // written here.
            setDirty();
            return gate;
        }

        public Gate linked(Gate source)
        {
            // With no link, `links.get` yields null and `LinkedHashMap.get(null)` also returns
            // null, so unlinked gates give null.
            return gates.get(links.get(source.key()));
        }

        public void pair(Gate first, Gate second)
        {
            // Both directions are written, so either gate can later find the other through
            // `linked`.
            links.put(first.key(), second.key());
            links.put(second.key(), first.key());
            setDirty();
        }
    }

    public static final SavedDataType<Store> TYPE = new SavedDataType<>(
            Identifier.parse("abyssalcraft:wasteland_gateways"), Store::new, Store.CODEC, null);

    public static Store store(MinecraftServer server)
    {
        // Throws `IllegalStateException` when called off the server thread, before any data is
        // touched.
        if (!server.isSameThread())
            throw new IllegalStateException("Gateway data requires server thread");
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public static void flush(MinecraftServer server)
    {
        // Blocks until the pending saved data has been written, so a new pairing persists right
        // away.
        server.getDataStorage().saveAndJoin();
    }

    private static boolean valid(ServerLevel level, Gate gate)
    {
        // Loading the chunk first makes `find` inspect real blocks at the stored position.
        level.getChunk(gate.bottom());
        return NativeWastelandFrame.find(level, gate.bottom(), gate.frame().axis(), true) != null;
    }

    /**
     * Reuses the linked frame if it is still present, else the nearest valid stored gateway
     * within 128 blocks, else builds a new frame near the entered position.
     */
    public static NativeWastelandFrame destination(ServerLevel source, NativeWastelandFrame entered, ServerLevel target)
    {
        Store store = store(source.getServer());
        // Every traversal re-records the entered frame, even when the linked partner is reused;
        // that case only marks dirty and does not flush.
        Gate current = store.remember(source.dimension(), entered);
        Gate preferred = store.linked(current);
        // The partner must live in the target dimension and still form a frame there; otherwise
        // the search falls through to nearby candidates.
        if (preferred != null && preferred.dimension().equals(target.dimension().identifier().toString()) && valid(target, preferred))
            return preferred.frame();

        // The value 16,384 is 128 squared. Block coordinates are compared directly across
        // dimensions, nearest first, and the first valid candidate becomes the new partner.
        for (Gate candidate : store.gates().stream()
                .filter(gate -> gate.dimension().equals(target.dimension().identifier().toString()))
                .filter(gate -> gate.bottom().distSqr(entered.bottom()) <= 16_384D)
                .sorted(Comparator.comparingDouble(gate -> gate.bottom().distSqr(entered.bottom())))
                .toList())
            if (valid(target, candidate))
            {
                store.pair(current, candidate);
                flush(source.getServer());
                return candidate.frame();
            }

        // Clamping keeps every probed position, center plus up to 32, within ±29,999,832.
        int centerX = Math.clamp(entered.bottom().getX(), -29_999_800, 29_999_800);
        int centerZ = Math.clamp(entered.bottom().getZ(), -29_999_800, 29_999_800);
        // Square rings at offsets 0, 8, 16, 24 and 32 hold 1, 8, 16, 24 and 32 sites, 81 in total,
        // tried from the inside out.
        for (int range = 0; range <= 32; range += 8)
            for (int x = -range; x <= range; x += 8)
                for (int z = -range; z <= range; z += 8)
                {
                    // Interior points of a ring were already visited by smaller rings. For
                    // example, at range 16 the point (8, 0) is skipped.
                    if (range > 0 && Math.abs(x) != range && Math.abs(z) != range)
                        continue;
                    int absoluteX = centerX + x;
                    int absoluteZ = centerZ + z;
                    // Loads every chunk touching absolute X and Z from -4 to +5. For example,
                    // absoluteX 20 covers blocks 16..25, which is only chunk 1.
                    for (int chunkX = (absoluteX - 4) >> 4; chunkX <= (absoluteX + 5) >> 4; chunkX++)
                        for (int chunkZ = (absoluteZ - 4) >> 4; chunkZ <= (absoluteZ + 5) >> 4; chunkZ++)
                            target.getChunk(chunkX, chunkZ);
                    // The frame sits at least four above sea level, or two above the highest
                    // motion-blocking non-leaf block, whichever is higher.
                    int y = Math.max(target.getSeaLevel() + 4,
                            target.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, absoluteX, absoluteZ) + 2);
                    // Sites too close to the top of the world are skipped so the frame fits below
                    // `getMaxY`.
                    if (y + 4 >= target.getMaxY())
                        continue;
                    NativeWastelandFrame candidate = new NativeWastelandFrame(new BlockPos(absoluteX, y, absoluteZ), entered.axis(), 2, 3);
                    if (candidate.build(target, null, true))
                    {
                        // The built frame is stored and linked to the entered gate in one step.
                        store.pair(current, store.remember(target.dimension(), candidate));
                        flush(source.getServer());
                        return candidate;
                    }
                }
        // Null means all 81 sites failed to build.
        return null;
    }

    private NativeWastelandGateways()
    {
    }
}
