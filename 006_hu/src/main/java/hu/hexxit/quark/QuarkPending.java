/*
 * Shared, persistent queue of deferred world writes. Generation code enqueues a request (kind,
 * origin, seed, payload, bounds) and records each chunk it saw freshly generated; the server tick
 * later drains the queue once every chunk under a request's bounds is loaded: the kind's handler
 * validates the request and commits it while the level is "admitting" (the shared permit), and a
 * commit above zero records the request as committed. Bootstrap kinds (instance realms) are
 * queued on demand, commit outside the permit, and keep a state (WAITING, READY, REJECTED) that
 * callers poll. Writes are only allowed in chunks seen fresh and at cells no player has edited
 * since. Everything is kept per level in saved data, so pending and committed requests survive a
 * restart.
 */
package hu.hexxit.quark;

import com.mojang.logging.LogUtils;

import hu.belnevik.aoa.runium.FreshRuinedFrameCoverage;
import hu.belnevik.structureauthority.AuxiliaryReservations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.slf4j.Logger;

public final class QuarkPending {
	private static final Logger LOGGER = LogUtils.getLogger();
	/** Largest payload accepted, measured on its SNBT text. */
	private static final int MAX_PAYLOAD_CHARS = 32_768;
	/** Regular requests committed per level and tick. */
	private static final int COMMITS_PER_TICK = 8;
	private static final Map<String, Handler> KINDS = new ConcurrentHashMap<>();
	private static final Map<String, BootstrapHandler> BOOTSTRAP_KINDS = new ConcurrentHashMap<>();
	private static final Map<String, BiPredicate<ServerLevel, Request>> ENVELOPES = new ConcurrentHashMap<>();
	/** The level whose regular commit is running on this thread. */
	private static final ThreadLocal<ServerLevel> ADMITTING = new ThreadLocal<>();
	/** Fresh ruined-frame coverage prepared per queued request; a null-valued entry means none. */
	private static final Map<Request, java.util.Optional<FreshRuinedFrameCoverage>> FRAME_COVERAGE = new ConcurrentHashMap<>();
	private static final Set<String> FRAME_CLAIMS = ConcurrentHashMap.newKeySet();

	static {
		TickEvent.ServerTickEvent.Post.BUS.addListener(event -> drain(event.server()));
		BlockEvent.BreakEvent.BUS.addListener((event, cancelled) -> {
			if (!cancelled) touch(event.getLevel(), event.getPos());
		});
		BlockEvent.EntityPlaceEvent.BUS.addListener((event, cancelled) -> {
			if (!cancelled) touch(event.getLevel(), event.getPos());
		});
	}

	/** Validates a queued request, then writes it; commit returns how many cells it changed, 0 when it did not apply. */
	public interface Handler {
		boolean validate(ServerLevel level, Request request);

		int commit(ServerLevel level, Request request);
	}

	/** Handler of an on-demand bootstrap; commit returning 0 means "not ready yet", so it is retried. */
	public interface BootstrapHandler extends Handler {
		default Set<ChunkPos> entityReadinessChunks(Request request) {
			return Set.of();
		}

		default boolean readyToCommit(ServerLevel level, Request request) {
			return true;
		}
	}

	public enum BootstrapState { UNKNOWN, WAITING, READY, REJECTED }

	/** One deferred write. The id names it across saves: kind, origin and seed. */
	public record Request(String kind, BlockPos origin, long seed, CompoundTag payload, BoundingBox bounds) {
		public String id() {
			return kind + "@" + origin.getX() + "," + origin.getY() + "," + origin.getZ() + "#" + Long.toHexString(seed);
		}

		CompoundTag save() {
			CompoundTag tag = new CompoundTag();
			tag.putString("kind", kind);
			tag.putIntArray("origin", new int[] {origin.getX(), origin.getY(), origin.getZ()});
			tag.putLong("seed", seed);
			tag.put("payload", payload.copy());
			tag.putIntArray("bounds", new int[] {bounds.minX(), bounds.minY(), bounds.minZ(),
					bounds.maxX(), bounds.maxY(), bounds.maxZ()});
			return tag;
		}

