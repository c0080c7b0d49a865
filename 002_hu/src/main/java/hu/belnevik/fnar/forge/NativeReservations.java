/*
 * The volume reservations of the roguelike dungeon port (mod id "roguelike"): boxes claimed in a
 * dimension before a structure is built, so other generators keep out of them. One store per
 * server, kept in data/roguelike/structure_reservations.dat of the world (root.data.reservations:
 * id, dimension, complete, box). reserve refuses a box that meets a reservation already held and
 * writes the new, not yet complete, entry to disk at once. Entries hand out copies of their box.
 */
package hu.belnevik.fnar.forge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.LevelResource;

public final class NativeReservations {
    public record Entry(UUID id, Identifier dimension, BoundingBox box, boolean complete) {
        public Entry { box = copy(box); }
        @Override public BoundingBox box() { return copy(box); }
    }

    public static final class Store {
        private final List<Entry> entries = new ArrayList<>();

        public synchronized boolean conflicts(Identifier dimension, BoundingBox box) {
            return entries.stream().anyMatch(e -> e.dimension().equals(dimension) && e.box.intersects(box));
        }
        public synchronized List<Entry> snapshot() { return List.copyOf(entries); }
        public synchronized Optional<Entry> get(UUID id) { return entries.stream().filter(e -> e.id().equals(id)).findFirst(); }
        private synchronized void removeForQa(Collection<UUID> ids) { entries.removeIf(e -> ids.contains(e.id())); }
    }

    private static final Map<MinecraftServer, Store> STORES = new WeakHashMap<>();

    public static synchronized Store store(MinecraftServer server) { return STORES.computeIfAbsent(server, NativeReservations::fromDisk); }

    /** Claims the box unless it meets a held reservation; the entry is on disk before this returns. */
    public static synchronized Optional<Entry> reserve(MinecraftServer server, Identifier dimension, BoundingBox box) {
        Store store = store(server);
        if (store.conflicts(dimension, box)) return Optional.empty();
        Entry entry = new Entry(UUID.randomUUID(), dimension, box, false);
        synchronized (store) { store.entries.add(entry); }
        flush(server);
        return Optional.of(entry);
    }

    private static Path file(MinecraftServer server) { return server.getWorldPath(LevelResource.ROOT).resolve("data/roguelike/structure_reservations.dat"); }

    /** Reads the saved reservations; a missing file is an empty store, a broken one throws. */
    public static Store fromDisk(MinecraftServer server) {
        Store store = new Store();
        Path file = file(server);
        if (Files.notExists(file)) return store;
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data");
            for (Tag tag : data.getListOrEmpty("reservations")) {
                CompoundTag value = (CompoundTag) tag;
                store.entries.add(new Entry(UUID.fromString(value.getString("id").orElseThrow()),
                        Identifier.parse(value.getString("dimension").orElseThrow()),
                        BoundingBox.CODEC.parse(NbtOps.INSTANCE, value.get("box")).getOrThrow(),
                        value.getBooleanOr("complete", false)));
            }
            return store;
        } catch (Exception exception) {
            throw new IllegalStateException("Unreadable roguelike reservations " + file, exception);
        }
    }

    public static synchronized void flush(MinecraftServer server) {
        ListTag list = new ListTag();
        for (Entry entry : store(server).snapshot()) {
            CompoundTag value = new CompoundTag();
            value.putString("id", entry.id().toString());
            value.putString("dimension", entry.dimension().toString());
            value.putBoolean("complete", entry.complete());
            value.put("box", BoundingBox.CODEC.encodeStart(NbtOps.INSTANCE, entry.box).getOrThrow());
            list.add(value);
        }
        CompoundTag data = new CompoundTag();
        data.put("reservations", list);
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        try {
            Files.createDirectories(file(server).getParent());
            NbtIo.writeCompressed(root, file(server));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static BoundingBox copy(BoundingBox box) { return new BoundingBox(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()); }

    private NativeReservations() {}
}
