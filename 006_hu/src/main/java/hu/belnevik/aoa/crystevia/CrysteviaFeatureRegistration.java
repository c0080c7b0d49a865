/*
 * Registers the Crystevia decoration feature type: a deferred register for feature types in the
 * aoa3 namespace holds one entry, whose codec is CrysteviaWorldFeature.CODEC. ID spells out that
 * entry's full namespaced name as a string.
 */
package hu.belnevik.aoa.crystevia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Original-only Crystevia decoration feature registration. */
public final class CrysteviaFeatureRegistration {
    public static final String ID = "aoa3:crystevia_original_decoration";
    public static final DeferredRegister<MapCodec<? extends Feature>> TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
    public static final RegistryObject<MapCodec<CrysteviaWorldFeature>> DECORATION =
            TYPES.register("crystevia_original_decoration", () -> CrysteviaWorldFeature.CODEC);

    private CrysteviaFeatureRegistration() {}
}
