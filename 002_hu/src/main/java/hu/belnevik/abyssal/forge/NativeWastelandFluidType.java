/*
 * The fluid type of liquid coralium (block cwater). It keeps Forge's defaults, so a flowing
 * coralium never turns back into a source.
 */
package hu.belnevik.abyssal.forge;

import net.minecraftforge.fluids.FluidType;

public final class NativeWastelandFluidType extends FluidType {
    public NativeWastelandFluidType() {
        super(FluidType.Properties.create().descriptionId("block.abyssalcraft.cwater"));
    }
}
