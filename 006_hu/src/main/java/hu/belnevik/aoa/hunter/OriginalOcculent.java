/*
 * Defines the Occulent Penumbra summon, which can also exist as a client-only ghost copy of a real
 * Occulent. On the client, a real Occulent occasionally calls a spawner that the client side must
 * install beforehand. The ghost holds its host weakly and disappears once the host is gone or
 * after 600 ticks. Any hit removes a ghost instead of damaging it.
 */
package hu.belnevik.aoa.hunter;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class OriginalOcculent extends OriginalPenumbraSummon
{
    /**
     * Static and shared by all instances; it must be installed before a real Occulent ticks on the
     * client, or aiStep throws.
     */
    private static Consumer<OriginalOcculent> clientGhostSpawner;
    /**
     * The weak reference keeps a ghost from holding its host in memory after the host is removed.
     */
    private final WeakReference<OriginalOcculent> mirageHost;
    private final boolean ghost;

    public OriginalOcculent( EntityType<? extends OriginalPenumbraSummon> type, Level level )
    {
        this(type, level, null);
    }

    public OriginalOcculent( EntityType<? extends OriginalPenumbraSummon> type, Level level, OriginalOcculent host )
    {
        super(type, level, OriginalPenumbraSummons.Kind.OCCULENT);
        // Only the client may create ghosts; on the server a host argument is rejected.
        if(host != null && !level.isClientSide()) throw new IllegalArgumentException("Occulent illusion must be client-only");
        mirageHost = new WeakReference<>(host);
        ghost = host != null;
    }

    public static void installClientGhostSpawner( Consumer<OriginalOcculent> spawner )
    {
        clientGhostSpawner = Objects.requireNonNull(spawner);
    }

    public boolean isGhost()
    {
        return ghost;
    }

    @Override public void aiStep()
    {
        super.aiStep();
        if(level().isClientSide())
        {
            if(ghost)
            {
                OriginalOcculent host = mirageHost.get();
                // A ghost lives at most 600 ticks and is removed as soon as its host is collected
                // or removed.
                if(tickCount >= 600 || host == null || host.isRemoved()) discard();
            }
            else if(random.nextInt(200) == 0)
            {
                if(clientGhostSpawner == null) throw new IllegalStateException("Original Occulent client entrypoint missing");
                clientGhostSpawner.accept(this);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // A ghost is removed on any hit and reports that no damage was dealt; real Occulents take
        // damage normally.
        if (ghost) discard();
        else return super.hurtServer(level, source, damage);
        return false;
    }

    @Override
    public boolean hurtClient(DamageSource source) {
        if (ghost) discard();
        else return super.hurtClient(source);
        return false;
    }
}
