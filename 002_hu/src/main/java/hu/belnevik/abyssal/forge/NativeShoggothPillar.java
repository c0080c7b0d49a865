/*
 * The monolith pillar that lesser shoggoths build and that stands at the corners of a place of
 * power. It is a RANGE amplifier: up to two pillars stacked right under a statue widen its reach.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.IEnergyAmplifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class NativeShoggothPillar extends Block implements IEnergyAmplifier {
    public NativeShoggothPillar(BlockBehaviour.Properties properties) { super(properties); }

    @Override public EnergyEnum.AmplifierType getAmplifierType() { return EnergyEnum.AmplifierType.RANGE; }
}
