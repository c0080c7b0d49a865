// Stand-in for twilightforest's data components (the mod is absent, so they are not registered).
package twilightforest.init;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;

public final class TFDataComponents {
    /** How damaged a keepsake casket is. */
    public static final DataComponentType<Integer> CASKET_DAMAGE = DataComponentType.<Integer>builder().persistent(Codec.INT).build();

    private TFDataComponents() {}
}
