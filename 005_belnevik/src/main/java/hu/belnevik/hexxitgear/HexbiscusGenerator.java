package hu.belnevik.hexxitgear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;

public final class HexbiscusGenerator {
    public static final TagKey<Biome> BIOMES = TagKey.create(Registries.BIOME, Identifier.parse("hexxitgear:hexbiscus_decorates"));

    public static final class LedgerData extends SavedData {
        /**
         * Holds packed chunk positions that are fully decided and are never queued again.
         */
        final Set<Long> processed = new HashSet<>();
        /**
         * An insertion-ordered queue; the tick loop always takes the first element, so chunks are
         * worked on in the order they arrived.
         */
        final LinkedHashSet<Long> pending = new LinkedHashSet<>();
        /**
         * A sticky flag: the shown code only ever sets it. Once a level has seen the authority
         * dependency, later runs without that dependency defer instead of using the fallback.
         */
        boolean authorityRequired;

        static final Codec<LedgerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.listOf().fieldOf("processed").forGetter(data -> data.processed.stream().sorted().toList()),
                Codec.LONG.listOf().fieldOf("pending").forGetter(data -> new ArrayList<>(data.pending)),
                Codec.BOOL.optionalFieldOf("authority_required", false).forGetter(data -> data.authorityRequired)
        ).apply(instance, (processed, pending, authorityRequired) ->
                new LedgerData(new HexbiscusRules.Ledger(processed, pending), authorityRequired)));

        public static final SavedDataType<LedgerData> TYPE = new SavedDataType<>(
                Identifier.parse("hexxitgear:hexbiscus_chunks"),
                LedgerData::new,
                CODEC,
                null
        );

        LedgerData() {}

        LedgerData(HexbiscusRules.Ledger ledger) {
            this(ledger, false);
        }

        LedgerData(HexbiscusRules.Ledger ledger, boolean authorityRequired) {
            processed.addAll(ledger.processed());
            pending.addAll(ledger.pending());
            this.authorityRequired = authorityRequired;
        }

        void requireAuthority() {
            // Marks the data dirty only on the first change, so a save is not triggered every
            // tick.
            if (!authorityRequired) { authorityRequired = true; setDirty(); }
        }

        boolean enqueue(long chunk) {
            // Returns false for a chunk that is already processed or already pending, so loading a
            // chunk again never queues it twice.
            if (processed.contains(chunk) || !pending.add(chunk)) return false;
            setDirty();
            return true;
        }

        void done(long chunk) {
            pending.remove(chunk);
            processed.add(chunk);
            setDirty();
        }
    }

    public static void loaded(ChunkEvent.Load event) {
        // Only freshly generated chunks on a server level qualify; chunks read back from disk are
        // ignored.
        if (!event.isNewChunk() || !(event.getChunk() instanceof LevelChunk chunk) || !(chunk.getLevel() instanceof ServerLevel level)) return;
        long key = chunk.getPos().pack();
        // The key is computed now, but ledger access is posted to the server thread, where the
        // tick loop also reads it.
        level.getServer().execute(() -> {
            LedgerData data = level.getDataStorage().computeIfAbsent(LedgerData.TYPE);
            if (HexbiscusProtection.present()) data.requireAuthority();
            data.enqueue(key);
        });
    }

    public static void tick(TickEvent.ServerTickEvent.Post event) {
        for (ServerLevel level : event.server().getAllLevels()) {
            LedgerData data = level.getDataStorage().computeIfAbsent(LedgerData.TYPE);
            if (HexbiscusProtection.present()) data.requireAuthority();
            // Handles at most eight chunks per level per tick. For example, with 20 pending,
            // visiting each once takes three ticks.
            int work = Math.min(8, data.pending.size());
            for (int i = 0; i < work; i++) {
                // Work never exceeds the queue size, and every step either removes the head or
                // moves it to the back, so no chunk is visited twice in one tick.
                long key = data.pending.iterator().next();
                ChunkPos pos = ChunkPos.unpack(key);
                LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
                if (chunk == null) {
                    // An unloaded chunk is moved to the back by removing it and then adding it,
                    // because add alone leaves an existing entry where it is.
                    data.pending.remove(key); data.pending.add(key); continue;
                }
                Attempt attempt = attempt(level, chunk, data.authorityRequired);
                if (attempt.deferred()) {
                    data.pending.remove(key); data.pending.add(key);
                } else data.done(key);
            }
        }
    }

    public static HexbiscusRules.Outcome decorate(ServerLevel level, LevelChunk chunk) {
        // A public entry point that bypasses the queue and the ledger's done mark; off the server
        // thread it refuses rather than touch level state.
        if (!level.getServer().isSameThread()) return HexbiscusRules.Outcome.WRITE_REJECTED;
        LedgerData data = level.getDataStorage().computeIfAbsent(LedgerData.TYPE);
        if (HexbiscusProtection.present()) data.requireAuthority();
        return attempt(level, chunk, data.authorityRequired).outcome();
    }

    /**
     * The deferred flag tells the tick loop to retry later rather than mark the chunk processed.
     */
    private record Attempt(HexbiscusRules.Outcome outcome, boolean deferred) {}

    private static Attempt attempt(ServerLevel level, LevelChunk chunk, boolean authorityRequired) {
        ChunkPos chunkPos = chunk.getPos();
        // A chunk object that is no longer the loaded instance is stale, so the attempt is retried
        // later.
        if (level.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z()) != chunk) {
            return new Attempt(HexbiscusRules.Outcome.INELIGIBLE, true);
        }
        HexbiscusProtection.Decision availability = HexbiscusProtection.availability(level, authorityRequired);
        if (availability != HexbiscusProtection.Decision.ALLOW) {
            // Only DEFER retries; DENY is final.
            return new Attempt(HexbiscusRules.Outcome.WRITE_REJECTED, availability == HexbiscusProtection.Decision.DEFER);
        }
        if (HexbiscusConfig.DIMENSION_BLACKLIST.get().contains(level.dimension().identifier().toString())) {
            return new Attempt(HexbiscusRules.Outcome.INELIGIBLE, false);
        }
        // A one-element array lets the anonymous Surface report the protection decision back. Only
        // place() writes it, so any outcome decided before placement is never deferred.
        boolean[] deferred = {false};
        ChunkPos pos = chunk.getPos();
        // Seeded from the world seed and chunk position, so the same chunk always rolls the same
        // numbers no matter when it is processed.
        RandomSource random = RandomSource.create(HexbiscusRules.seed(level.getSeed(), pos.x(), pos.z()));
        HexbiscusRules.Outcome outcome = HexbiscusRules.generate(pos.getMinBlockX(), pos.getMinBlockZ(), HexbiscusConfig.CHANCE.get(), random::nextInt,
                new HexbiscusRules.Surface() {
                    private boolean eligible(BlockPos blockPos) {
                        // A spot counts only if it is in the tagged biome, replaceable, able to
                        // hold the default hexbiscus state and free of a block entity.
                        return level.getBiome(blockPos).is(BIOMES)
                                && level.getBlockState(blockPos).canBeReplaced()
                                && HexxitGear.HEXBISCUS.get().defaultBlockState().canSurvive(level, blockPos)
                                && level.getBlockEntity(blockPos) == null;
                    }

                    @Override public Integer eligibleHeight(int x, int z) {
                        // The heightmap takes chunk-local coordinates. x & 15 also works for
                        // negatives: x = -3 gives 13, its index in chunk -1. The candidate is one
                        // block above the top motion-blocking, non-leaf block.
                        BlockPos pos = new BlockPos(x, chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1, z);
                        return eligible(pos) ? pos.getY() : null;
                    }
                    @Override public boolean place(int x, int y, int z) {
                        BlockPos pos = new BlockPos(x, y, z);
                        // Eligibility is checked again right before the protection check and the
                        // write.
                        if (!eligible(pos)) return false;
                        HexbiscusProtection.Decision decision = HexbiscusProtection.check(level, chunk, pos, authorityRequired);
                        // Overwritten on each call; generate calls place at most once.
                        deferred[0] = decision == HexbiscusProtection.Decision.DEFER;
                        return decision == HexbiscusProtection.Decision.ALLOW
                                && level.setBlock(pos, HexxitGear.HEXBISCUS.get().defaultBlockState(), Block.UPDATE_ALL);
                    }
                });
        return new Attempt(outcome, deferred[0]);
    }

    private HexbiscusGenerator() {}
}
