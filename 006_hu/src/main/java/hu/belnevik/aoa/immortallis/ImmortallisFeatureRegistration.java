/*
 * A deferred register of aoa3 feature types with one entry, immortallis_instance_receipts, whose
 * codec is ImmortallisWorldFeature.CODEC. AoaImmortallisRealm.register attaches TYPES to the mod
 * bus. ID spells out that entry's full identifier as a string.
 */
package hu.belnevik.aoa.immortallis;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Registers the feature type that carries the Immortallis instance receipts. */
public final class ImmortallisFeatureRegistration {
    public static final String ID = "aoa3:immortallis_instance_receipts";
    public static final DeferredRegister<MapCodec<? extends Feature>> TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
    public static final RegistryObject<MapCodec<ImmortallisWorldFeature>> RECEIPTS =
            TYPES.register("immortallis_instance_receipts", () -> ImmortallisWorldFeature.CODEC);
    private ImmortallisFeatureRegistration() {}
}
