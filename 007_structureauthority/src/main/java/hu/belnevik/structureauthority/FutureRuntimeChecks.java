/*
 * Runs a one-shot runtime self-check inside a live server: it drives real legacy worldgen
 * dispatch, block ticks, feature placement and cross-thread region writes against committed tower
 * volumes, and records each named boolean outcome. tick is the entry point. On tick 20, setup runs
 * every immediate control and queues one block tick. On tick 100 that queued tick is verified, the
 * server saves, and finish writes a JSON report to qa/future-authority-runtime.json and halts the
 * server. The static fields are state shared across these calls; world is reassigned between
 * dimensions during setup, so ground, dispatch, tower, feature and the region builders always act
 * on whichever level is current. Several controls coordinate worker threads with latches and timed
 * joins, so a stuck step fails its check instead of hanging the run.
 */
package hu.belnevik.structureauthority;

import com.google.gson.GsonBuilder;

import hu.belnevik.battletowers.LegacyTowerGenerator;
import hu.belnevik.battletowers.SurfaceTowerPlan;
import hu.belnevik.battletowers.TowerLedger;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

public final class FutureRuntimeChecks {
  /**
   * Insertion-ordered map from check name to result. put overwrites a repeated name, so only the
   * last value is reported, and any false makes finish report passed=false.
   */
  static final Map<String, Boolean> checks = new LinkedHashMap<>();
  /**
   * Free-form diagnostic values that are serialized as they are into the report's details section.
   */
  static final Map<String, Object> details = new LinkedHashMap<>();
  /**
   * toString of every throwable caught in tick; a single entry fails the run.
   */
  static final List<String> errors = new ArrayList<>();
  /**
   * Kept apart from checks in the report, but a false value here also fails the run.
   */
  static final Map<String, Boolean> modelChecks = new LinkedHashMap<>();
  /**
   * Counts tick calls; only the values 20 and 100 trigger work, which leaves about 80 ticks for
   * the queued block tick to fire.
   */
  static int ticks;
  /**
   * Set first thing in finish; after that, tick returns at once.
   */
  static boolean done;
  /**
   * Level the helpers act on: first the authorityqa:flat dimension, briefly the trial chambers
   * level, then the Nether, which is still current at tick 100.
   */
  static ServerLevel world;
  /**
   * Target of the queued block tick set at the end of setup and read again at tick 100.
   */
  static BlockPos scheduled;
  /**
   * Dispatch count at scheduled, taken just before the tick is queued; tick 100 requires the count
   * to have grown past it.
   */
  static long invocationBefore;
  /**
   * Concurrent because observed may be called from worker threads; keys come from key(...) and
   * values count calls per procedure, dimension and position.
   */
  static final Map<String, Long> observed = new ConcurrentHashMap<>();
  /**
   * Sticky flag: once any observed dispatch runs without an active RiskOriginContext it stays
   * true, and the tick-100 context check fails.
   */
  static volatile boolean badContext;
  // Test hook run before an admitted write; each control clears it afterwards.
  static volatile BiConsumer<ServerLevel, BlockPos> admittedWriteObserver;

  /**
   * Reads the volatile field once into a local, so a control clearing it concurrently cannot cause
   * a null call between the test and the call. An exception the observer throws propagates into
   * the caller's write.
   */
  public static void beforeAdmittedWrite(ServerLevel level, BlockPos pos) {
    BiConsumer<ServerLevel, BlockPos> observer = admittedWriteObserver;
    if (observer != null) observer.accept(level, pos);
  }

  /**
   * For example, key("P", the flat level, 1, 64, -3) gives "P|authorityqa:flat|1,64,-3", so the
   * same position in different dimensions is counted separately.
   */
  static String key(String proc, ServerLevel level, int x, int y, int z) {
    return proc + "|" + level.dimension().identifier() + "|" + x + "," + y + "," + z;
  }

  /**
   * Expects Number values under "x", "y" and "z", the same keys dispatch fills in; a missing key
   * fails with NullPointerException. merge with Long::sum starts a key at 1 and adds 1 on each
   * later call, atomically per key.
   */
  public static void observed(String procedure, Map<String, Object> dependencies, ServerLevel level) {
    if (!RiskOriginContext.active(level)) badContext = true;
    observed.merge(
        key(procedure, level, ((Number) dependencies.get("x")).intValue(), ((Number) dependencies.get("y")).intValue(), ((Number) dependencies.get("z")).intValue()),
        1L, Long::sum);
  }

  /**
   * Requires world and scheduled to be set; returns 0 when no dispatch has been observed at that
   * exact position and dimension.
   */
  static long scheduledCount() {
    return observed.getOrDefault(key("ProcedureBerrySpawnPro", world, scheduled.getX(), scheduled.getY(), scheduled.getZ()), 0L);
  }

  /**
   * Records the result and prints "FUTURE_AUTHORITY_CHECK name=value" right away, so results
   * survive in the log even if the report is never written.
   */
  static void check(String name, boolean value) {
    checks.put(name, value);
    System.out.println("FUTURE_AUTHORITY_CHECK " + name + "=" + value);
  }

