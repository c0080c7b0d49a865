// Stand-in for the forgeweave tool mod's fluids (the mod is absent: made on first use, not registered).
package dev.torretec.forgeweave.fluid;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class ForgeweaveFluids {
    /** A fluid's still form. */
    public record FluidObject(Supplier<Fluid> still) {}

    public static final FluidObject SEARED_STONE = new FluidObject(() -> Fluids.LAVA);

    private ForgeweaveFluids() {}
}
