/*
 * Reuses NativeAsorah's behaviour, but as a non-boss that always spawns alone, with a maximum
 * cluster size of one.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class NativeSpectralDragon extends NativeAsorah
{
    public NativeSpectralDragon(final EntityType<? extends NativeSpectralDragon> type, final Level level)
    {
        super(type, level);
    }

    @Override
    protected boolean boss()
    {
        return false;
    }

    @Override
    public int getMaxSpawnClusterSize()
    {
        return 1;
    }
}
