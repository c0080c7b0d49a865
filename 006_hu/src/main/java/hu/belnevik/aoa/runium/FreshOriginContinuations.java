/*
 * Carries the fresh-origin mark of an overworld proto chunk across a save and reload of its
 * partial state by following one lineage per chunk position through a fixed chain of hooks. born
 * starts a lineage. snapshot, serialized, startWrite and finishWrite then link the proto to its
 * snapshot, to the tag and to a committed write, comparing SHA-256 digests of the tag. parsed and
 * resume match the tag read back against that digest and hand the lineage to the new proto. A step
 * taken out of order, or a changed tag, ends the chain, and full, finishedProto and close retire
 * lineages; all state is guarded by LOCK, while digests are taken outside it and rechecked.
 */
package hu.belnevik.aoa.runium;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

public final class FreshOriginContinuations {
    /**
     * Bound for each session map and every WeakIdentity map; when it is reached, the earliest
     * insertion is evicted, and an evicted lineage or write is retired.
     */
    private static final int CAP = 8192;
    /**
     * Budget for the NBT encoding that digest hashes; a larger tag makes digest return null, which
     * no comparison accepts.
     */
    private static final int MAX_NBT_BYTES = 16 * 1024 * 1024;
    /**
     * Guards every map below and the mutable fields of Session, Lineage and Write.
     */
    private static final Object LOCK = new Object();
    /**
     * Keyed by the absolute, normalized path from folder, so startWrite and finishWrite find a
     * session only when given a path in that same form.
     */
    private static final Map<Path, Session> SESSIONS = new HashMap<>();
    /**
     * Proto chunk instance to its lineage, held without keeping the chunk alive.
     */
    private static final WeakIdentity<ChunkAccess, Lineage> PROTOS =
        new WeakIdentity<>();
    /**
     * Set by snapshot and consumed once by serialized.
     */
    private static final WeakIdentity<SerializableChunkData, Lineage> SNAPSHOTS =
        new WeakIdentity<>();
    /**
     * Set by serialized and consumed once by startWrite.
     */
    private static final WeakIdentity<CompoundTag, Serialized> SERIALIZATIONS =
        new WeakIdentity<>();
    /**
     * Set by parsed and consumed once by resume.
     */
    private static final WeakIdentity<SerializableChunkData, Write> PARSES =
        new WeakIdentity<>();

    /**
     * The tracking state for one region folder. Its maps keep insertion order, so the first key is
     * the oldest entry to evict.
     */
    private static final class Session {
        final ServerLevel level;
        final Path folder;
        final Map<Long, Write> writes = new LinkedHashMap<>();
        /**
         * A lineage that is no longer the value here counts as dead in live, even when retired is
         * still false.
         */
        final Map<Long, Lineage> latest = new LinkedHashMap<>();
        boolean closed;

        Session(ServerLevel level, Path folder) {
            this.level = level;
            this.folder = folder;
        }
    }

    /**
     * The fresh origin of one position, followed across proto instances; resume moves activeProto
     * to the reloaded proto, and retired is never reset.
     */
    private static final class Lineage {
        final Session session;
        final ChunkPos pos;
        WeakReference<ChunkAccess> activeProto;
        boolean retired;

        Lineage(Session session, ChunkAccess proto) {
            this.session = session;
            this.pos = proto.getPos();
            this.activeProto = new WeakReference<>(proto);
        }
    }

    private record Serialized(Lineage lineage, byte[] digest) {
    }

    /**
     * Holds the tag weakly so finishWrite can compare identity; committed is set only after the
     * tag's digest still matches at write finish.
     */
    private static final class Write {
        final Serialized serialized;
        final WeakReference<CompoundTag> tag;
        boolean committed;

        Write(Serialized serialized, CompoundTag tag) {
            this.serialized = serialized;
            this.tag = new WeakReference<>(tag);
        }
    }

