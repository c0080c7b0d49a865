/*
 * Provides a small subset of an older world and item API over current native types. Legacy ids are
 * rewritten through the crosswalk and resolved in the native registries, and a missing mapping
 * always throws instead of falling back. Dirt-variant metadata is converted both ways: on reads,
 * coarse dirt and podzol become the `minecraft:dirt` family with meta 1 or 2, and `nativeState`
 * turns that back into the variant block. Block and item wrappers are cached per id string, and
 * random numbers can be overridden per thread for the length of an action.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.JsonObject;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Typed adapter from the legacy world API to the native one. */
public final class LegacyCompat {
    /**
     * Per-thread random override set by `withRandom`; absent means `random()` falls back to
     * `Math.random()`.
     */
    private static final ThreadLocal<DoubleSupplier> RANDOM = new ThreadLocal<>();
    /**
     * One wrapper per id string, so wrappers obtained for equal ids are the same instance.
     */
    private static final Map<String, Block> BLOCKS = new ConcurrentHashMap<>();
    private static final Map<String, Item> ITEMS = new ConcurrentHashMap<>();

    public static double random() { DoubleSupplier r = RANDOM.get(); return r == null ? Math.random() : r.getAsDouble(); }

    public static void withRandom(DoubleSupplier random, Runnable action) {
        // The previous supplier is restored afterwards, so nested calls unwind correctly and a
        // thread that had none is left with none.
        DoubleSupplier old = RANDOM.get(); RANDOM.set(random);
        try { action.run(); } finally { if (old == null) RANDOM.remove(); else RANDOM.set(old); }
    }

    public static Block block(String id) { return BLOCKS.computeIfAbsent(id, Block::new); }

    public static Item item(String id) { return ITEMS.computeIfAbsent(id, Item::new); }

    public static String target(String id) {
        // Ids without the prefix pass through untouched. The prefix, including its colon, is 15
        // characters, so `futureminecraf:foo` is looked up in the crosswalk as `foo`.
        if (!id.startsWith("futureminecraf:")) return id;
        JsonObject entry = FuturePreservation.CROSSWALK.getAsJsonObject(id.substring(15));
        if (entry == null) throw new IllegalArgumentException(id); // explicit failure, never passthrough
        return entry.get("target").getAsString();
    }

    /** Maps dirt variants back to the plain dirt family. */
    private static String family(String target) {
        return switch (target) {
            case "minecraft:coarse_dirt", "minecraft:podzol" -> "minecraft:dirt";
            default -> target;
        };
    }

    private LegacyCompat() {}

