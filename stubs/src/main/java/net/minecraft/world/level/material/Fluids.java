// Stand-in for Minecraft's Fluids: no fluid, water and lava, registered at class init.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", () -> Blocks.AIR.defaultBlockState());
    /**
     * Minecraft registers flowing_water and flowing_lava as separate fluids; here each fluid is
     * both its own source form and its own flowing form.
     */
    public static final FlowingFluid WATER = register("water", () -> Blocks.WATER.defaultBlockState());
    public static final FlowingFluid LAVA = register("lava", () -> Blocks.LAVA.defaultBlockState());

    private Fluids() {}

    private static FlowingFluid register(String name, Supplier<BlockState> block) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), new FlowingFluid() {
            @Override protected BlockState createLegacyBlock(FluidState state) { return block.get(); }

            @Override public String toString() { return "Fluid[" + name + "]"; }
        });
    }
}
