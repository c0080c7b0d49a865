/*
 * Places ruined portal frames in two phases. During world generation, place rolls a chance, picks
 * an origin, derives layout bits, rune bits and a yaw from one seed, and queues a request with
 * QuarkPending. Later the registered handler validates that request and commits it through apply.
 * apply rebuilds the block plan, checks every target cell, then writes either on a fresh-chunk
 * path or on a fully-generated path, both with rollback. Both paths spawn a traveller and complete
 * a reservation. COUNTS tallies outcomes by name and is shared across threads.
 */
package hu.belnevik.aoa.portal;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaConfig;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.FreshRuinedFrameReservation;
import hu.belnevik.structureauthority.PublicationGate;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;
import hu.hexxit.quark.QuarkWorldFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

/** Ruined frame feature: queued during generation, committed later through QuarkPending. */
public final class RuinedFrameFeature implements Feature {
	public static final String KIND = "aoa3:ruined_frame";
	public static final MapCodec<RuinedFrameFeature> CODEC = MapCodec.unit(RuinedFrameFeature::new);
	public static final DeferredRegister<MapCodec<? extends Feature>> FEATURES =
			DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
	/**
	 * Maps outcome names to tallies; LongAdder lets several generation threads increment the same
	 * name at once.
	 */
	public static final ConcurrentHashMap<String, LongAdder> COUNTS = new ConcurrentHashMap<>();

	private static void count(String name) {
		COUNTS.computeIfAbsent(name, ignored -> new LongAdder()).increment();
	}

	public static void register(FMLJavaModLoadingContext context) {
		FEATURES.register("ruined_frame", () -> CODEC);
		FEATURES.register(context.getModBusGroup());
		// Routes queued requests of KIND to validate and then commit, so apply only runs for
		// requests created by place.
		QuarkPending.registerKind(KIND, new QuarkPending.Handler() {
			@Override public boolean validate(ServerLevel level, QuarkPending.Request request) {
				CompoundTag payload = request.payload();
				// Missing keys default to -1 or NaN, so they fail these checks. layout must fit
				// six bits (0..63), runes four bits (0..15), and the centre cell at offset (5,0,7)
				// must still be solid.
				return level.dimension() == Level.OVERWORLD
						&& !level.getBlockState(request.origin().offset(5, 0, 7)).isAir()
						&& payload.getIntOr("layout", -1) >= 0 && payload.getIntOr("layout", -1) < 64
						&& payload.getIntOr("runes", -1) >= 0 && payload.getIntOr("runes", -1) < 16
						&& Float.isFinite(payload.getFloatOr("yaw", Float.NaN));
			}
			@Override public int commit(ServerLevel level, QuarkPending.Request request) {
				return RuinedFrameFeature.apply(level, request);
			}
		});
	}

	public MapCodec<RuinedFrameFeature> codec() {
		return CODEC;
	}

