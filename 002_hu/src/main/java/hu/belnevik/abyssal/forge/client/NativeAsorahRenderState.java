/*
 * A per-frame snapshot of one entity for the model and layers, including a copy of a 64-row
 * movement history ring buffer whose columns 0 and 1 are read as yaw and pitch input.
 */
package hu.belnevik.abyssal.forge.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class NativeAsorahRenderState extends LivingEntityRenderState {
    public boolean boss;
    public float flap;
    public float partial;
    public int historyIndex;
    public int deathTicks;
    public Vec3 beamOffset;
    public final double[][] history = new double[64][3];

    // Interpolated yaw/y entry from the 64-slot ring buffer, `delay` ticks back
    public double[] offset(int delay) {
        // "& 63" wraps the index into 0–63 even when negative: index 2 with delay 5 gives -3 & 63
        // = 61.
        double[] target = history[historyIndex - delay & 63];
        double[] previous = history[historyIndex - delay - 1 & 63];
        // The result is blended toward the older row by 1 - partial. While dying, the weight is 1,
        // so the older row is returned unblended.
        float weight = deathTicks > 0 ? 1.0F : 1.0F - partial;
        return new double[]{
                target[0] + Mth.wrapDegrees(previous[0] - target[0]) * weight,
                target[1] + (previous[1] - target[1]) * weight
        };
    }
}