    /**
     * Any earlier lineage and write at the same position are retired before the new lineage is
     * stored, so a reborn chunk never inherits an older chain. The dimension is not checked here;
     * callers check it.
     */
    static void born(ServerLevel level, ChunkAccess proto) {
        Path folder = folder(level);
        synchronized (LOCK) {
            Session session = SESSIONS.computeIfAbsent(
                folder, key -> new Session(level, key));
            // A session bound to another ServerLevel instance for the same folder, or one that is
            // closed, is left as it is.
            if (session.level != level || session.closed) {
                return;
            }
            long key = proto.getPos().pack();
            retire(session.writes.remove(key));
            Lineage old = session.latest.remove(key);
            if (old != null) {
                old.retired = true;
            }
            // The current key was removed above, so a full map evicts a different position, which
            // loses both its lineage and any write.
            if (session.latest.size() == CAP) {
                long oldest = session.latest.keySet().iterator().next();
                session.latest.remove(oldest).retired = true;
                retire(session.writes.remove(oldest));
            }
            Lineage current = new Lineage(session, proto);
            session.latest.put(key, current);
            PROTOS.put(proto, current);
        }
    }

    public static void snapshot(
        ServerLevel level,
        ChunkAccess access,
        SerializableChunkData data
    ) {
        if (level.dimension() != Level.OVERWORLD
            || !level.getServer().isSameThread()) {
            return;
        }
        // Only plain ProtoChunks carrying a matching partial snapshot are tracked.
        if (access.getClass() != ProtoChunk.class
            || !partial(data, access.getPos())) {
            return;
        }
        synchronized (LOCK) {
            // The proto must still be the lineage's active instance, so a proto superseded by
            // resume cannot bind a snapshot.
            Lineage lineage = PROTOS.get(access);
            if (live(lineage)
                && lineage.session.level == level
                && lineage.activeProto.get() == access) {
                SNAPSHOTS.put(data, lineage);
            }
        }
    }

    // Digests the serialized tag outside the lock and binds it to the
    // snapshot's lineage if that lineage is still live.
    public static void serialized(SerializableChunkData data, CompoundTag tag) {
        Lineage lineage;
        synchronized (LOCK) {
            // The snapshot entry is removed first, so each snapshot is used at most once, even on
            // failure.
            lineage = SNAPSHOTS.remove(data);
            if (!live(lineage)) {
                return;
            }
        }
        // The tag is hashed without the lock; the lineage may be retired meanwhile, which is why
        // live is checked a second time.
        byte[] digest = digest(tag);
        if (digest == null) {
            return;
        }
        synchronized (LOCK) {
            if (live(lineage)) {
                SERIALIZATIONS.put(tag, new Serialized(lineage, digest));
            }
        }
    }

    /**
     * Any previous attempt at this position is removed up front, so at most one write exists per
     * position. A tag with no recorded serialization, or one that is dead, from a foreign session
     * or for another position, leaves no write and retires the previous one.
     */
    public static void startWrite(Path folder, ChunkPos pos, CompoundTag data) {
        synchronized (LOCK) {
            Session session = SESSIONS.get(folder);
            if (session == null) {
                return;
            }
            long key = pos.pack();
            Write old = session.writes.remove(key);
            // The SERIALIZATIONS entry is consumed even if the checks below reject it.
            Serialized serialized = data == null
                ? null
                : SERIALIZATIONS.remove(data);
            if (serialized == null
                || !live(serialized.lineage())
                || serialized.lineage().session != session
                || !serialized.lineage().pos.equals(pos)) {
                retire(old);
                return;
            }
            // A previous attempt from the same lineage is replaced without retiring, so repeated
            // saves of one chunk keep its lineage alive.
            if (old != null && old.serialized.lineage() != serialized.lineage()) {
                retire(old);
            }
            if (session.writes.size() == CAP) {
                retire(session.writes.remove(
                    session.writes.keySet().iterator().next()));
            }
            session.writes.put(key, new Write(serialized, data));
        }
    }

