/*
 * The Luxon flavour of the stuck stickler projectile. The type-and-level constructor serves the
 * entity factory, and the other constructor attaches a new one from owner to target, which needs
 * STUCK to be registered first.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class OriginalLuxonSticklerStuck extends OriginalSticklerStuck {
    public OriginalLuxonSticklerStuck(EntityType<? extends OriginalLuxonSticklerStuck> type, Level level) { super(type, level, OriginalSticklerKind.LUXON); }
    public OriginalLuxonSticklerStuck(Level level, LivingEntity owner, LivingEntity target) { super(OriginalLuxonSticklerEntities.STUCK.get(), level, OriginalSticklerKind.LUXON, owner, target); }
}
