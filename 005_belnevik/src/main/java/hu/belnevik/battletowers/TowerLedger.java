/*
 * Keeps a server-wide, persisted list of tower reservations, each a dimension plus a box, and
 * answers whether a new box overlaps one. The rows live in a SavedData store that can be reached
 * only on the server thread. Every change through reserve or complete goes through flush, which
 * saves, reads the file back, compares the two, and then publishes an immutable copy of the rows
 * keyed by each level's generator state. World-generation code can ask conflicts with a generator
 * state and read that copy without touching the store; a state that was never published counts as
 * conflicting.
 */
package hu.belnevik.battletowers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

public final class TowerLedger {
  private TowerLedger() {}

  /**
   * A reservation whose complete flag stays false from reserve until complete swaps in a copy with
   * true, so a false row marks a placement that started but did not finish.
   */
  public record Entry(String id, String dimension, BoundingBox volume, boolean complete) {
    public Entry(String id, String dimension, BoundingBox volume, boolean complete) {
      // BoundingBox is mutable (encapsulate changes it in place), so the box is copied here on the
      // way in and again in volume() on the way out, and callers cannot alter a stored row.
      volume = copy(volume);
      this.id = id;
      this.dimension = dimension;
      this.volume = volume;
      this.complete = complete;
    }

    @Override
    public BoundingBox volume() {
      return copy(volume);
    }

    static final Codec<Entry> CODEC =
        RecordCodecBuilder.create(
            instance ->
                instance
                    .group(
                        Codec.STRING.fieldOf("id").forGetter(Entry::id),
                        Codec.STRING.fieldOf("dimension").forGetter(Entry::dimension),
                        BoundingBox.CODEC.fieldOf("volume").forGetter(Entry::volume),
                        Codec.BOOL.fieldOf("complete").forGetter(Entry::complete))
                    .apply(instance, Entry::new));
  }

  public static final class Store extends SavedData {
    /**
     * Rows in reservation order; only reserve and complete change them, and each change is
     * followed by setDirty and flush.
     */
    final List<Entry> rows = new ArrayList<>();

    public Store() {}

    private Store(List<Entry> rows) {
      this.rows.addAll(rows);
    }

    /**
     * Serialized as a compound with one list field named reservations; decoding goes through the
     * private constructor, which copies the list into the mutable rows.
     */
    static final Codec<Store> CODEC =
        Entry.CODEC.listOf().fieldOf("reservations").xmap(Store::new, store -> List.copyOf(store.rows)).codec();

    /**
     * Any overlapping row in the same dimension counts, whether complete or not.
     */
    public boolean conflicts(String dimension, BoundingBox volume) {
      return rows.stream()
          .anyMatch(entry -> entry.dimension().equals(dimension) && entry.volume().intersects(volume));
    }

    public List<Entry> entries() {
      return List.copyOf(rows);
    }
  }

  public static final SavedDataType<Store> TYPE =
      new SavedDataType<>(
          Identifier.fromNamespaceAndPath("battletowers", "reservations"),
          Store::new,
          Store.CODEC,
          null);

  private static BoundingBox copy(BoundingBox volume) {
    return new BoundingBox(volume.minX(), volume.minY(), volume.minZ(), volume.maxX(), volume.maxY(),
        volume.maxZ());
  }

  /**
   * Weak keys let a generator state's entry disappear once nothing else holds that state; the
   * synchronized wrapper guards access from more than one thread.
   */
  private static final Map<ChunkGeneratorStructureState, List<Entry>> SNAPSHOTS =
      Collections.synchronizedMap(new WeakHashMap<>());

  public static boolean conflicts(
      ChunkGeneratorStructureState state, Identifier dimension, BoundingBox volume) {
    List<Entry> entries = SNAPSHOTS.get(state);
    // With no snapshot yet (before publish or after forget) this answers true, so placement is
    // refused rather than allowed on unknown data.
    if (entries == null) {
      return true;
    }
    return entries.stream()
        .anyMatch(entry -> entry.dimension().equals(dimension.toString()) && entry.volume().intersects(volume));
  }