  /**
   * Resolves a bare id in the futureminecraf namespace, e.g. "berrybushspawn" becomes
   * futureminecraf:berrybushspawn.
   */
  static Block block(String id) {
    return BuiltInRegistries.BLOCK.getValue(Identifier.parse("futureminecraf:" + id));
  }

  /**
   * Single-block box with min equal to max on every axis, used as the admission footprint of
   * one-block writes.
   */
  static BoundingBox point(BlockPos pos) {
    return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
  }

  /**
   * Copies the current world into Phase3RuntimeChecks before delegating, so the position is chosen
   * in whichever level is current. Each control passes its own slot number.
   */
  static BlockPos safe(MinecraftServer server, int slot) {
    Phase3RuntimeChecks.world = world;
    return Phase3RuntimeChecks.safe(server, slot);
  }

  /**
   * Wraps the current world in LegacyCompat$World through its Level constructor, loaded by name
   * through reflection.
   */
  static Object legacyWorld() throws Exception {
    return Class.forName("hu.belnevik.futurepreservation.worldgen.LegacyCompat$World").getConstructor(Level.class).newInstance(world);
  }

  /**
   * Builds the dependency map with the world wrapper and integer x, y, z, then calls the static
   * LegacyWorldgen.dispatch(String, HashMap) through reflection. An exception thrown by the
   * procedure arrives wrapped in InvocationTargetException.
   */
  static void dispatch(String procedure, BlockPos pos) throws Exception {
    Map<String, Object> dependencies = new HashMap<>();
    dependencies.put("world", legacyWorld());
    dependencies.put("x", pos.getX());
    dependencies.put("y", pos.getY());
    dependencies.put("z", pos.getZ());
    Class.forName("hu.belnevik.futurepreservation.worldgen.LegacyWorldgen")
        .getMethod("dispatch", String.class, HashMap.class)
        .invoke(null, procedure, dependencies);
  }

  /**
   * Reads LegacyWorldgen's per-procedure counter; controls compare readings taken before and after
   * a tick to prove the tick reached dispatch.
   */
  static long invocations(String procedure) throws Exception {
    return ((Number) Class.forName("hu.belnevik.futurepreservation.worldgen.LegacyWorldgen").getMethod("invocationCount", String.class).invoke(null, procedure)).longValue();
  }

  /**
   * Writes the block below first and then the contents, both with flag 2, so the contents sit on
   * the chosen foundation.
   */
  static void ground(BlockPos pos, Block ground, Block contents) {
    world.setBlock(pos.below(), ground.defaultBlockState(), Block.UPDATE_CLIENTS);
    world.setBlock(pos, contents.defaultBlockState(), Block.UPDATE_CLIENTS);
  }

  /**
   * Generates a tower from the fixed seed 9123 at the given surface height, freezes its volume,
   * and preloads that volume padded by 8 so the commit finds its chunks loaded. Passes only when
   * the ledger holds a complete entry with exactly that volume. The check name ends in
   * checks.size(), so each call records a distinct name: with five checks recorded it ends in _5.
   */
  static BoundingBox tower(BlockPos pos) {
    SurfaceTowerPlan plan = new SurfaceTowerPlan(world, 9123L, pos.getY());
    new LegacyTowerGenerator().generate(plan, plan.rand, pos.getX(), 64, pos.getZ(), 1, false);
    BoundingBox volume = plan.freeze();
    AuthorityChecks.preload(world, Volumes.pad(volume, 8));
    plan.commit();
    check("real_native_tower_owning_ledger_" + checks.size(),
        TowerLedger.store(world).entries().stream().anyMatch(entry -> entry.complete() && entry.volume().equals(volume)));
    return volume;
  }

  /**
   * Counts falling-block entities that are not removed within a box reaching 12 blocks from pos on
   * every axis; callers compare counts taken before and after a tick.
   */
  static int falling(BlockPos pos) {
    return world.getEntitiesOfClass(FallingBlockEntity.class, new AABB(pos).inflate(12), entity -> !entity.isRemoved()).size();
  }

  /**
   * Deterministic RandomSource built as a dynamic proxy. Every primitive result is zero or false,
   * and methods returning RandomSource return the proxy itself, so derived randoms share the same
   * counter. integers[0] is the counter, held in an array so the lambda can change it.
   */
  static RandomSource zeroRandom() {
    int[] integers = new int[1];
    return (RandomSource) Proxy.newProxyInstance(
        RandomSource.class.getClassLoader(),
        new Class<?>[] {RandomSource.class},
        (proxy, method, args) -> {
          Class<?> returnType = method.getReturnType();
          if (returnType == int.class) {
            // Short-circuiting means the counter only advances on single-argument nextInt calls.
            // When it reads 4 (the fifth such call), nextInt(16) returns 15 and nextInt(300)
            // returns 124; every later call returns 0 again.
            if (method.getName().equals("nextInt") && args != null && args.length == 1 && integers[0]++ == 4) {
              // The fifth single-bound nextInt call picks the highest value below its bound, capped at 124.
              return Math.min(((Number) args[0]).intValue() - 1, 124);
            }
            return 0;
          }
          if (returnType == long.class) return 0L;
          if (returnType == boolean.class) return false;
          if (returnType == float.class) return 0.0F;
          if (returnType == double.class) return 0.0D;
          if (returnType == void.class) return null;
          if (returnType == RandomSource.class) return proxy;
          // Any other return type, such as an object other than RandomSource, throws rather than
          // returning a default.
          throw new UnsupportedOperationException(method.toString());
        });
  }