    public record BlockPos(int x, int y, int z) {
        /**
         * Floors rather than truncates, so x = -0.5 maps to -1, not 0.
         */
        public BlockPos(double x, double y, double z) { this(
                (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public int func_177958_n() { return x; }
        public int func_177956_o() { return y; }
        public int func_177952_p() { return z; }
        public net.minecraft.core.BlockPos nativePos() { return new net.minecraft.core.BlockPos(x, y, z); }
    }

    public static final class Block {
        public final String id;
        private Block(String id) { this.id = id; }
        /**
         * Resolves through the crosswalk each time; ids that do not name a registered block throw
         * instead of yielding a default.
         */
        public net.minecraft.world.level.block.Block nativeBlock() {
            var rid = Identifier.parse(target(id));
            if (!BuiltInRegistries.BLOCK.containsKey(rid)) throw new IllegalArgumentException("Unmapped source block " + id);
            return BuiltInRegistries.BLOCK.getValue(rid);
        }
        /**
         * These states carry no native state; `nativeState` resolves it lazily from the id and
         * meta.
         */
        public IBlockState func_176223_P() { return new IBlockState(this, 0, null); }
        public IBlockState func_176203_a(int meta) { return new IBlockState(this, meta, null); }
        public int func_176201_c(IBlockState state) { return state.meta; }
        /**
         * The `chance` argument is not used; drops always come from the resolved native state at
         * the native position.
         */
        public void func_176226_b(World world, BlockPos pos, IBlockState state, int chance) {
            net.minecraft.world.level.block.Block.dropResources(state.nativeState(), world.level, pos.nativePos());
        }
    }

    public static final class IBlockState {
        /**
         * `state` is set only for states read from a world and is otherwise null.
         */
        public final Block block; public final int meta; private final BlockState state;
        public IBlockState(Block block, int meta, BlockState state) { this.block = block; this.meta = meta; this.state = state; }
        public Block func_177230_c() {
            // Reports the dirt family for variants, so a coarse dirt or podzol id yields the
            // `minecraft:dirt` wrapper.
            String target = family(target(block.id));
            return LegacyCompat.block(target);
        }
        public BlockState nativeState() {
            // States read from a world return the exact native state they were built from, keeping
            // its properties.
            if (state != null) return state;
            String target = target(block.id);
            // Meta is applied only when the target is plain dirt: meta 1 gives coarse dirt, meta 2
            // gives podzol, and any other meta keeps plain dirt.
            if (target.equals("minecraft:dirt") && meta == 1) target = "minecraft:coarse_dirt"; // legacy dirt variant metadata
            if (target.equals("minecraft:dirt") && meta == 2) target = "minecraft:podzol";
            var rid = Identifier.parse(target);
            if (!BuiltInRegistries.BLOCK.containsKey(rid)) throw new IllegalArgumentException("Unmapped source state " + block.id);
            return BuiltInRegistries.BLOCK.getValue(rid).defaultBlockState();
        }
    }

    public static class World {
        /**
         * `field_72995_K` is a snapshot of `isClientSide()` taken at construction.
         */
        public final Level level; public final boolean field_72995_K;
        public World(Level level) { this.level = level; field_72995_K = level.isClientSide(); }
        public IBlockState func_180495_p(BlockPos pos) {
            var state = level.getBlockState(pos.nativePos());
            String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            // Inverse of `nativeState`: coarse dirt becomes dirt with meta 1, podzol dirt with
            // meta 2, and every other block meta 0.
            int meta = id.equals("minecraft:coarse_dirt") ? 1 : id.equals("minecraft:podzol") ? 2 : 0;
            return new IBlockState(LegacyCompat.block(family(id)), meta, state);
        }
        public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) { return level.setBlock(pos.nativePos(), state.nativeState(), flags); }
        public boolean func_175623_d(BlockPos pos) { return level.isEmptyBlock(pos.nativePos()); }
        public TileEntity func_175625_s(BlockPos pos) {
            // Only block entities of type `WorldgenDataEntity` are exposed; all others, and empty
            // positions, give null.
            return level.getBlockEntity(pos.nativePos()) instanceof WorldgenDataEntity d ? new TileEntity(d) : null;
        }
        public void func_184138_a(BlockPos pos, IBlockState old, IBlockState state, int flags) {
            level.sendBlockUpdated(pos.nativePos(), old.nativeState(), state.nativeState(), flags);
        }
        public boolean func_175655_b(BlockPos pos, boolean drop) { return level.destroyBlock(pos.nativePos(), drop); }
        public boolean func_175698_g(BlockPos pos) { return level.removeBlock(pos.nativePos(), false); }
        public boolean func_72838_d(EntityItem item) {
            // Spawning is possible only on a server level; on a client level this returns false
            // without adding anything.
            return level instanceof ServerLevel s && s.addFreshEntity(item.itemEntity);
        }
        public void func_175688_a(EnumParticleTypes type, double x, double y, double z,
                double vx, double vy, double vz, int... args) {
            // The requested particle type and extra arguments are ignored; exactly one
            // happy-villager particle is sent with speed 0.
            if (level instanceof ServerLevel s) s.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 1, vx, vy, vz, 0.0);
        }
    }

    public static class WorldServer extends World {
        public WorldServer(ServerLevel level) { super(level); }
        /**
         * The constructor accepts only a `ServerLevel`, so the cast holds; the type argument is
         * ignored here too.
         */
        public void func_175739_a(EnumParticleTypes type, double x, double y, double z, int count,
                double vx, double vy, double vz, double speed, int... args) {
            ((ServerLevel) level).sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, count, vx, vy, vz, speed);
        }
    }

    public static final class TileEntity {
        final WorldgenDataEntity data;
        TileEntity(WorldgenDataEntity data) { this.data = data; }
        public TileData getTileData() { return new TileData(data); }
    }

    public static final class TileData {
        final WorldgenDataEntity data;
        TileData(WorldgenDataEntity data) { this.data = data; }
        public double func_74769_h(String key) { return data.value(key); }
        public void func_74780_a(String key, double value) { data.value(key, value); }
    }

    public static final class Item {
        public final String id; Item(String id) { this.id = id; }
    }