  /**
   * store reaches the server-wide data storage, so the overworld only supplies the access path;
   * all dimensions share one list and are told apart by the dimension string.
   */
  public static boolean conflicts(MinecraftServer server, Identifier dimension, BoundingBox volume) {
    return store(server.overworld()).conflicts(dimension.toString(), volume);
  }

  public static void publish(MinecraftServer server) {
    // One immutable copy is shared by every level's generator state.
    List<Entry> entries = store(server.overworld()).entries();
    for (ServerLevel level : server.getAllLevels()) {
      SNAPSHOTS.put(level.getChunkSource().getGeneratorState(), entries);
    }
  }

  public static void forget(MinecraftServer server) {
    for (ServerLevel level : server.getAllLevels()) {
      SNAPSHOTS.remove(level.getChunkSource().getGeneratorState());
    }
  }

  public static Store store(ServerLevel level) {
    // The generator-state overload of conflicts reads only SNAPSHOTS and has no such check.
    if (!level.getServer().isSameThread()) {
      throw new IllegalStateException("Tower ledger requires server thread");
    }
    return level.getServer().getDataStorage().computeIfAbsent(TYPE);
  }

  static Entry reserve(ServerLevel level, BoundingBox volume) {
    Store store = store(level);
    // Refuses overlap with any earlier row, including unfinished ones, so a box left behind by a
    // failed commit stays blocked.
    if (store.conflicts(level.dimension().identifier().toString(), volume)) {
      throw new IllegalStateException("Existing or interrupted tower reservation");
    }
    Entry entry =
        new Entry(
            UUID.randomUUID().toString(),
            level.dimension().identifier().toString(),
            new BoundingBox(
                volume.minX(), volume.minY(), volume.minZ(), volume.maxX(), volume.maxY(), volume.maxZ()),
            false);
    store.rows.add(entry);
    store.setDirty();
    // The new row is on disk and verified before the caller places any block.
    flush(level);
    return entry;
  }

  static void complete(ServerLevel level, String id) {
    Store store = store(level);
    for (int i = 0; i < store.rows.size(); i++) {
      Entry entry = store.rows.get(i);
      if (entry.id().equals(id)) {
        store.rows.set(
            i, new Entry(entry.id(), entry.dimension(), entry.volume(), true));
        store.setDirty();
        flush(level);
        return;
      }
    }
    throw new IllegalStateException("Missing tower reservation");
  }

  public static Store fromDisk(ServerLevel level) {
    // Reads the store's own file, named after TYPE's id with a .dat suffix, under the world's data
    // directory; the saved compound holds the store under a data key, and any read or decode
    // failure becomes an IllegalStateException.
    Path path =
        TYPE.id()
            .withSuffix(".dat")
            .resolveAgainst(level.getServer().getWorldPath(LevelResource.ROOT).resolve("data"));
    try {
      CompoundTag root = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
      return Store.CODEC
          .parse(NbtOps.INSTANCE, root.getCompoundOrEmpty("data"))
          .getOrThrow();
    } catch (Exception exception) {
      throw new IllegalStateException("Cannot read Battle Towers reservations back from disk", exception);
    }
  }

  public static void flush(ServerLevel level) {
    // saveAndJoin writes pending saved data and waits, so the file read next reflects the live
    // rows; the two encodings are compared as NBT, and snapshots are republished only after they
    // match.
    level.getServer().getDataStorage().saveAndJoin();
    var live = Store.CODEC.encodeStart(NbtOps.INSTANCE, store(level)).getOrThrow();
    var durable = Store.CODEC.encodeStart(NbtOps.INSTANCE, fromDisk(level)).getOrThrow();
    if (!live.equals(durable)) {
      throw new IllegalStateException("Battle Towers reservation disk verification failed");
    }
    publish(level.getServer());
  }
}
