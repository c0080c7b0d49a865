/*
 * Declares a risk mob that adds only the IDreadEntity marker to NativeRiskMobs, passing
 * construction straight through.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.IDreadEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class NativeDemonRiskMob extends NativeRiskMobs implements IDreadEntity {
    public NativeDemonRiskMob(EntityType<? extends NativeRiskMobs> type, Level level) {
        super(type, level);
    }
}