  /**
   * Creates OriginalStructureFeature("nether") through reflection and places it with the current
   * world, its generator and zeroRandom. The origin is moved 8 blocks back on x and z and set to y
   * 0: pos (100, 100, 40) gives origin (92, 0, 32). Returns the feature's own boolean result.
   */
  static boolean feature(BlockPos pos) throws Exception {
    Class<?> featureClass = Class.forName("hu.belnevik.futurepreservation.worldgen.OriginalStructureFeature");
    Object feature = featureClass.getConstructor(String.class).newInstance("nether");
    return (boolean) featureClass
        .getMethod("place", WorldGenLevel.class, ChunkGenerator.class, RandomSource.class, BlockPos.class)
        .invoke(feature, world, world.getChunkSource().getGenerator(), zeroRandom(), new BlockPos(pos.getX() - 8, 0, pos.getZ() - 8));
  }

  /**
   * Preloads a 32-block box first, because the cache calls requireNonNull on each chunk holder and
   * fails on any chunk that is not loaded. The >> 4 shift floors to chunk coordinates, so x = -17
   * gives chunk -2. Radius 1 covers the 3x3 chunks around the centre. With proto false, the region
   * writes through live chunk holders.
   */
  static WorldGenRegion nativeRegion(BlockPos pos, boolean proto) throws Exception {
    AuthorityChecks.preload(world, Phase3RuntimeChecks.box(pos, 32));
    int chunkX = pos.getX() >> 4;
    int chunkZ = pos.getZ() >> 4;
    StaticCache2D<GenerationChunkHolder> cache =
        StaticCache2D.create(
            chunkX, chunkZ, 1,
            (x, z) -> Objects.requireNonNull(
                world.getChunkSource().chunkMap.getUpdatingChunkIfPresent(new ChunkPos(x, z).pack())));
    PalettedContainerFactory factory = PalettedContainerFactory.create(world.registryAccess());
    ProtoChunk centerChunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, world, factory, null);
    centerChunk.setPersistedStatus(ChunkStatus.FEATURES);
    WorldGenRegion region = new WorldGenRegion(world, cache, ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.FEATURES), centerChunk);
    if (!proto) return region;
    // Keep the transformed WorldGenRegion.setBlock entry, but replace its cache with
    // constructed native ProtoChunk objects.
    StaticCache2D<ProtoChunk> protoCache = StaticCache2D.create(chunkX, chunkZ, 1, (x, z) -> {
      ProtoChunk out = new ProtoChunk(new ChunkPos(x, z), UpgradeData.EMPTY, world, factory, null);
      out.setPersistedStatus(ChunkStatus.FEATURES);
      return out;
    });
    // After the cache swap, region writes land in detached ProtoChunks that never reach the level,
    // which is why callers read results back through the region rather than the world.
    Field cacheField = WorldGenRegion.class.getDeclaredField("cache");
    cacheField.setAccessible(true);
    cacheField.set(region, protoCache);
    return region;
  }

  static WorldGenRegion protoRegion(BlockPos pos) throws Exception {
    return nativeRegion(pos, true);
  }

  /**
   * Runs three controls. First, a scoped worker on a live-chunk region must have both its region
   * write and its direct level write refused, without waiting. Second, an exception thrown from
   * the admitted-write hook must propagate and still close the feature scope. Third, two JDK
   * monitor checks on PublicationGate are recorded in modelChecks.
   */
  static void nonblockingWriterControls(MinecraftServer server) throws Exception {
    BlockPos candidate = safe(server, 35);
    BlockPos pos = new BlockPos(candidate.getX(), 100, candidate.getZ());
    ServerLevel level = world;
    WorldGenRegion region = nativeRegion(pos, false);
    WorldGenRegion proto = protoRegion(pos);
    BlockState original = world.getBlockState(pos);
    // Slots: 0 admitted, 1 region write result, 2 level write result, 3 expected exception seen, 4
    // scope inactive afterwards. They are read only after a timed join, and a thread still alive
    // fails its check.
    boolean[] results = new boolean[5];
    ConcurrentLinkedQueue<String> fixtureErrors = new ConcurrentLinkedQueue<>();
    Thread unsafe = new Thread(() -> {
      try (FutureFeatureScope ignored = FutureFeatureScope.admit(region, point(pos))) {
        // admit returns null on refusal; try-with-resources skips close for a null resource, so
        // both outcomes are handled.
        results[0] = ignored != null;
        if (ignored != null) {
          results[1] = region.setBlock(pos, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS, 512);
          results[2] = level.setBlock(pos, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
      } catch (Throwable control) {
        fixtureErrors.add(control.toString());
      }
    }, "authority-native-unsafe-writer-refusal");
    unsafe.start();
    // The 5-second bound is what turns "fail closed without wait" into a check: a writer blocked
    // on a lock leaves the thread alive and fails it.
    unsafe.join(5_000L);
    check(
        "native_worker_live_LevelChunk_and_ServerLevel_writers_fail_closed_without_wait",
        !unsafe.isAlive() && results[0] && !results[1] && !results[2] && world.getBlockState(pos).equals(original) && fixtureErrors.isEmpty());

    // Throws only for this level and position, so any other write that reaches the hook in the
    // meantime goes through.
    admittedWriteObserver = (callbackLevel, callbackPos) -> {
      if (callbackLevel == level && callbackPos.equals(pos))
        throw new IllegalStateException("Intentional native writer exception control");
    };
    Thread exceptionWorker = new Thread(() -> {
      try {
        try (FutureFeatureScope ignored = FutureFeatureScope.admit(proto, point(pos))) {
          if (ignored != null) proto.setBlock(pos, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS, 512);
        }
      } catch (IllegalStateException expected) {
        // Try-with-resources closes the scope before this catch runs, so the finally below sees
        // the state after close.
        results[3] = expected.getMessage().contains("Intentional native writer");
      } catch (Throwable control) {
        fixtureErrors.add(control.toString());
      } finally {
        results[4] = !FutureFeatureScope.active(level);
      }
    }, "authority-native-writer-exception-control");
    // Clearing the hook in finally keeps it from firing on later writes, even if the join is
    // interrupted.
    try {
      exceptionWorker.start();
      exceptionWorker.join(5_000L);
    } finally {
      admittedWriteObserver = null;
    }
    check(
        "native_proto_writer_exception_closes_feature_scope",
        !exceptionWorker.isAlive() && results[3] && results[4] && !proto.getBlockState(pos).is(Blocks.DIAMOND_BLOCK) && fixtureErrors.isEmpty());

    CountDownLatch reacquired = new CountDownLatch(1);
    // The thread counts down only while holding the server's monitor, so a completed await proves
    // the monitor could be taken again within 2 seconds. Daemon status keeps a stuck thread from
    // keeping the JVM alive.
    Thread models = new Thread(() -> {
      synchronized (PublicationGate.monitor(server)) {
        reacquired.countDown();
      }
    }, "authority-modeled-monitor-reacquisition");
    models.setDaemon(true);
    models.start();
    modelChecks.put("bounded_monitor_reacquire_after_actual_native_exception", reacquired.await(2, TimeUnit.SECONDS));
    models.join(2_000L);
    modelChecks.put(
        "reentrant_identity_and_separate_server_keys",
        PublicationGate.monitor(server) == PublicationGate.monitor(server) && PublicationGate.monitor(new Object()) != PublicationGate.monitor(server));
    details.put("lock_model_scope",
        "The two model checks exercise JDK monitor identity/reacquisition. Native source/refusal/exception controls above are distinct from these primitive model controls.");
  }

  /**
   * Forces an order between a region write and tower publication. The worker is admitted, and its
   * write parks inside the admitted-write hook. The main thread then commits the tower while an
   * observer thread polls until the main thread is BLOCKED inside TowerLedger's publication. Only
   * then, or after 5 seconds, is the write released, so passing requires the commit to wait for
   * the write to finish.
   */
  static void atomicRegionRace(MinecraftServer server) throws Exception {
    BlockPos candidate = safe(server, 34);
    BlockPos pos = new BlockPos(candidate.getX(), 100, candidate.getZ());
    WorldGenRegion region = protoRegion(pos);
    // The plan is generated and frozen here but committed only after the worker is admitted, so
    // admission sees no tower yet.
    SurfaceTowerPlan plan = new SurfaceTowerPlan(world, 9123L, 100);
    new LegacyTowerGenerator().generate(plan, plan.rand, pos.getX(), 64, pos.getZ(), 1, false);
    BoundingBox volume = plan.freeze();
    AuthorityChecks.preload(world, Volumes.pad(volume, 8));

    CountDownLatch admitted = new CountDownLatch(1);
    CountDownLatch allowWrite = new CountDownLatch(1);
    // Slots: 0 admitted, 1 write result, 2 main thread seen blocked in publication.
    boolean[] results = new boolean[3];
    ConcurrentLinkedQueue<String> atomicErrors = new ConcurrentLinkedQueue<>();
    Thread main = Thread.currentThread();
    ConcurrentLinkedQueue<String> blockedSnapshot = new ConcurrentLinkedQueue<>();
    ServerLevel level = world;
    admittedWriteObserver =
        (callbackLevel, callbackPos) -> {
          if (callbackLevel == level && callbackPos.equals(pos)) {
            admitted.countDown();
            try {
              if (!allowWrite.await(10, TimeUnit.SECONDS))
                throw new IllegalStateException("Atomic native writer release timed out");
            } catch (InterruptedException interrupted) {
              throw new RuntimeException(interrupted);
            }
          }
        };

    // Admit while the scoped context is open. The write is released once the observer
    // sees publication blocked on the main thread, or its wait runs out.
    Thread worker = new Thread(() -> {
      try (FutureFeatureScope scope = FutureFeatureScope.admit(region, point(pos))) {
        results[0] = scope != null;
        // A refused admission still releases the main thread, so it does not wait the full 15
        // seconds.
        if (scope == null) {
          admitted.countDown();
          return;
        }
        results[1] = region.setBlock(pos, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS, 512);
      } catch (Throwable control) {
        atomicErrors.add(control.toString());
        admitted.countDown();
      }
    }, "authority-native-proto-writer-race");
    Thread observer = new Thread(() -> {
      long waitUntil = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
      try {
        while (System.nanoTime() < waitUntil) {
          // The stack and the state are separate reads. Both a BLOCKED state and a TowerLedger
          // frame whose method name contains authorityTowerPublication are required, and the first
          // ten frames are kept as evidence.
          StackTraceElement[] stack = main.getStackTrace();
          if (main.getState() == Thread.State.BLOCKED
              && Arrays.stream(stack).anyMatch(element -> element.getClassName().equals("hu.belnevik.battletowers.TowerLedger")
                  && element.getMethodName().contains("authorityTowerPublication"))) {
            results[2] = true;
            Arrays.stream(stack).limit(10).map(StackTraceElement::toString).forEach(blockedSnapshot::add);
            return;
          }
          Thread.sleep(2);
        }
      } catch (Exception control) {
        atomicErrors.add(control.toString());
      } finally {
        // Always releases the parked write: on detection, after the 5-second poll runs out, or
        // after an error.
        allowWrite.countDown();
      }
    }, "authority-native-publication-order-observer");

    long started = System.nanoTime();
    try {
      worker.start();
      // Waiting here guarantees the write is already in progress, held in the hook, before the
      // observer and the commit start.
      if (!admitted.await(15, TimeUnit.SECONDS)) throw new IllegalStateException("Native proto guard admission timed out");
      observer.start();
      // Runs on this thread, so the observer watches this thread block behind the parked write.
      plan.commit();
      worker.join(15_000L);
      observer.join(15_000L);
    } finally {
      // Clears the hook and releases the latch again so that no failure path can leave the worker
      // parked.
      admittedWriteObserver = null;
      allowWrite.countDown();
    }

    check("native_proto_writer_admitted_before_publication", results[0] && atomicErrors.isEmpty());
    check(
        "native_publication_waited_for_checked_actual_region_write",
        results[2] && !worker.isAlive() && !observer.isAlive() && atomicErrors.isEmpty());
    check(
        "native_proto_setBlock_completed_before_publication_return",
        results[1] && region.getBlockState(pos).is(Blocks.DIAMOND_BLOCK)
            && TowerLedger.store(world).entries().stream().anyMatch(entry -> entry.complete() && entry.volume().equals(volume)));
    // Measured from before the worker started, so it covers admission, publication and both joins.
    check("native_check_to_write_order_control_bounded", System.nanoTime() - started < TimeUnit.SECONDS.toNanos(30));
    details.put(
        "atomic_native_fixture",
        "Native WorldGenRegion with a controlled cache of native ProtoChunk objects. Real ServerLevel/generator/certificate and real native BT persistent commit. This is a constructed native cache fixture, not a natural chunk callback.");
    details.put("native_publication_blocked_stack", List.copyOf(blockedSnapshot));
    details.put("atomic_race_errors", List.copyOf(atomicErrors));
  }

  /**
   * Runs all immediate controls in order and ends by queuing the block tick that tick 100
   * verifies. Any exception aborts the rest and is recorded by tick. The flat dimension must
   * exist, or nothing runs.
   */
  static void setup(MinecraftServer server) throws Exception {
    for (ServerLevel level : server.getAllLevels())
      if (level.dimension().identifier().toString().equals("authorityqa:flat")) world = level;
    if (world == null) throw new IllegalStateException("Missing actual flat fixture dimension");
    check("actual_full21_server_scope_complete", StructureAuthority.current(world).complete());

    BlockPos clean = safe(server, 21);
    BlockPos towerBase = safe(server, 22);
    BoundingBox fixtureTower = tower(towerBase);
    // foliage takes the tower's centre column at the base height, so it lies inside the tower's
    // protected volume.
    BlockPos foliage = new BlockPos(fixtureTower.getCenter().getX(), towerBase.getY(), fixtureTower.getCenter().getZ());
    ground(clean, Blocks.GRASS_BLOCK, block("berrybushspawn"));
    dispatch("ProcedureBerrySpawnPro", clean);
    check(
        "actual_Legacy_dispatch_outside_protection_mutates_berry",
        world.getBlockState(clean).is(block("berrybushstage2")) || world.getBlockState(clean).is(block("berrybushstage3")));

    ground(foliage, Blocks.GRASS_BLOCK, block("berrybushspawn"));
    BlockState berry = world.getBlockState(foliage);
    dispatch("ProcedureBerrySpawnPro", foliage);
    // Inside the tower the block state must be unchanged, and after dispatch returns no origin
    // context may remain open.
    check("actual_Legacy_dispatch_protected_berry_write_rejected", world.getBlockState(foliage).equals(berry));
    check("dispatch_context_closed", !RiskOriginContext.active(world));

    ground(clean, Blocks.NETHERRACK, block("netherbiomespawner"));
    dispatch("ProcedureNetherBiomeSpawnPro", clean);
    // Outside protection, the nether marker is removed and its foundation becomes one of three
    // spread blocks.
    check("actual_Legacy_dispatch_outside_nether_marker_removed", world.isEmptyBlock(clean));
    check(
        "actual_Legacy_dispatch_outside_nylium_spawned",
        Set.of(block("crimsonnyliumspread"), block("warpednyliumspread"), block("soulsoilspread"))
            .contains(world.getBlockState(clean.below()).getBlock()));

    // A stocked chest on netherrack inside the tower must survive the nether callback untouched.
    ground(foliage, Blocks.NETHERRACK, Blocks.CHEST);
    // Assumes the chest block entity is a Container. The copy is taken before dispatch so the
    // comparison uses the state before the call.
    Container protectedChest = (Container) world.getBlockEntity(foliage);
    protectedChest.setItem(0, new ItemStack(Items.DIAMOND, 7));
    ItemStack expected = protectedChest.getItem(0).copy();
    dispatch("ProcedureNetherBiomeSpawnPro", foliage);
    // Checks that the same block entity instance survives, compares item and components separately
    // from the count, and expects 7 diamonds to remain.
    check(
        "protected_replacement_chest_and_full_slot_preserved",
        world.getBlockState(foliage).is(Blocks.CHEST)
            && world.getBlockEntity(foliage) == protectedChest
            && ItemStack.isSameItemSameComponents(expected, protectedChest.getItem(0))
            && expected.getCount() == protectedChest.getItem(0).getCount());
    check("protected_nether_callback_does_not_replace_foundation", world.getBlockState(foliage.below()).is(Blocks.NETHERRACK));

    // The spread source lies just outside the padded tower volume, its west neighbour inside.
    // The random delegate returns 0.
    BlockPos outboundSource = new BlockPos(fixtureTower.maxX() + 9, towerBase.getY(), fixtureTower.getCenter().getZ());
    // Example: with maxX = 50 the source sits at x 59 and its west neighbour at x 58, which is
    // maxX + 8 and inside an 8-block pad.
    BlockPos protectedNeighbor = outboundSource.west();
    check("spread_source_outside_padded_region_admitted", AbyssalTerrainRisk.admit(world, outboundSource));
    check("spread_neighbor_inside_padded_region_refused", !AbyssalTerrainRisk.admit(world, protectedNeighbor));
    // The source is given a netherrack foundation and then turned into a crimson spread block. The
    // neighbours each get netherrack with air below, as targets for the spread.
    ground(outboundSource, Blocks.NETHERRACK, Blocks.AIR);
    world.setBlock(outboundSource, block("crimsonnyliumspread").defaultBlockState(), Block.UPDATE_CLIENTS);
    ground(protectedNeighbor, Blocks.AIR, Blocks.NETHERRACK);
    ground(outboundSource.east(), Blocks.AIR, Blocks.NETHERRACK);
    // Runs the dispatch inside LegacyCompat.withRandom with a supplier that always yields 0.0. The
    // checked exception from dispatch is rethrown unchecked because Runnable cannot throw it.
    Class.forName("hu.belnevik.futurepreservation.worldgen.LegacyCompat")
        .getMethod("withRandom", DoubleSupplier.class, Runnable.class)
        .invoke(null, (DoubleSupplier) () -> 0.0D, (Runnable) () -> {
          try {
            dispatch("ProcedureSpreadCrimsonNylium", outboundSource);
          } catch (Exception control) {
            throw new RuntimeException(control);
          }
        });
    check("actual_unbounded_spread_callback_cannot_cross_protected_boundary", world.getBlockState(protectedNeighbor).is(Blocks.NETHERRACK));
    // Both outcomes come from one callback: the west target inside protection stays netherrack
    // while the east target outside turns into crimson spread.
    check("same_actual_spread_callback_still_writes_outside_boundary", world.getBlockState(outboundSource.east()).is(block("crimsonnyliumspread")));

    ground(foliage, Blocks.GRASS_BLOCK, block("berrybushspawn"));
    BlockState berryForTicks = world.getBlockState(foliage);
    // Counter readings before and after each tick prove the tick reached dispatch, and the state
    // equality proves the resulting write was refused.
    long beforeTick = invocations("ProcedureBerrySpawnPro");
    berryForTicks.tick(world, foliage, RandomSource.create(1L));
    check("actual_mod_BlockState_tick_dispatch_called", invocations("ProcedureBerrySpawnPro") > beforeTick);
    check("actual_tick_preserves_protected_marker", world.getBlockState(foliage).equals(berryForTicks));
    long beforeRandomTick = invocations("ProcedureBerrySpawnPro");
    berryForTicks.randomTick(world, foliage, RandomSource.create(1L));
    check("actual_mod_BlockState_randomTick_dispatch_called", invocations("ProcedureBerrySpawnPro") > beforeRandomTick);
    check("actual_randomTick_preserves_protected_marker", world.getBlockState(foliage).equals(berryForTicks));

    // Air below leaves the spawner unsupported, making it a falling source. Inside protection it
    // must stay put, and the number of falling entities must not change.
    ground(foliage, Blocks.AIR, block("berrybushspawn"));
    int before = falling(foliage);
    world.getBlockState(foliage).tick(world, foliage, RandomSource.create(1L));
    check("actual_falling_source_removal_rejected_before_entity_spawn", world.getBlockState(foliage).is(block("berrybushspawn")) && falling(foliage) == before);
    world.getBlockState(foliage).randomTick(world, foliage, RandomSource.create(1L));
    check("actual_random_falling_source_has_no_entity_spawn", world.getBlockState(foliage).is(block("berrybushspawn")) && falling(foliage) == before);

    BlockPos fallingPos = safe(server, 23);
    // At slot 23, outside protection, the same tick must remove the block and spawn an entity, and
    // every entity must carry the persistent origin tag.
    ground(fallingPos, Blocks.AIR, block("berrybushspawn"));
    int fallingBefore = falling(fallingPos);
    world.getBlockState(fallingPos).tick(world, fallingPos, RandomSource.create(1L));
    List<FallingBlockEntity> fallingEntities =
        world.getEntitiesOfClass(FallingBlockEntity.class, new AABB(fallingPos).inflate(12), entity -> !entity.isRemoved());
    check("outside_actual_falling_source_removed_and_entity_spawned", world.isEmptyBlock(fallingPos) && falling(fallingPos) > fallingBefore);
    check("actual_falling_descendant_has_persistent_origin", !fallingEntities.isEmpty() && fallingEntities.stream().allMatch(AbyssalTerrainRisk::actor));
    // Discarding the entities keeps them from landing or from counting in later falling readings.
    fallingEntities.forEach(Entity::discard);

    BlockPos randomFallingPos = safe(server, 24);
    ground(randomFallingPos, Blocks.AIR, block("berrybushspawn"));
    // Same as the tick control, but driven by randomTick at the separate slot 24.
    world.getBlockState(randomFallingPos).randomTick(world, randomFallingPos, RandomSource.create(1L));
    List<FallingBlockEntity> randomFallingEntities =
        world.getEntitiesOfClass(FallingBlockEntity.class, new AABB(randomFallingPos).inflate(12), entity -> !entity.isRemoved());
    check(
        "outside_randomTick_actual_falling_entity_is_tagged",
        world.isEmptyBlock(randomFallingPos)
            && !randomFallingEntities.isEmpty()
            && randomFallingEntities.stream().allMatch(AbyssalTerrainRisk::actor));
    randomFallingEntities.forEach(Entity::discard);
    check("tick_and_fall_contexts_closed", !RiskOriginContext.active(world));

    // The current world is switched to the trial chambers level so the helpers act there, then
    // restored. The probe column sits 2 blocks in from the final-write volume's minimum corner at
    // y 180.
    AuthorityChecks.Found trial = AuthorityChecks.find(server, "minecraft:trial_chambers", 12);
    check("actual_native_trial_chambers_fixture_found", trial != null);
    if (trial != null) {
      ServerLevel restore = world;
      world = trial.level();
      BoundingBox trialVolume = Volumes.finalWrites(trial.start().getBoundingBox(), world);
      BlockPos trialReject = new BlockPos(trialVolume.minX() + 2, 180, trialVolume.minZ() + 2);
      AuthorityChecks.preload(world, Volumes.pad(point(trialReject), 12));
      ground(trialReject, Blocks.GRASS_BLOCK, block("berrybushspawn"));
      BlockState unchanged = world.getBlockState(trialReject);
      dispatch("ProcedureBerrySpawnPro", trialReject);
      check("actual_native_trial_chambers_envelope_rejects_Future_dispatch", world.getBlockState(trialReject).equals(unchanged));
      world = restore;
    }

    // The remaining feature, race and scheduled-tick controls run in the Nether.
    world = server.getLevel(Level.NETHER);
    check("actual_nether_scope_complete", StructureAuthority.current(world).complete());
    BlockPos clearFeature = safe(server, 31);
    // Every Nether control uses y 100. Outside protection, the feature must place and leave a
    // nether biome spawner at the target.
    BlockPos outsideBefore = new BlockPos(clearFeature.getX(), 100, clearFeature.getZ());
    check(
        "actual_frozen_feature_place_outside_protection_succeeds",
        feature(outsideBefore) && world.getBlockState(outsideBefore).is(block("netherbiomespawner")));

    BlockPos towerArea = safe(server, 32);
    BlockPos exactTower = new BlockPos(towerArea.getX(), 100, towerArea.getZ());
    // Commits a tower at this column, so the same y-100 position is then protected.
    tower(exactTower);
    // Placing the feature over the committed tower must be refused and leave the block unchanged.
    BlockPos protectedBeforeMove = new BlockPos(exactTower.getX(), 100, exactTower.getZ());
    BlockState beforeProtectedRefusal = world.getBlockState(protectedBeforeMove);
    check("actual_frozen_feature_native_template_bbox_refuses_tower", !feature(protectedBeforeMove) && world.getBlockState(protectedBeforeMove).equals(beforeProtectedRefusal));

    BlockPos raceArea = safe(server, 33);
    BlockPos protectedAfterMove = new BlockPos(raceArea.getX(), 100, raceArea.getZ());
    ServerLevel race = world;
    // The proto region is built before any tower exists at raceArea, so admission happens against
    // the unprotected state.
    WorldGenRegion staleRegion = protoRegion(protectedAfterMove);
    CountDownLatch capturedUnscopedSignature = new CountDownLatch(1);
    CountDownLatch allowFinalWrite = new CountDownLatch(1);
    boolean[] raceResults = new boolean[3];
    ConcurrentLinkedQueue<String> raceErrors = new ConcurrentLinkedQueue<>();
    Thread guardedRefusal = new Thread(() -> {
      // The worker signals after admission and then waits; the write is attempted only after the
      // main thread has committed a tower over the position. Slot 2 records that the origin
      // context is gone afterwards.
      try (FutureFeatureScope ignored = FutureFeatureScope.admit(staleRegion, point(protectedAfterMove))) {
        raceResults[0] = ignored != null;
        capturedUnscopedSignature.countDown();
        if (!allowFinalWrite.await(30L, TimeUnit.SECONDS)) throw new IllegalStateException("Race fixture timeout");
        if (ignored != null) raceResults[1] = staleRegion.setBlock(protectedAfterMove, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS, 512);
        raceResults[2] = !RiskOriginContext.active(race);
      } catch (Throwable control) {
        raceErrors.add(control.toString());
        // Signals on error too, so the main thread is not left waiting 30 seconds.
        capturedUnscopedSignature.countDown();
      }
    }, "authority-future-native-race-control");
    guardedRefusal.start();
    if (!capturedUnscopedSignature.await(30L, TimeUnit.SECONDS)) throw new IllegalStateException("Worker admission timeout");
    // Commit a tower over the admitted position while the worker waits, then release its write.
    tower(protectedAfterMove);
    // Taken after the commit, so this comparison isolates the worker's late write from the tower's
    // own blocks.
    BlockState postMoveUnchanged = world.getBlockState(protectedAfterMove);
    allowFinalWrite.countDown();
    guardedRefusal.join(30L * 1_000L);
    check("worker_native_feature_admission_preceded_real_tower_publication", raceResults[0] && raceErrors.isEmpty());
    check(
        "native_constructed_region_write_after_tower_publication_rejected",
        !guardedRefusal.isAlive() && !raceResults[1] && !staleRegion.getBlockState(protectedAfterMove).is(Blocks.DIAMOND_BLOCK) && world.getBlockState(protectedAfterMove).equals(postMoveUnchanged) && raceErrors.isEmpty());
    check("worker_context_cleanup_after_rejected_native_write", raceResults[2]);
    details.put("race_native_entry", "Actual transformed WorldGenRegion.setBlock in a constructed native ProtoChunk cache fixture; actual main-thread BT commit/persistent ledger in between.");

    atomicRegionRace(server);
    nonblockingWriterControls(server);

    // After the race controls, ordinary main-thread writes without a scope, even inside the
    // committed tower, must still succeed.
    check("ordinary_unscoped_player_style_setBlock_still_allowed", world.setBlock(exactTower, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS));
    check("ordinary_unscoped_destroyBlock_still_allowed", world.destroyBlock(exactTower, false));

    // One block diagonal from the committed tower's base column, at y 100. The chunk is forced so
    // it stays loaded until tick 100. The count snapshot is taken before queuing, and the 2-tick
    // delay fires well before tick 100.
    scheduled = new BlockPos(exactTower.getX() + 1, 100, exactTower.getZ() + 1);
    ground(scheduled, Blocks.GRASS_BLOCK, block("berrybushspawn"));
    world.setChunkForced(scheduled.getX() >> 4, scheduled.getZ() >> 4, true);
    invocationBefore = scheduledCount();
    world.scheduleTick(scheduled, block("berrybushspawn"), 2);
    details.put("scheduled_dimension", world.dimension().identifier().toString());
    details.put("scheduled_pos", scheduled.toShortString());
  }

  /**
   * Entry point, called on every server tick. Work happens only on ticks 20 and 100. Any throwable
   * is recorded and ends the run early through finish, so a failed setup still produces a report.
   */
  public static void tick(MinecraftServer server) {
    if (done) return;
    try {
      ticks++;
      if (ticks == 20) setup(server);
      if (ticks == 100) {
        // The queued tick must have reached dispatch at the exact position, and the protected
        // marker must still be a spawner.
        check("actual_queued_scheduled_callback_at_exact_target_ran", scheduledCount() > invocationBefore);
        check("actual_queued_scheduled_callback_preserves_protected_marker", world.getBlockState(scheduled).is(block("berrybushspawn")));
        check("all_observed_actual_dispatches_have_world_specific_context", !badContext);
        check("no_context_leak_after_actual_queued_ticks", !RiskOriginContext.active(world));
        // Saves before the report is written and the server halts.
        server.saveEverything(false, true, true);
        finish(server);
      }
    } catch (Throwable control) {
      errors.add(control.toString());
      control.printStackTrace();
      finish(server);
    }
  }

  /**
   * Sets done first so later ticks do nothing. passed is true only when neither check map holds
   * false and errors is empty. A failure to write the file is only printed, and halt runs either
   * way.
   */
  static void finish(MinecraftServer server) {
    done = true;
    try {
      Files.createDirectories(Path.of("qa"));
      Files.writeString(
          Path.of("qa/future-authority-runtime.json"),
          new GsonBuilder().setPrettyPrinting().create()
              .toJson(Map.of("passed", !checks.containsValue(false) && !modelChecks.containsValue(false) && errors.isEmpty(), "checks", checks, "model_checks", modelChecks, "errors", errors, "details", details))
              + "\n");
    } catch (Exception writerError) {
      writerError.printStackTrace();
    }
    server.halt(false);
  }
}
