/*
 * Keeps bounding-box reservations in server-wide saved data and counts a reservation as made only
 * once it reads back from disk. The two reserve paths pad the exact box by 8 through Volumes.pad
 * and ask StructureAuthority whether that padded volume may be taken. They then store the unpadded
 * box under a random UUID as incomplete, and complete later sets the flag. Every change marks the
 * store dirty and runs flush, which saves and rereads the file, compares both encodings and
 * republishes the reservations.
 */
package hu.belnevik.structureauthority;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

/** Durable bounding-box reservations kept as saved data. */
public final class AuxiliaryReservations {
	public record Entry(String id, String owner, String dimension, BoundingBox box, boolean complete) {
		/**
		 * Copies the incoming box, and the accessor copies on the way out, so no caller holds the
		 * instance stored in the entry.
		 */
		public Entry(String id, String owner, String dimension, BoundingBox box, boolean complete) {
			box = Volumes.copy(box);
			this.id = id; this.owner = owner; this.dimension = dimension;
			this.box = box; this.complete = complete;
		}
		// Accessor always copies; keep the synthesized equality.
		public BoundingBox box() { return Volumes.copy(box); }
		/**
		 * These field names are the on-disk layout; renaming one breaks readback of existing
		 * files.
		 */
		static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.fieldOf("id").forGetter(Entry::id),
			Codec.STRING.fieldOf("owner").forGetter(Entry::owner),
			Codec.STRING.fieldOf("dimension").forGetter(Entry::dimension),
			BoundingBox.CODEC.fieldOf("box").forGetter(Entry::box),
			Codec.BOOL.fieldOf("complete").forGetter(Entry::complete)
		).apply(instance, Entry::new));
	}

	public static final class Store extends SavedData {
		/**
		 * Keyed by id in insertion order, so the encoded list and snapshot keep the order in which
		 * reservations were made.
		 */
		final Map<String, Entry> rows = new LinkedHashMap<>();
		public static final Codec<Store> CODEC =
				Entry.CODEC.listOf().fieldOf("reservations").xmap(Store::new,
						store -> List.copyOf(store.rows.values())).codec();
		public Store() {}
		/**
		 * A loaded list that repeats an id throws from this constructor rather than keeping the
		 * last row.
		 */
		private Store(List<Entry> loaded) {
			for (var entry : loaded) if (rows.put(entry.id(), entry) != null)
				throw new IllegalArgumentException("Duplicate auxiliary reservation");
		}
		public List<Entry> snapshot() { return List.copyOf(rows.values()); }
	}

	public static final SavedDataType<Store> TYPE = new SavedDataType<>(
		Identifier.parse("structureauthority:additional_reservations"),
		Store::new, Store.CODEC, null);

	public static Store store(MinecraftServer server) {
		// Every entry point calls main(server) first; the store is created empty on first lookup.
		StructureAuthority.main(server);
		return server.getDataStorage().computeIfAbsent(TYPE);
	}

	/** Returns empty when the padded box cannot be reserved. */
	public static Optional<Entry> reserve(ServerLevel level, String owner, BoundingBox exactBox) {
		StructureAuthority.main(level.getServer());
		// The permission check uses the box padded by 8, but the entry keeps the exact box. A
		// refused check writes nothing.
		if (!StructureAuthority.canReserve(level, Volumes.pad(exactBox, 8),
				StructureAuthority.current(level))) return Optional.empty();
		// A fresh UUID per call means repeated reservations of the same box never overwrite each
		// other. New entries start incomplete.
		var entry = new Entry(UUID.randomUUID().toString(), owner,
			level.dimension().identifier().toString(), exactBox, false);
		var store = store(level.getServer());
		store.rows.put(entry.id(), entry);
		store.setDirty();
		flush(level.getServer());
		return Optional.of(entry);
	}

	/** Valid only for FNAR's complete-by-construction footprints. */
	public static Optional<Entry> reserveFullyGenerated(ServerLevel level, String owner,
			BoundingBox exactFootprint) {
		StructureAuthority.main(level.getServer());
		// Same flow as reserve but gated by the FNAR-specific permission check.
		if (!StructureAuthority.canReserveFnarFullyGenerated(level,
				Volumes.pad(exactFootprint, 8), StructureAuthority.current(level)))
			return Optional.empty();
		var entry = new Entry(UUID.randomUUID().toString(), owner,
			level.dimension().identifier().toString(), exactFootprint, false);
		var store = store(level.getServer());
		store.rows.put(entry.id(), entry);
		store.setDirty();
		flush(level.getServer());
		return Optional.of(entry);
	}

	public static void complete(MinecraftServer server, String id) {
		var store = store(server);
		// An unknown id throws NullPointerException before anything is written.
		var existing = Objects.requireNonNull(store.rows.get(id));
		// Records are immutable, so completion replaces the row under the same key and keeps its
		// position in the map.
		store.rows.put(id, new Entry(id, existing.owner(), existing.dimension(),
			existing.box(), true));
		store.setDirty();
		flush(server);
	}

	public static Store fromDisk(MinecraftServer server) {
		StructureAuthority.main(server);
		// Rebuilds the saved-data file path from TYPE's id under the world's data directory.
		var file = TYPE.id().withSuffix(".dat").resolveAgainst(
				server.getWorldPath(LevelResource.ROOT).resolve("data"));
		try {
			var wrapper = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
			// The payload sits under a data compound. If it is missing, the empty compound lacks
			// the required reservations field, and the parse error is rethrown as
			// IllegalStateException.
			return Store.CODEC.parse(NbtOps.INSTANCE,
					wrapper.getCompoundOrEmpty("data")).getOrThrow();
		} catch (Exception any) { throw new IllegalStateException("Auxiliary reservation readback failed", any); }
	}

	static void flush(MinecraftServer server) {
		// Disk readback is the durability acknowledgement, not the call to request it.
		server.getDataStorage().saveAndJoin();
		// Compares memory and disk in encoded NBT form. A mismatch or read failure throws, so
		// reservations are republished only after a matching readback.
		if (!Store.CODEC.encodeStart(NbtOps.INSTANCE, store(server)).getOrThrow().equals(
				Store.CODEC.encodeStart(NbtOps.INSTANCE, fromDisk(server)).getOrThrow()))
			throw new IllegalStateException("Auxiliary reservations differ on disk");
		StructureAuthority.publishReservations(server);
	}
	private AuxiliaryReservations() {}
}
