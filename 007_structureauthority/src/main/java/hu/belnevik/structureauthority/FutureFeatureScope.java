/*
 * Gates block writes made during Future feature placement with a per-thread stack of scopes, each
 * bound to a level and a coverage snapshot. admit checks the padded area and, on success, returns
 * a scope that is already current; the caller must close it, innermost first. While a scope is
 * current for a level, writeAllowed and atomicWrite recheck the snapshot and the area around each
 * written block. With no scope, writes pass unchecked.
 */
package hu.belnevik.structureauthority;

import hu.belnevik.battletowers.TowerSafety;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Thread-bound admission scope for Future feature placement writes. */
public final class FutureFeatureScope implements AutoCloseable {
    /**
     * Top of the stack; each scope links to the one below it through previous.
     */
    private static final ThreadLocal<FutureFeatureScope> CURRENT = new ThreadLocal<>();
    private final ServerLevel world;
    private final TowerSafety.Snapshot certificate;
    private final FutureFeatureScope previous;
    private boolean closed;

    /**
     * Construction pushes the scope, so an admitted scope is already active when admit returns.
     */
    private FutureFeatureScope(ServerLevel world, TowerSafety.Snapshot certificate) {
        this.world = world;
        this.certificate = certificate;
        this.previous = CURRENT.get();
        CURRENT.set(this);
    }

    /** Admits a scope only if the snapshot is complete and the padded volume has no conflicts. */
    public static FutureFeatureScope admit(ServerLevelAccessor accessor, BoundingBox declared) {
        ServerLevel world = accessor.getLevel();
        TowerSafety.Snapshot certificate = StructureAuthority.current(world);
        // An incomplete snapshot is rejected before any area check is made.
        if (!certificate.complete()) return null;
        try {
            // The declared box is widened by Volumes.pad with 9 before the conflict checks below.
            BoundingBox padded = Volumes.pad(declared, 9);
            // On the server thread canReserve is used; on any other thread, conflicts is computed
            // from the chunk generator's state with a freshly built climate sampler.
            if (world.getServer().isSameThread()) {
                if (!StructureAuthority.canReserve(world, padded, certificate)) return null;
            } else {
                ServerChunkCache chunkSource = world.getChunkSource();
                ChunkGeneratorStructureState state = chunkSource.getGeneratorState();
                ChunkGenerator generator = chunkSource.getGenerator();
                if (StructureAuthority.conflicts(padded, state, world.dimension(),
                        world.registryAccess(), generator, generator.getBiomeSource(),
                        state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build()),
                        state.randomState(), world.getStructureTemplateManager(),
                        state.getLevelSeed(), world)) return null;
            }
            // Rechecked after the area test, so a certificate that changed while that test ran is
            // still rejected.
            if (!StructureAuthority.stillMatches(world, certificate)) return null;
            return new FutureFeatureScope(world, certificate);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    public static boolean writeAllowed(ServerLevel world, BlockPos position) {
        FutureFeatureScope scope = CURRENT.get();
        // Writes made outside a scope, or to a different level, are not restricted here.
        if (scope == null || scope.world != world) return true;
        if (!StructureAuthority.stillMatches(world, scope.certificate)) return false;
        try {
            // A one-block box at the written position, padded with Volumes.pad and 8 before the
            // reservation check.
            BoundingBox point = new BoundingBox(position.getX(), position.getY(), position.getZ(),
                    position.getX(), position.getY(), position.getZ());
            return !StructureAuthority.reservationConflict(
                    world.getChunkSource().getGeneratorState(),
                    world.dimension().identifier(), Volumes.pad(point, 8));
        } catch (RuntimeException exception) {
            // A failed check denies the write.
            return false;
        }
    }

    /** Whether a scope for this level is active on the current thread. */
    public static boolean active(ServerLevel world) {
        FutureFeatureScope scope = CURRENT.get();
        return scope != null && scope.world == world;
    }

    /**
     * Runs the write after rechecking that it is allowed; off the server
     * thread, the check and the write share the publication monitor.
     */
    public static boolean atomicWrite(ServerLevel world, BlockPos position,
                                      BooleanSupplier execute) {
        FutureFeatureScope scope = CURRENT.get();
        // Same bypass as writeAllowed: with no scope for this level, the write runs without
        // checks.
        if (scope == null || scope.world != world) return execute.getAsBoolean();
        if (world.getServer().isSameThread()) {
            // The && short-circuit means execute runs only after the check has passed.
            return writeAllowed(world, position) && execute.getAsBoolean();
        }
        // The check and the write both run while this monitor is held, so other code that
        // synchronizes on it for the same server cannot run between them.
        synchronized (PublicationGate.monitor(world.getServer())) {
            if (!writeAllowed(world, position)) return false;
            // Optional QA hook, enabled by a system property.
            if (Boolean.getBoolean("structureauthority.future.qa")) {
                FutureRuntimeChecks.beforeAdmittedWrite(world, position);
            }
            return execute.getAsBoolean();
        }
    }

    @Override
    public void close() {
        // Closing twice does nothing.
        if (closed) return;
        // Closing a scope that is not current, such as an outer scope before its inner one, throws
        // and leaves the stack unchanged.
        if (CURRENT.get() != this) throw new IllegalStateException("Out-of-order Future feature scope");
        if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
        closed = true;
    }
}
