/*
 * Journals each natural tower as a Site record of position, seed, type, phase and box, kept in a
 * Store list saved as world data. update replaces any row with the same dimension and x/z, saves
 * synchronously, then reads the file back and throws if it differs. fromDisk reads the compressed
 * file directly rather than through the cached storage, which lets callers check what is really on
 * disk.
 */
package hu.belnevik.structureauthority;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

/** Durable per-tower position journal. */
public final class NaturalTowerSites {
    public record Site(String dimension, int x, int z, int surface, int type, long seed, String phase, BoundingBox box) {
        public Site {
            box = Volumes.copy(box);
        }

        public BoundingBox box() {
            return Volumes.copy(box);
        }

        /**
         * Field names become the NBT keys in the saved file, and decoding goes through the
         * canonical constructor.
         */
        static final Codec<Site> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("dimension").forGetter(Site::dimension),
            Codec.INT.fieldOf("x").forGetter(Site::x),
            Codec.INT.fieldOf("z").forGetter(Site::z),
            Codec.INT.fieldOf("surface").forGetter(Site::surface),
            Codec.INT.fieldOf("type").forGetter(Site::type),
            Codec.LONG.fieldOf("seed").forGetter(Site::seed),
            Codec.STRING.fieldOf("phase").forGetter(Site::phase),
            BoundingBox.CODEC.fieldOf("box").forGetter(Site::box)
        ).apply(instance, Site::new));

        /**
         * Records are immutable, so a phase change builds a new Site that must be stored through
         * update.
         */
        public Site phase(String value) {
            return new Site(dimension, x, z, surface, type, seed, value, box);
        }
    }

    public static final class Store extends SavedData {
        final List<Site> rows = new ArrayList<>();

        /**
         * Rows are stored under "sites"; encoding works from a copy of the list.
         */
        static final Codec<Store> CODEC = Site.CODEC.listOf().fieldOf("sites")
            .xmap(Store::new, store -> List.copyOf(store.rows)).codec();

        public Store() {
        }

        private Store(List<Site> sites) {
            rows.addAll(sites);
        }

        public List<Site> sites() {
            return List.copyOf(rows);
        }
    }

    public static final SavedDataType<Store> TYPE = new SavedDataType<>(
        Identifier.parse("structureauthority:natural_towers"), Store::new, Store.CODEC, null);

    public static Store store(ServerLevel level) {
        StructureAuthority.main(level.getServer());
        return level.getServer().getDataStorage().computeIfAbsent(TYPE);
    }

    static void update(ServerLevel level, Site value) {
        Store store = store(level);
        // Rows are keyed by dimension and x/z only, so a phase change replaces the old row and
        // moves it to the end.
        store.rows.removeIf(existing -> existing.dimension.equals(value.dimension)
            && existing.x == value.x && existing.z == value.z);
        store.rows.add(value);
        store.setDirty();
        // Waits for the write to finish, so the read-back below sees the new file.
        level.getServer().getDataStorage().saveAndJoin();
        // List equality also compares order and every record field, box included.
        if (!store.sites().equals(fromDisk(level).sites())) {
            throw new IllegalStateException("Natural tower journal disk mismatch");
        }
    }

    public static Store fromDisk(ServerLevel level) {
        try {
            // The .dat path is built from the type id under the world's data folder.
            Path path = TYPE.id().withSuffix(".dat").resolveAgainst(
                level.getServer().getWorldPath(LevelResource.ROOT).resolve("data"));
            CompoundTag root = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
            // A file with no data compound is decoded from an empty tag.
            return Store.CODEC.parse(NbtOps.INSTANCE, root.getCompoundOrEmpty("data")).getOrThrow();
        } catch (Exception exception) {
            // Any failure, including a missing file, reaches callers as IllegalStateException.
            throw new IllegalStateException(exception);
        }
    }

    private NaturalTowerSites() {
    }
}
