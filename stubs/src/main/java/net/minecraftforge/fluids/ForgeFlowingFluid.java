// Stand-in for Forge's ForgeFlowingFluid: a source/flowing fluid pair built from shared properties
// naming its fluid type, its two forms, its block and its bucket.
package net.minecraftforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FlowingFluid;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected ForgeFlowingFluid(Properties properties) { this.properties = properties; }

    public FluidType getFluidType() { return properties.fluidType.get(); }
    @Override public Fluid getSource() { return properties.still.get(); }
    @Override public Fluid getFlowing() { return properties.flowing.get(); }
    @Override public Item getBucket() { return properties.bucket == null ? net.minecraft.world.item.Items.AIR : properties.bucket.get(); }
    public int getTickDelay() { return properties.tickRate; }

    @Override protected BlockState createLegacyBlock(FluidState state) {
        return properties.block == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : properties.block.get().defaultBlockState();
    }

    /**
     * Source and Flowing add nothing here; in Forge, Source reports itself as a source of amount 8
     * and Flowing keeps a level property.
     */
    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) { super(properties); }
    }

    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still, flowing;
        private Supplier<? extends LiquidBlock> block;
        private Supplier<? extends Item> bucket;
        /**
         * levelDecreasePerBlock, slopeFindDistance and explosionResistance are stored but nothing
         * here reads them, while Forge's fluid returns them as its drop-off, slope distance and
         * explosion resistance.
         */
        private int tickRate = 5, levelDecreasePerBlock = 1, slopeFindDistance = 4;
        private float explosionResistance = 1.0F;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType; this.still = still; this.flowing = flowing;
        }

        @SuppressWarnings("unchecked")
        public Properties block(Supplier<? extends net.minecraft.world.level.block.Block> block) { this.block = () -> (LiquidBlock) block.get(); return this; }
        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }
        public Properties tickRate(int tickRate) { this.tickRate = tickRate; return this; }
        public Properties levelDecreasePerBlock(int n) { this.levelDecreasePerBlock = n; return this; }
        public Properties slopeFindDistance(int n) { this.slopeFindDistance = n; return this; }
        public Properties explosionResistance(float r) { this.explosionResistance = r; return this; }
    }
}