		static Request load(CompoundTag tag) {
			int[] o = tag.getIntArray("origin").orElseThrow();
			int[] b = tag.getIntArray("bounds").orElseThrow();
			return new Request(tag.getStringOr("kind", ""), new BlockPos(o[0], o[1], o[2]), tag.getLongOr("seed", 0L),
					tag.getCompoundOrEmpty("payload"), new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]));
		}
	}

	public static void registerKind(String kind, Handler handler) {
		if (KINDS.putIfAbsent(kind, handler) != null || BOOTSTRAP_KINDS.containsKey(kind))
			throw new IllegalStateException("Duplicate pending-write kind " + kind);
	}

	/** The envelope is checked before a bootstrap is queued; a request it refuses is REJECTED at once. */
	public static void registerBootstrapKind(String kind, BootstrapHandler handler,
			BiPredicate<ServerLevel, Request> envelope) {
		if (BOOTSTRAP_KINDS.putIfAbsent(kind, handler) != null || KINDS.containsKey(kind))
			throw new IllegalStateException("Duplicate pending-write kind " + kind);
		ENVELOPES.put(kind, envelope);
	}

	/** Queues a regular request; false when the kind is unknown, the payload too large or the request already queued. */
	public static boolean enqueue(WorldGenLevel level, String kind, BlockPos origin, long seed,
			CompoundTag payload, BoundingBox bounds) {
		if (!KINDS.containsKey(kind) || payload.toString().length() > MAX_PAYLOAD_CHARS
				|| !bounds.isInside(origin)) return false;
		Request request = new Request(kind, origin.immutable(), seed, payload.copy(), bounds);
		State state = state(level.getLevel());
		synchronized (state) {
			if (state.pending.containsKey(request.id()) || state.committed.containsKey(request.id())) return false;
			state.pending.put(request.id(), request);
			state.setDirty();
		}
		return true;
	}

	/** Queues a bootstrap once; false when it is unknown, refused by its envelope or already queued. */
	public static boolean enqueueBootstrap(ServerLevel level, String kind, BlockPos origin, long seed,
			CompoundTag payload, BoundingBox bounds) {
		if (!BOOTSTRAP_KINDS.containsKey(kind)) return false;
		Request request = new Request(kind, origin.immutable(), seed, payload.copy(), bounds);
		State state = state(level);
		synchronized (state) {
			if (state.bootstraps.containsKey(request.id())) return false;
			BootstrapState initial = ENVELOPES.get(kind).test(level, request) ? BootstrapState.WAITING : BootstrapState.REJECTED;
			state.bootstraps.put(request.id(), new Bootstrap(request, initial));
			state.setDirty();
			return initial == BootstrapState.WAITING;
		}
	}

	public static BootstrapState bootstrapState(ServerLevel level, Request request) {
		State state = state(level);
		synchronized (state) {
			Bootstrap stored = state.bootstraps.get(request.id());
			if (stored == null) {
				BiPredicate<ServerLevel, Request> envelope = ENVELOPES.get(request.kind());
				return envelope == null || !envelope.test(level, request) ? BootstrapState.REJECTED : BootstrapState.UNKNOWN;
			}
			return stored.request().equals(request) ? stored.state() : BootstrapState.REJECTED;
		}
	}

	/** True only while a regular request of this level is being committed by the queue. */
	public static boolean admitting(ServerLevel level) {
		return ADMITTING.get() == level;
	}

	/** Records a chunk as freshly generated, so queued writes may later touch it. */
	public static void observeFreshChunk(WorldGenLevel level, BlockPos pos) {
		State state = state(level.getLevel());
		synchronized (state) {
			if (state.fresh.add(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4).pack())) state.setDirty();
		}
	}

	/** A cell may be written when its chunk was seen fresh, is loaded now, and nobody has edited the cell. */
	public static boolean canWrite(ServerLevel level, BlockPos pos) {
		State state = state(level);
		synchronized (state) {
			if (!state.fresh.contains(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4).pack())
					|| state.touched.contains(pos.asLong())) return false;
		}
		return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
	}

	/** Whether a queued ruined frame may take the fresh-chunk path (its coverage predicted clear). */
	public static boolean freshRuinedFrameAdmitting(ServerLevel level, Request request) {
		FreshRuinedFrameCoverage coverage = coverage(request);
		return coverage != null && coverage.permits(level, request);
	}

	/** Claims the fresh reservation of a ruined frame once, for its own bounds only. */
	public static boolean claimFreshRuinedFrameReservation(ServerLevel level, Request request, BoundingBox bounds) {
		return admitting(level) && request.bounds().equals(bounds) && freshRuinedFrameAdmitting(level, request)
				&& FRAME_CLAIMS.add(request.id());
	}

	public static boolean freshRuinedFrameAfterReservation(ServerLevel level, Request request,
			AuxiliaryReservations.Entry reservation) {
		FreshRuinedFrameCoverage coverage = coverage(request);
		return coverage != null && FRAME_CLAIMS.contains(request.id())
				&& coverage.permitsAfterReservation(level, request, reservation);
	}

	private static FreshRuinedFrameCoverage coverage(Request request) {
		var prepared = FRAME_COVERAGE.get(request);
		return prepared == null ? null : prepared.orElse(null);
	}

	/** Committed requests of one kind, in commit order. */
	static List<Request> committed(ServerLevel level, String kind) {
		State state = state(level);
		synchronized (state) {
			return state.committed.values().stream().filter(request -> request.kind().equals(kind)).toList();
		}
	}

	/** No pending request reaches into this chunk, so its queued writes are settled. */
	static boolean settled(ServerLevel level, ChunkPos chunk) {
		BoundingBox column = new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(),
				chunk.getMaxBlockX(), level.getMaxY(), chunk.getMaxBlockZ());
		State state = state(level);
		synchronized (state) {
			return state.pending.values().stream().noneMatch(request -> request.bounds().intersects(column));
		}
	}

	/** No queued or committed request overlaps the box, and no cell in it was edited. */
	static boolean untouched(ServerLevel level, BoundingBox box) {
		State state = state(level);
		synchronized (state) {
			if (state.pending.values().stream().anyMatch(request -> request.bounds().intersects(box))
					|| state.committed.values().stream().anyMatch(request -> request.bounds().intersects(box)))
				return false;
			for (long cell : state.touched) if (box.isInside(BlockPos.of(cell))) return false;
			return true;
		}
	}

	static boolean fresh(ServerLevel level, ChunkPos chunk) {
		State state = state(level);
		synchronized (state) {
			return state.fresh.contains(chunk.pack());
		}
	}

	static boolean edited(ServerLevel level, BlockPos pos) {
		State state = state(level);
		synchronized (state) {
			return state.touched.contains(pos.asLong());
		}
	}

	static boolean isCommitted(ServerLevel level, Request request) {
		State state = state(level);
		synchronized (state) {
			return request.equals(state.committed.get(request.id()));
		}
	}

	/** Remembers a player edit inside a fresh chunk; queued writes and upgrades leave that cell alone. */
	private static void touch(LevelAccessor accessor, BlockPos pos) {
		if (!(accessor instanceof ServerLevel level)) return;
		State state = state(level);
		synchronized (state) {
			if (state.fresh.contains(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4).pack()) && state.touched.add(pos.asLong()))
				state.setDirty();
		}
	}

	private static void drain(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			drainRegular(level);
			drainBootstraps(level);
		}
	}

	private static void drainRegular(ServerLevel level) {
		State state = state(level);
		List<Request> due;
		synchronized (state) {
			if (state.pending.isEmpty()) return;
			due = new ArrayList<>(state.pending.values());
		}
		int committed = 0;
		for (Request request : due) {
			if (committed >= COMMITS_PER_TICK) return;
			if (!loaded(level, request.bounds()) || !coverageReady(level, request)) continue;
			Handler handler = KINDS.get(request.kind());
			int changed = 0;
			try {
				if (handler != null && handler.validate(level, request)) {
					ADMITTING.set(level);
					try {
						changed = handler.commit(level, request);
					} finally {
						ADMITTING.remove();
					}
				}
			} catch (RuntimeException exception) {
				LOGGER.error("Pending write {} failed", request.id(), exception);
			}
			committed++;
			FRAME_COVERAGE.remove(request);
			FRAME_CLAIMS.remove(request.id());
			synchronized (state) {
				state.pending.remove(request.id());
				if (changed > 0) state.committed.put(request.id(), request);
				state.setDirty();
			}
		}
	}

	/** A ruined frame that may take the fresh path waits until its coverage prediction is done. */
	private static boolean coverageReady(ServerLevel level, Request request) {
		if (!FreshRuinedFrameCoverage.KIND.equals(request.kind())) return true;
		var prepared = FRAME_COVERAGE.computeIfAbsent(request, ignored -> {
			BoundingBox padded = FreshRuinedFrameCoverage.guard(level, request);
			return java.util.Optional.ofNullable(padded == null ? null : FreshRuinedFrameCoverage.prepare(level, request, padded));
		});
		return prepared.isEmpty() || prepared.get().done();
	}

	private static void drainBootstraps(ServerLevel level) {
		State state = state(level);
		List<Bootstrap> waiting;
		synchronized (state) {
			waiting = state.bootstraps.values().stream().filter(b -> b.state() == BootstrapState.WAITING).toList();
		}
		for (Bootstrap bootstrap : waiting) {
			Request request = bootstrap.request();
			BootstrapHandler handler = BOOTSTRAP_KINDS.get(request.kind());
			BootstrapState next = BootstrapState.WAITING;
			try {
				if (handler == null || !handler.validate(level, request)) next = BootstrapState.REJECTED;
				else if (handler.entityReadinessChunks(request).stream().allMatch(chunk -> level.areEntitiesLoaded(chunk.pack()))
						&& handler.readyToCommit(level, request) && handler.commit(level, request) > 0)
					next = BootstrapState.READY;
			} catch (RuntimeException exception) {
				LOGGER.error("Bootstrap {} failed", request.id(), exception);
				next = BootstrapState.REJECTED;
			}
			if (next != BootstrapState.WAITING) {
				synchronized (state) {
					state.bootstraps.put(request.id(), new Bootstrap(request, next));
					state.setDirty();
				}
			}
		}
	}

	private static boolean loaded(ServerLevel level, BoundingBox box) {
		for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++)
			for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++)
				if (level.getChunkSource().getChunkNow(x, z) == null) return false;
		return true;
	}

	private static State state(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(State.TYPE);
	}

	private record Bootstrap(Request request, BootstrapState state) {}

	/** The per-level queue as saved data. */
	static final class State extends SavedData {
		static final SavedDataType<State> TYPE = new SavedDataType<>(Identifier.parse("hexxit26:quark_pending"),
				State::new, CompoundTag.CODEC.xmap(State::read, State::write), null);
		final Map<String, Request> pending = new LinkedHashMap<>();
		final Map<String, Request> committed = new LinkedHashMap<>();
		final Map<String, Bootstrap> bootstraps = new LinkedHashMap<>();
		final LongSet fresh = new LongOpenHashSet();
		final LongSet touched = new LongOpenHashSet();

		static State read(CompoundTag tag) {
			State state = new State();
			for (var entry : tag.getListOrEmpty("pending")) if (entry instanceof CompoundTag saved) {
				Request request = Request.load(saved);
				state.pending.put(request.id(), request);
			}
			for (var entry : tag.getListOrEmpty("committed")) if (entry instanceof CompoundTag saved) {
				Request request = Request.load(saved);
				state.committed.put(request.id(), request);
			}
			for (var entry : tag.getListOrEmpty("bootstraps")) if (entry instanceof CompoundTag saved) {
				Request request = Request.load(saved);
				state.bootstraps.put(request.id(), new Bootstrap(request,
						BootstrapState.valueOf(saved.getStringOr("state", "WAITING"))));
			}
			for (long chunk : tag.getLongArray("fresh").orElse(new long[0])) state.fresh.add(chunk);
			for (long cell : tag.getLongArray("touched").orElse(new long[0])) state.touched.add(cell);
			return state;
		}

		synchronized CompoundTag write() {
			CompoundTag tag = new CompoundTag();
			ListTag pendingList = new ListTag();
			pending.values().forEach(request -> pendingList.add(request.save()));
			tag.put("pending", pendingList);
			ListTag committedList = new ListTag();
			committed.values().forEach(request -> committedList.add(request.save()));
			tag.put("committed", committedList);
			ListTag bootstrapList = new ListTag();
			for (Bootstrap bootstrap : bootstraps.values()) {
				CompoundTag saved = bootstrap.request().save();
				saved.putString("state", bootstrap.state().name());
				bootstrapList.add(saved);
			}
			tag.put("bootstraps", bootstrapList);
			tag.putLongArray("fresh", fresh.toLongArray());
			tag.putLongArray("touched", touched.toLongArray());
			return tag;
		}
	}

	private QuarkPending() {}
}
