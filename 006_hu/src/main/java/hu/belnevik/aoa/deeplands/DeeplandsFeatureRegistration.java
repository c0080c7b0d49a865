/*
 * Registers the Deeplands decoration feature type under the aoa3 namespace through a deferred
 * register. TYPES must be attached to the mod event bus for DECORATION to resolve to
 * DeeplandsWorldFeature.CODEC.
 */
package hu.belnevik.aoa.deeplands;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DeeplandsFeatureRegistration {
    /**
     * Pairs the TYPES namespace with the path registered below.
     */
    public static final String ID = "aoa3:deeplands_original_decoration";
    public static final DeferredRegister<MapCodec<? extends Feature>> TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
    public static final RegistryObject<MapCodec<DeeplandsWorldFeature>> DECORATION =
            TYPES.register("deeplands_original_decoration", () -> DeeplandsWorldFeature.CODEC);

    private DeeplandsFeatureRegistration() {
    }
}