    /**
     * Commits the write only if the same tag instance still hashes to the digest taken at
     * serialization. For example, a tag changed after serialized gives a different digest, and the
     * write is removed and its lineage retired.
     */
    public static void finishWrite(Path folder, ChunkPos pos, CompoundTag data) {
        Session session;
        Write attempt;
        synchronized (LOCK) {
            session = SESSIONS.get(folder);
            if (session == null) {
                return;
            }
            attempt = session.writes.get(pos.pack());
            if (attempt == null
                || attempt.tag.get() != data
                || !live(attempt.serialized.lineage())) {
                return;
            }
        }
        // Because this hash runs outside the lock, the write and lineage are checked again
        // afterwards.
        byte[] before = digest(data);
        synchronized (LOCK) {
            if (session.writes.get(pos.pack()) != attempt
                || !live(attempt.serialized.lineage())) {
                return;
            }
            if (before == null
                || !Arrays.equals(before, attempt.serialized.digest())) {
                retire(session.writes.remove(pos.pack()));
            } else {
                attempt.committed = true;
            }
        }
    }

    /**
     * Registers parsed data for resume only when the raw tag read back hashes to the digest of a
     * committed, live write at this position; a mismatch leaves that write in place.
     */
    public static void parsed(
        ServerLevel level,
        ChunkPos pos,
        CompoundTag data,
        SerializableChunkData parsed
    ) {
        if (level.dimension() != Level.OVERWORLD || !partial(parsed, pos)) {
            return;
        }
        Path folder = folder(level);
        Write attempt;
        synchronized (LOCK) {
            Session session = SESSIONS.get(folder);
            if (session == null || session.level != level) {
                return;
            }
            attempt = session.writes.get(pos.pack());
            if (!ready(attempt)) {
                return;
            }
        }
        byte[] before = digest(data);
        if (before == null || !Arrays.equals(before, attempt.serialized.digest())) {
            return;
        }
        synchronized (LOCK) {
            if (current(attempt, level, pos)) {
                PARSES.put(parsed, attempt);
            }
        }
    }

    /**
     * Returns false when the parse never matched, or when its write has since been replaced or
     * retired. On success, snapshot and finishedProto follow the new proto instead of the old one.
     */
    static boolean resume(
        ServerLevel level,
        ChunkPos pos,
        SerializableChunkData data,
        ChunkAccess proto
    ) {
        synchronized (LOCK) {
            // The entry is removed first, so one parse resumes at most one proto.
            Write attempt = PARSES.remove(data);
            if (!current(attempt, level, pos)) {
                return false;
            }
            Lineage lineage = attempt.serialized.lineage();
            lineage.activeProto = new WeakReference<>(proto);
            PROTOS.put(proto, lineage);
            return true;
        }
    }

    /**
     * Once a position becomes a full LevelChunk, its write and lineage are dropped.
     */
    static void full(LevelChunk chunk) {
        if (!(chunk.getLevel() instanceof ServerLevel level)
            || level.dimension() != Level.OVERWORLD) {
            return;
        }
        synchronized (LOCK) {
            Session session = SESSIONS.get(folder(level));
            if (session != null && session.level == level) {
                long key = chunk.getPos().pack();
                retire(session.writes.remove(key));
                Lineage lineage = session.latest.remove(key);
                if (lineage != null) {
                    lineage.retired = true;
                }
            }
        }
    }

    /**
     * Retires the lineage only while this proto is its active instance, so the proto replaced by
     * resume leaves the resumed lineage alive.
     */
    static void finishedProto(ChunkAccess proto) {
        synchronized (LOCK) {
            Lineage lineage = PROTOS.remove(proto);
            if (lineage != null && lineage.activeProto.get() == proto) {
                lineage.retired = true;
            }
        }
    }

    /**
     * Marking the session closed makes lineages still referenced elsewhere fail live. The four
     * identity maps are cleared whole, including entries belonging to other sessions.
     */
    public static void close(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        synchronized (LOCK) {
            Session session = SESSIONS.get(folder(level));
            if (session == null || session.level != level) {
                return;
            }
            session.closed = true;
            session.writes.clear();
            session.latest.clear();
            SESSIONS.remove(session.folder);
            PROTOS.clear();
            SNAPSHOTS.clear();
            SERIALIZATIONS.clear();
            PARSES.clear();
        }
    }

