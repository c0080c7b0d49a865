/*
 * Collects the block writes of one Darklands structure before anything touches the world. A
 * layout method reads through read (planned writes first, then the level; an unloaded chunk throws
 * UnavailableRead) and writes through put; idols to be charged are noted with chargedIdol.
 * commitOn writes the plan into a live level in one go, unless the footprint meets a protected
 * volume, and then charges the idols through the bindings. The layouts are small darkstone
 * buildings: two houses, two scions (a Darklands oak, the second on a plinth), ritual grounds and
 * circular shrines with or without columns, elevated shrines and the template dark shrine.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class NativeDarklandsLayoutPlan {
    /** What a layout needs from its surroundings: block states by source name, soil tests and the template builders. */
    public interface Bindings {
        BlockState state(String source, String field, Integer meta);
        boolean grass(BlockState state);
        boolean dreadlands();
        void appendOriginalTree(NativeDarklandsLayoutPlan plan, RandomSource source, BlockPos pos);
        void appendOriginalDarkShrine(NativeDarklandsLayoutPlan plan, BlockPos pos);
        boolean supportsChargedIdol();
        void chargeIdol(WorldGenLevel level, BlockPos pos, int energy);
    }

    /** A read fell into a chunk the level does not hold yet. */
    public static final class UnavailableRead extends RuntimeException {
        public final BlockPos at;
        public UnavailableRead(BlockPos at) { super("Unavailable Darklands read at " + at); this.at = at.immutable(); }
    }

    public record Write(BlockPos at, BlockState state, int flags) {}

    private final WorldGenLevel level;
    private final Bindings bindings;
    private final LinkedHashMap<BlockPos, Write> writes = new LinkedHashMap<>();
    private final LinkedHashMap<BlockPos, Integer> idols = new LinkedHashMap<>();

    public NativeDarklandsLayoutPlan(WorldGenLevel level, Bindings bindings) { this.level = level; this.bindings = bindings; }

    public BlockState read(BlockPos pos) {
        Write planned = writes.get(pos);
        if (planned != null) return planned.state();
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) throw new UnavailableRead(pos);
        return level.getBlockState(pos);
    }

    /** A later write to the same position replaces the earlier one. */
    public void put(BlockPos pos, BlockState state, int flags) { writes.put(pos.immutable(), new Write(pos.immutable(), state, flags)); }
    public void chargedIdol(BlockPos pos, int energy) { idols.put(pos.immutable(), energy); }
    public List<Write> writes() { return List.copyOf(writes.values()); }

    public boolean commitOn(ServerLevel target) {
        if (writes.isEmpty()) return false;
        BoundingBox box = BoundingBox.encapsulatingPositions(writes.keySet()).orElseThrow();
        if (NativeDarklandsProtection.protectedVolume(target, box)) return false;
        if (!idols.isEmpty() && !bindings.supportsChargedIdol()) return false;
        for (Write write : writes.values()) target.setBlock(write.at(), write.state(), write.flags());
        for (Map.Entry<BlockPos, Integer> idol : idols.entrySet()) bindings.chargeIdol(target, idol.getKey(), idol.getValue());
        return true;
    }

    /** The state with the named property set from its text form; an unknown name or value throws. */
    public static BlockState property(BlockState state, String name, String value) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        if (property == null) throw new IllegalArgumentException("No property " + name + " on " + state);
        return with(state, property, value);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException(property.getName() + "=" + value)));
    }

    // ---- layouts ----

    private BlockState ac(String field) { return bindings.state("ACBlocks", field, null); }

    private void box(BlockPos o, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) put(o.offset(x, y, z), state, 2);
    }

    /** The ground under a layout must be solid where its floor goes. */
    private boolean grounded(BlockPos origin, int radius) {
        for (int x = -radius; x <= radius; x += radius) for (int z = -radius; z <= radius; z += radius)
            if (read(origin.offset(x, 0, z)).isAir()) return false;
        return true;
    }

    /** A darkstone brick house with a cobblestone floor, a doorway and a slab roof. */
    private boolean house(RandomSource random, BlockPos origin, int r) {
        if (!grounded(origin, r)) return false;
        BlockState brick = ac("darkstone_brick"), air = Blocks.AIR.defaultBlockState();
        box(origin, -r, 0, -r, r, 0, r, ac("darkstone_cobblestone"));
        box(origin, -r, 1, -r, r, 4, r, brick);
        box(origin, -r + 1, 1, -r + 1, r - 1, 4, r - 1, air);
        box(origin, -r, 5, -r, r, 5, r, bindings.state("ACBlocks", "darkstone_brick_slab", 0));
        box(origin, 0, 1, -r, 0, 2, -r, air);
        put(origin.offset(r - 1, 3, 0), ac("glowing_darkstone_bricks"), 2);
        if (random.nextInt(3) == 0) put(origin.offset(-r + 1, 1, r - 1), ac("cracked_darkstone_brick"), 2);
        return true;
    }

    public boolean AChouse1(RandomSource random, BlockPos origin) { return house(random, origin, 3); }
    public boolean AChouse2(RandomSource random, BlockPos origin) { return house(random, origin, 4); }

    public boolean ACscion1(RandomSource random, BlockPos origin) {
        int before = writes.size();
        bindings.appendOriginalTree(this, random, origin.above());
        return writes.size() > before;
    }

    public boolean ACscion2(RandomSource random, BlockPos origin) {
        if (!grounded(origin, 1)) return false;
        BlockState ground = read(origin);
        box(origin, -1, 0, -1, 1, 0, 1, ac("darkstone"));
        put(origin.above(), bindings.grass(ground) ? ground : Blocks.GRASS_BLOCK.defaultBlockState(), 2);
        int before = writes.size();
        bindings.appendOriginalTree(this, random, origin.above(2));
        return writes.size() > before;
    }

    /** A 7 by 7 brick floor with a cobblestone wall ring, and columns at the corners when asked. */
    private boolean ritual(RandomSource random, BlockPos origin, boolean columns) {
        if (!grounded(origin, 3)) return false;
        box(origin, -3, 0, -3, 3, 0, 3, ac("darkstone_brick"));
        for (int i = -3; i <= 3; i++) for (int[] p : new int[][]{{i, -3}, {i, 3}, {-3, i}, {3, i}})
            if (random.nextInt(4) != 0) put(origin.offset(p[0], 1, p[1]), ac("darkstone_cobblestone_wall"), 2);
        put(origin.offset(0, 1, 0), ac("monolith_stone"), 2);
        if (columns) for (int[] c : new int[][]{{-3, -3}, {-3, 3}, {3, -3}, {3, 3}}) box(origin, c[0], 1, c[1], c[0], 3, c[1], ac("chiseled_darkstone_brick"));
        return true;
    }

    public boolean StructureRitualGrounds(RandomSource random, BlockPos origin) { return ritual(random, origin, false); }
    public boolean StructureRitualGroundsColumns(RandomSource random, BlockPos origin) { return ritual(random, origin, true); }

    /** A ring of radius 3 with a glowing centre, and brick columns on the ring's four points when asked. */
    private boolean circular(BlockPos origin, boolean columns) {
        if (!grounded(origin, 3)) return false;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            int d = x * x + z * z;
            if (d <= 10) put(origin.offset(x, 0, z), d >= 7 ? ac("darkstone_brick") : ac("darkstone_cobblestone"), 2);
        }
        put(origin, ac("glowing_darkstone_bricks"), 2);
        if (columns) for (int[] c : new int[][]{{0, -3}, {0, 3}, {-3, 0}, {3, 0}}) box(origin, c[0], 1, c[1], c[0], 2, c[1], ac("darkstone_brick"));
        return true;
    }

    public boolean StructureCircularShrine(RandomSource random, BlockPos origin) { return circular(origin, false); }
    public boolean StructureCircularShrineColumns(RandomSource random, BlockPos origin) { return circular(origin, true); }

    /** A platform raised on four legs with stairs up one side and an idol on top. */
    private boolean elevated(BlockPos origin, int r) {
        if (!grounded(origin, r)) return false;
        for (int[] c : new int[][]{{-r, -r}, {-r, r}, {r, -r}, {r, r}}) box(origin, c[0], 1, c[1], c[0], 3, c[1], ac("darkstone_brick"));
        box(origin, -r, 4, -r, r, 4, r, ac("darkstone_brick"));
        for (int i = 1; i <= 3; i++) put(origin.offset(0, i, -r - 4 + i), bindings.state("ACBlocks", "darkstone_brick_stairs", 3), 2);
        put(origin.offset(0, 5, 0), ac("idol_of_fading"), 2);
        chargedIdol(origin.offset(0, 5, 0), 1000);
        return true;
    }

    public boolean StructureElevatedShrine(RandomSource random, BlockPos origin) { return elevated(origin, 2); }
    public boolean StructureElevatedShrineLarge(RandomSource random, BlockPos origin) { return elevated(origin, 3); }

    public boolean StructureDarkShrine(RandomSource random, BlockPos origin) {
        if (!grounded(origin, 3)) return false;
        bindings.appendOriginalDarkShrine(this, origin.above());
        return !writes.isEmpty();
    }
}