    public static final class ItemStack {
        /**
         * Built at class load from `minecraft:air` with count 0, which passes through `target`
         * unchanged.
         */
        public static final ItemStack field_190927_a = new ItemStack(item("minecraft:air"), 0);
        public final net.minecraft.world.item.ItemStack stack; private final int metadata;
        public ItemStack(Block block, int count) { this(item(block.id), count, 0); }
        public ItemStack(Item item, int count) { this(item, count, 0); }
        public ItemStack(Item item, int count, int meta) {
            String target = target(item.id);
            // Dye needs metadata to choose a native item: 0 gives ink sac, 15 gives bone meal, and
            // any other value throws.
            if (target.equals("minecraft:dye")) target = switch (meta) { case 0 -> "minecraft:ink_sac"; case 15 -> "minecraft:bone_meal"; default -> throw new IllegalArgumentException("Unimplemented legacy dye metadata " + meta); };
            var rid = Identifier.parse(target);
            if (!BuiltInRegistries.ITEM.containsKey(rid)) throw new IllegalArgumentException("Unmapped source item " + item.id);
            this.stack = new net.minecraft.world.item.ItemStack(BuiltInRegistries.ITEM.getValue(rid), count);
            this.metadata = meta;
        }
        /**
         * Bone meal gets meta 15, matching the dye mapping; everything else, ink sac included,
         * gets 0.
         */
        public ItemStack(net.minecraft.world.item.ItemStack stack) { this.stack = stack; this.metadata = stack.is(Items.BONE_MEAL) ? 15 : 0; }
        /**
         * Returns the native item's own id, so a stack built as dye meta 15 reports
         * `minecraft:bone_meal`, not the dye id.
         */
        public Item func_77973_b() { return item(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()); }
        public int func_77960_j() { return metadata; }
    }

    public static class Entity {
        public final net.minecraft.world.entity.Entity nativeEntity;
        Entity(net.minecraft.world.entity.Entity e) { nativeEntity = e; }
        public static Entity wrap(net.minecraft.world.entity.Entity e) {
            // Checks go from most to least specific, since a `Player` is also a `LivingEntity`.
            if (e instanceof ItemEntity item) return new EntityItem(item);
            if (e instanceof Player p) return new EntityPlayer(p);
            if (e instanceof LivingEntity l) return new EntityLivingBase(l);
            return new Entity(e);
        }
        /**
         * Applies cobweb slowdown with the multipliers 0.25, 0.05 and 0.25 on x, y and z.
         */
        public void func_70110_aj() { nativeEntity.makeStuckInBlock(Blocks.COBWEB.defaultBlockState(), new Vec3(0.25, 0.05, 0.25)); }
        public boolean func_70097_a(DamageSource source, float amount) {
            // The legacy damage source is ignored in favour of generic damage; outside a server
            // level this returns false.
            return nativeEntity.level() instanceof ServerLevel s && nativeEntity.hurtServer(s, nativeEntity.damageSources().generic(), amount);
        }
    }

    public static class EntityLivingBase extends Entity {
        EntityLivingBase(LivingEntity p) { super(p); }
        public ItemStack func_184614_ca() { return new ItemStack(((LivingEntity) nativeEntity).getMainHandItem()); }
    }

    public static final class EntityPlayer extends EntityLivingBase {
        public final Capabilities field_71075_bZ; public final Inventory field_71071_by;
        /**
         * Creative mode is read once from `instabuild` when the wrapper is built and is not
         * updated afterwards.
         */
        EntityPlayer(Player p) { super(p); field_71075_bZ = new Capabilities(p.getAbilities().instabuild); field_71071_by = new Inventory(p); }
    }

    public static final class Capabilities {
        public final boolean field_75098_d; Capabilities(boolean creative) { field_75098_d = creative; }
    }

    public static final class Inventory {
        final Player player; Inventory(Player player) { this.player = player; }
        /**
         * Removes up to `wanted` items from slots whose registry id equals `item.id` exactly,
         * scanning in slot order. `meta` and `nbt` are not consulted. Example: wanted 5 over
         * matching slots of 3 and 4 takes 3, then 2.
         */
        public int func_174925_a(Item item, int meta, int wanted, Object nbt) {
            int removed = 0;
            for (int i = 0; i < player.getInventory().getContainerSize() && removed < wanted; i++) {
                var s = player.getInventory().getItem(i);
                if (BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(item.id)) {
                    int taken = Math.min(wanted - removed, s.getCount());
                    s.shrink(taken); removed += taken;
                }
            }
            // The inventory is marked changed even when nothing was removed.
            player.getInventory().setChanged();
            return removed;
        }
    }

    public static final class EntityItem extends Entity {
        final ItemEntity itemEntity;
        EntityItem(ItemEntity e) { super(e); itemEntity = e; }
        public EntityItem(World world, double x, double y, double z, ItemStack stack) {
            this(new ItemEntity(world.level, x, y, z, stack.stack));
        }
        public void func_174867_a(int delay) { itemEntity.setPickUpDelay(delay); }
    }

    public enum EnumParticleTypes { VILLAGER_HAPPY }

    public enum DamageSource { field_76377_j }
}
