/*
 * Wraps Level.explode with a damage calculator confined to a bounding box, so callers get a
 * mob-style explosion that only breaks blocks inside the box. A null box means no explosion at
 * all.
 */
package hu.belnevik.battletowers;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;

public final class TowerBlast {
    /** Mob explosion interaction, but no block outside the box can be damaged. */
    public static void explode(Level level, Entity source, BoundingBox box,
            double x, double y, double z, float power) {
        if (box == null) return;
        level.explode(source, null, new ExplosionDamageCalculator() {
            @Override public Optional<Float> getBlockExplosionResistance(
                    Explosion ex, BlockGetter g, BlockPos p, BlockState s, FluidState f) {
                // Outside the box, a resistance of Float.MAX_VALUE absorbs the blast there, while
                // blocks inside keep their default resistance.
                return box.isInside(p) ? super.getBlockExplosionResistance(ex, g, p, s, f)
                        : Optional.of(Float.MAX_VALUE);
            }
            @Override public boolean shouldBlockExplode(Explosion ex, BlockGetter g, BlockPos p,
                    BlockState s, float f) {
                // This second check keeps any outside block intact even if the blast reaches it.
                return box.isInside(p) && super.shouldBlockExplode(ex, g, p, s, f);
            }
        }, x, y, z, power, false, Level.ExplosionInteraction.MOB);
    }

    private TowerBlast() {}
}
