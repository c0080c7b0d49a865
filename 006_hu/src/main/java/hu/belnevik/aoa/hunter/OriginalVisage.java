/*
 * Runs a Visage mob whose client-side instances sometimes spawn ghost copies through a static
 * spawner that must be installed first. A ghost is a Visage built with a host and can exist only
 * on the client. It holds its host weakly and removes itself after 600 ticks, when the host is
 * gone, or when hit.
 */
package hu.belnevik.aoa.hunter;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Visage mob that occasionally spawns short-lived client-side ghost copies of itself. */
public final class OriginalVisage extends OriginalImmortallisMob {
    /**
     * Weak, so a ghost never keeps its host alive.
     */
    private final WeakReference<OriginalVisage> mirageHost;
    private final boolean ghost;
    private static Consumer<OriginalVisage> clientGhostSpawner;

    public OriginalVisage(EntityType<? extends OriginalImmortallisMob> type, Level level) {
        this(type, level, null);
    }

    public OriginalVisage(EntityType<? extends OriginalImmortallisMob> type, Level level, OriginalVisage host) {
        super(type, level, OriginalImmortallisMobs.Kind.VISAGE);
        // Rejecting a host on the server means ghosts exist only on the client.
        if (host != null && !level.isClientSide()) {
            throw new IllegalArgumentException("Visage illusion must be client-only");
        }
        mirageHost = new WeakReference<>(host);
        ghost = host != null;
    }

    public static void installClientGhostSpawner(Consumer<OriginalVisage> spawner) {
        // Must be set before a non-ghost Visage ticks on the client, or aiStep throws.
        clientGhostSpawner = Objects.requireNonNull(spawner);
    }

    public boolean isGhost() { return ghost; }

    @Override public void aiStep() {
        super.aiStep();
        // Ghost expiry and spawning happen only on the client; on the server aiStep does nothing
        // beyond super.
        if (!level().isClientSide()) return;
        if (ghost) {
            OriginalVisage host = mirageHost.get();
            if (tickCount >= 600 || host == null || host.isRemoved()) discard();
        } else if (random.nextInt(200) == 0) {
            if (clientGhostSpawner == null) throw new IllegalStateException("Original Visage client entrypoint missing");
            clientGhostSpawner.accept(this);
        }
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A ghost absorbs the hit by removing itself and reports no damage.
        if (ghost) {
            discard();
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override public boolean hurtClient(DamageSource source) {
        if (ghost) {
            discard();
            return false;
        }
        return super.hurtClient(source);
    }
}
