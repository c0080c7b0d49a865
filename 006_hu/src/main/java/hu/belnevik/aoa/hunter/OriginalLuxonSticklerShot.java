/*
 * The Luxon flavour of the stickler shot. The type-and-level constructor matches the factory used
 * in OriginalLuxonSticklerEntities. The owner-and-hand constructor fires a new shot and needs SHOT
 * to be registered first.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class OriginalLuxonSticklerShot extends OriginalSticklerShot {
    public OriginalLuxonSticklerShot(EntityType<? extends OriginalLuxonSticklerShot> type, Level level) { super(type, level, OriginalSticklerKind.LUXON); }
    public OriginalLuxonSticklerShot(Level level, LivingEntity owner, InteractionHand hand) { super(OriginalLuxonSticklerEntities.SHOT.get(), level, owner, hand, OriginalSticklerKind.LUXON); }
}
