/*
 * Brings a tower down after its golem dies. start queues a job 300 ticks ahead; from then on each
 * due job removes one storey's slab of the reserved volume, top first (the first slab also takes
 * the roof above the golem's floor), and is rescheduled 40 ticks later. After six storeys the last
 * step clears every spawner left in the volume and drops the job. Nothing outside the volume is
 * touched. Jobs live in the server's SavedData, so a collapse in progress resumes after a restart.
 */
package hu.belnevik.battletowers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Staged, persisted collapse of a tower whose golem has died. */
public final class TowerCollapse {
    static final int START_DELAY = 300;
    static final int STOREY_DELAY = 40;
    static final int STOREYS = 6;

    /** One collapsing tower: origin is the golem's post on the top floor; floor counts finished storeys. */
    public record Job(String dimension, BlockPos origin, BoundingBox volume, int floor, long nextTick) {
        static final Codec<Job> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("dimension").forGetter(Job::dimension),
                BlockPos.CODEC.fieldOf("origin").forGetter(Job::origin),
                BoundingBox.CODEC.fieldOf("volume").forGetter(Job::volume),
                Codec.INT.fieldOf("floor").forGetter(Job::floor),
                Codec.LONG.fieldOf("next_tick").forGetter(Job::nextTick)).apply(instance, Job::new));
    }

    public static final class Store extends SavedData {
        public final List<Job> jobs = new ArrayList<>();

        public Store() {}

        private Store(List<Job> jobs) {
            this.jobs.addAll(jobs);
        }

        static final Codec<Store> CODEC =
                Job.CODEC.listOf().fieldOf("jobs").xmap(Store::new, store -> List.copyOf(store.jobs)).codec();
    }

    public static final SavedDataType<Store> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("battletowers", "collapse"), Store::new, Store.CODEC, null);

    public static Store store(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public static void start(ServerLevel level, LegacyGolem golem, BlockPos tower, BoundingBox volume) {
        Store store = store(level.getServer());
        store.jobs.add(new Job(level.dimension().identifier().toString(), tower.immutable(),
                new BoundingBox(volume.minX(), volume.minY(), volume.minZ(), volume.maxX(), volume.maxY(), volume.maxZ()),
                0, level.getGameTime() + START_DELAY));
        store.setDirty();
        level.playSound(null, tower, BattleTowers.sound("towerbreakstart"), SoundSource.BLOCKS, 4.0F, 1.0F);
    }

    public static void tick(MinecraftServer server) {
        Store store = store(server);
        for (int i = 0; i < store.jobs.size(); i++) {
            Job job = store.jobs.get(i);
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(job.dimension())));
            // A job whose dimension is not loaded waits for it.
            if (level == null || level.getGameTime() < job.nextTick()) continue;
            if (job.floor() < STOREYS) {
                crumble(level, job);
                store.jobs.set(i, new Job(job.dimension(), job.origin(), job.volume(), job.floor() + 1,
                        level.getGameTime() + STOREY_DELAY));
            } else {
                clearSpawners(level, job.volume());
                store.jobs.remove(i--);
            }
            store.setDirty();
        }
    }

    /** Removes storey job.floor() counted down from the golem's floor, clipped to the volume. */
    private static void crumble(ServerLevel level, Job job) {
        BoundingBox volume = job.volume();
        int bottom = job.origin().getY() - 1 - LegacyTowerGenerator.FLOOR_HEIGHT * job.floor();
        int top = job.floor() == 0 ? volume.maxY() : bottom + LegacyTowerGenerator.FLOOR_HEIGHT - 1;
        for (int y = Math.max(bottom, volume.minY()); y <= Math.min(top, volume.maxY()); y++) {
            for (int x = volume.minX(); x <= volume.maxX(); x++) {
                for (int z = volume.minZ(); z <= volume.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        level.playSound(null, job.origin(), BattleTowers.sound("towercrumble"), SoundSource.BLOCKS, 4.0F, 1.0F);
    }

    private static void clearSpawners(ServerLevel level, BoundingBox volume) {
        for (int y = volume.minY(); y <= volume.maxY(); y++) {
            for (int x = volume.minX(); x <= volume.maxX(); x++) {
                for (int z = volume.minZ(); z <= volume.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).is(Blocks.SPAWNER)) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private TowerCollapse() {}
}