	/**
	 * Inclusive box of 11 by 9 by 15 blocks; origin (100,12,200) gives (100,12,200) to
	 * (110,20,214), which contains the centre offset (5,0,7).
	 */
	public static BoundingBox bounds(BlockPos origin) {
		return new BoundingBox(origin.getX(), origin.getY(), origin.getZ(),
				origin.getX() + 10, origin.getY() + 8, origin.getZ() + 14);
	}

	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource source,
			BlockPos chunkOrigin) {
		if (level.getLevel().dimension() != Level.OVERWORLD) return false;
		// Runs for every overworld call, including those that end up placing nothing.
		QuarkPending.observeFreshChunk(level, chunkOrigin);
		count("feature_calls");
		int rate = AoaConfig.RUIN_CHANCE.get();
		// One-in-rate chance. A rate of zero or less disables ruins, and a rate of 1 always passes
		// because nextInt(1) is 0.
		if (rate <= 0 || source.nextInt(rate) != 0) return false;
		count("source_rate_hit");
		// Offsets are x 0..15 and z 0..14 within the chunk, and y is 10..19.
		int x = chunkOrigin.getX() + source.nextInt(16);
		int z = chunkOrigin.getZ() + source.nextInt(15);
		int y = 10 + source.nextInt(10);
		BlockPos origin = new BlockPos(x, y, z);
		if (level.getBlockState(origin.offset(5, 0, 7)).isAir()) {
			count("source_centre_air");
			return false;
		}
		// The seed travels with the request, and every payload value below comes only from it, so
		// one seed always gives the same layout, runes and yaw.
		long materialSeed = source.nextLong();
		Random deterministic = new Random(materialSeed);
		int layout = 0;
		int runes = 0;
		// Each layout bit is set with chance 1/2, each rune bit with chance 1/10; booleans
		// true,false,true,false,false,false give layout 5.
		for (int i = 0; i < 6; i++) if (deterministic.nextBoolean()) layout |= 1 << i;
		for (int i = 0; i < 4; i++) if (deterministic.nextInt(10) == 0) runes |= 1 << i;
		float yaw = deterministic.nextFloat() * 360.0F;
		CompoundTag payload = new CompoundTag();
		payload.putInt("layout", layout);
		payload.putInt("runes", runes);
		payload.putFloat("yaw", yaw);
		// The return value of place reflects only whether the queue kept the request.
		boolean retained = QuarkPending.enqueue(
				level, KIND, origin, materialSeed, payload, bounds(origin));
		count(retained ? "retained_selected" : "queue_rejected");
		return retained;
	}

	/**
	 * Accepts only air, replaceable blocks and the listed terrain tags and blocks, so a frame
	 * never overwrites built or placed blocks.
	 */
	private static boolean natural(BlockState state) {
		return state.isAir() || state.canBeReplaced()
				|| state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Tags.Blocks.ORES)
				|| state.is(QuarkWorldFeature.NATURAL_TERRAIN) || state.is(BlockTags.DIRT)
				|| state.is(BlockTags.LEAVES) || state.is(Blocks.GRAVEL) || state.is(Blocks.SAND)
				|| state.is(Blocks.DEEPSLATE) || state.is(Blocks.POINTED_DRIPSTONE)
				|| state.is(Blocks.CALCITE) || state.is(Blocks.TUFF)
				|| state.is(Blocks.AMETHYST_BLOCK);
	}

	/**
	 * Records the reason under a "rejected_" prefix and returns 0 as the commit result.
	 */
	private static int fail(String evidence) {
		count("rejected_" + evidence);
		return 0;
	}

	private static int apply(ServerLevel level, QuarkPending.Request request) {
		if (!QuarkPending.admitting(level)) return fail("no_shared_permit");
		CompoundTag payload = request.payload();
		// Here missing keys fall back to 0, while validate rejects them.
		RuinedFramePlan plan = new RuinedFramePlan(request.origin(),
				payload.getIntOr("layout", 0), payload.getIntOr("runes", 0));
		// LinkedHashMap keeps the plan's cell order for writes, checks and rollback; a repeated
		// position keeps its first slot but takes the last state.
		Map<BlockPos, BlockState> planned = new LinkedHashMap<>();
		for (RuinedFramePlan.Cell cell : plan.cells) planned.put(cell.position(), cell.state());
		Map<BlockPos, BlockState> originals = new LinkedHashMap<>();
		BoundingBox expected = bounds(request.origin());
		// The queued box must equal the one recomputed from the origin.
		if (!expected.equals(request.bounds())) return fail("bounds");
		boolean fresh = QuarkPending.freshRuinedFrameAdmitting(level, request);
		// The authority conflict check runs only on the non-fresh path.
		if (!fresh && StructureAuthority.abyssalFeatureConflict(level, expected))
			return fail("authority");
		// Every cell is checked before any write, so one bad cell rejects the whole frame. Cells
		// with a block entity, an unbreakable hardness below zero, or fluid are rejected.
		for (BlockPos position : planned.keySet()) {
			if (level.isOutsideBuildHeight(position)
					|| !QuarkPending.canWrite(level, position))
				return fail("fresh_or_edit");
			BlockState existing = level.getBlockState(position);
			if (existing.hasBlockEntity()
					|| existing.getDestroySpeed(level, position) < 0.0F
					|| !existing.getFluidState().isEmpty()
					|| !natural(existing))
				return fail("non_natural");
			originals.put(position, existing);
		}
		if (fresh) return applyFresh(level, request, planned, originals, payload);
		var reservation = AuxiliaryReservations.reserveFullyGenerated(
				level, KIND, expected);
		if (reservation.isEmpty()) return fail("reservation");
		// The world may change while the reservation is taken, so each snapshot cell is compared
		// again.
		for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet())
			if (!level.getBlockState(entry.getKey()).equals(entry.getValue())
					|| !QuarkPending.canWrite(level, entry.getKey()))
				return fail("changed_after_reserve");
		int changed = 0;
		try {
			// changed counts only the setBlock calls that reported a change.
			for (Map.Entry<BlockPos, BlockState> entry : planned.entrySet())
				if (level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS))
					changed++;
			// A mismatch here throws instead of returning fail, which leaves the reservation
			// incomplete.
			for (Map.Entry<BlockPos, BlockState> entry : planned.entrySet())
				if (!level.getBlockState(entry.getKey()).equals(entry.getValue()))
					throw new IllegalStateException("Incomplete original AoA ruin write "
							+ entry.getKey());
			StartingAccess.Traveller traveller = StartingAccess.TRAVELLER.get()
					.create(level, EntitySpawnReason.STRUCTURE);
			if (traveller == null) {
				throw new IllegalStateException("Original Corrupted Traveller factory failed");
			}
			// Places the traveller four blocks above the centre cell that validate required to be
			// non-air.
			traveller.setPos(request.origin().getX() + 5, request.origin().getY() + 4,
					request.origin().getZ() + 7);
			traveller.setYRot(payload.getFloatOr("yaw", 0.0F));
			if (!level.addFreshEntity(traveller)) {
				throw new IllegalStateException(
						"Original Corrupted Traveller spawn rejected; reservation remains incomplete");
			}
		} catch (RuntimeException exception) {
			// Cells that still hold their planned state are restored to their originals; other
			// cells are left alone.
			for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {
				try {
					BlockState target = planned.get(entry.getKey());
					if (!entry.getValue().equals(target)
							&& level.getBlockState(entry.getKey()).equals(target))
						level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
				} catch (RuntimeException cleanup) {
					exception.addSuppressed(cleanup);
				}
			}
			throw exception;
		}
		AuxiliaryReservations.complete(level.getServer(), reservation.get().id());
		count("natural_committed");
		// Returns at least 1 on success even when every cell already matched its plan.
		return Math.max(1, changed);
	}

	private static int applyFresh(ServerLevel level, QuarkPending.Request request,
			Map<BlockPos, BlockState> planned, Map<BlockPos, BlockState> originals,
			CompoundTag payload) {
		// Takes the fresh-chunk reservation before the monitor is entered.
		var reservation = FreshRuinedFrameReservation.reserve(level, request);
		if (reservation.isEmpty()) return fail("fresh_reservation");
		List<BlockPos> changed = new ArrayList<>();
		Entity traveller = null;
		try {
			// The context check, the recheck, the writes and the spawn all happen while holding
			// the server's publication monitor.
			synchronized (PublicationGate.monitor(level.getServer())) {
				if (!QuarkPending.freshRuinedFrameAfterReservation(
						level, request, reservation.get()))
					return fail("fresh_context_after_reserve");
				for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet())
					if (!level.getBlockState(entry.getKey()).equals(entry.getValue())
							|| !QuarkPending.canWrite(level, entry.getKey()))
						return fail("changed_after_reserve");
				for (Map.Entry<BlockPos, BlockState> entry : planned.entrySet()) {
					BlockPos position = entry.getKey();
					BlockState target = entry.getValue();
					// Cells that already hold the target are skipped, so changed lists only real
					// writes and rollback touches nothing else.
					if (originals.get(position).equals(target)) continue;
					changed.add(position);
					if (!level.setBlock(position, target, Block.UPDATE_CLIENTS)
							|| !level.getBlockState(position).equals(target))
						throw new IllegalStateException(
								"Fresh AoA ruin cell failed at " + position);
				}
				for (Map.Entry<BlockPos, BlockState> entry : planned.entrySet())
					if (!level.getBlockState(entry.getKey()).equals(entry.getValue()))
						throw new IllegalStateException(
								"Incomplete fresh AoA ruin at " + entry.getKey());
				// Unlike the fully-generated path, the fresh path treats a frame that changed
				// nothing as an error.
				if (changed.isEmpty())
					throw new IllegalStateException("Fresh AoA ruin changed no blocks");
				traveller = StartingAccess.TRAVELLER.get().create(
						level, EntitySpawnReason.STRUCTURE);
				if (traveller == null)
					throw new IllegalStateException("Fresh AoA Traveller factory failed");
				traveller.setPos(request.origin().getX() + 5, request.origin().getY() + 4,
						request.origin().getZ() + 7);
				traveller.setYRot(payload.getFloatOr("yaw", 0.0F));
				if (!level.addFreshEntity(traveller))
					throw new IllegalStateException("Fresh AoA Traveller spawn rejected");
			}
		} catch (RuntimeException exception) {
			// On any runtime failure the traveller is removed first, and then the written cells
			// are restored.
			if (traveller != null) {
				try {
					traveller.discard();
				} catch (RuntimeException cleanup) {
					exception.addSuppressed(cleanup);
				}
			}
			// Restore written cells in reverse order, only where they still hold the planned state.
			for (BlockPos position : changed.reversed()) {
				try {
					// A cell already back at its original is left alone. A cell that now holds
					// something other than the plan is not overwritten. Either that case or a
					// failed restore adds a suppressed error, so one bad cell does not stop the
					// rest.
					if (!level.getBlockState(position).equals(originals.get(position))
							&& (!level.getBlockState(position).equals(planned.get(position))
							|| !level.setBlock(position, originals.get(position),
							Block.UPDATE_CLIENTS)
							|| !level.getBlockState(position).equals(originals.get(position))))
						exception.addSuppressed(new IllegalStateException(
								"Fresh AoA ruin rollback could not restore " + position));
				} catch (RuntimeException cleanup) {
					exception.addSuppressed(cleanup);
				}
			}
			// Rethrows the first exception with the cleanup errors attached, so the reservation
			// below is never completed.
			throw exception;
		}
		AuxiliaryReservations.complete(level.getServer(), reservation.get().id());
		count("natural_committed");
		// Returns the number of cells actually written, which the check above guarantees is at
		// least 1.
		return changed.size();
	}
}