    /**
     * True when the data is for this position and its status is a proto-chunk type, not a full
     * one.
     */
    private static boolean partial(SerializableChunkData data, ChunkPos pos) {
        return data != null
            && data.chunkPos().equals(pos)
            && data.chunkStatus().getChunkType() == ChunkType.PROTOCHUNK;
    }

    private static boolean live(Lineage lineage) {
        return lineage != null
            && !lineage.retired
            && !lineage.session.closed
            && lineage.session.latest.get(lineage.pos.pack()) == lineage;
    }

    private static boolean ready(Write write) {
        return write != null
            && write.committed
            && live(write.serialized.lineage());
    }

    /**
     * Beyond ready, requires the same level and position, and that the write is still the one
     * recorded there, so a superseded write never matches.
     */
    private static boolean current(
        Write write,
        ServerLevel level,
        ChunkPos pos
    ) {
        if (!ready(write)) {
            return false;
        }
        Lineage lineage = write.serialized.lineage();
        return lineage.session.level == level
            && lineage.pos.equals(pos)
            && lineage.session.writes.get(pos.pack()) == write;
    }

    /**
     * Retiring a write retires its whole lineage, which stops every later step for that chain.
     */
    private static void retire(Write write) {
        if (write != null) {
            write.serialized.lineage().retired = true;
        }
    }

    private static Path folder(ServerLevel level) {
        Path world = level.getServer().getWorldPath(LevelResource.ROOT);
        return DimensionType.getStorageFolder(level.dimension(), world)
            .resolve("region")
            .toAbsolutePath()
            .normalize();
    }

    /**
     * The encoding streams through DigestOutputStream into a sink that only counts bytes, so it is
     * never held in memory. A null tag, an encoding over MAX_NBT_BYTES or any failure returns
     * null.
     */
    private static byte[] digest(CompoundTag data) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            OutputStream bounded = new OutputStream() {
                private int left = MAX_NBT_BYTES;

                @Override
                public void write(int ignored) throws IOException {
                    reserve(1);
                }

                @Override
                public void write(byte[] ignored, int offset, int length)
                    throws IOException {
                    reserve(length);
                }

                // A write that would exceed the remaining budget throws instead of being counted.
                private void reserve(int length) throws IOException {
                    if (length > left) {
                        throw new IOException(
                            "Native partial proof exceeds its byte limit");
                    }
                    left -= length;
                }
            };
            try (DataOutputStream stream =
                     new DataOutputStream(
                         new DigestOutputStream(bounded, sha))) {
                NbtIo.write(data, stream);
            }
            return sha.digest();
        } catch (IOException | RuntimeException | NoSuchAlgorithmException ex) {
            return null;
        }
    }

    /**
     * A bounded map that compares keys by identity and holds them weakly. Each key caches its
     * identity hash because its referent may be cleared later; probe keys carry no queue, and
     * collected keys are purged only on put.
     */
    private static final class WeakIdentity<K, V> {
        private static final class Key<K> extends WeakReference<K> {
            private final int hash;

            Key(K key, ReferenceQueue<K> gone) {
                super(key, gone);
                this.hash = System.identityHashCode(key);
            }

            @Override
            public int hashCode() {
                return hash;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                // A cleared key equals only itself, which lets the dead reference polled from the
                // queue remove its own entry.
                return other instanceof Key<?> key
                    && get() != null
                    && get() == key.get();
            }
        }

        private final java.lang.ref.ReferenceQueue<K> gone =
            new java.lang.ref.ReferenceQueue<>();
        private final Map<Key<K>, V> entries = new LinkedHashMap<>();

        V get(K key) {
            return entries.get(new Key<>(key, null));
        }

        V remove(K key) {
            return entries.remove(new Key<>(key, null));
        }

        void clear() {
            entries.clear();
        }

        void put(K key, V value) {
            // Collected entries are purged before the size check, so they never force out a live
            // one.
            for (var dead = gone.poll(); dead != null; dead = gone.poll()) {
                entries.remove(dead);
            }
            if (entries.size() == CAP) {
                entries.remove(entries.keySet().iterator().next());
            }
            entries.put(new Key<>(key, gone), value);
        }
    }

    private FreshOriginContinuations() {
    }
}
