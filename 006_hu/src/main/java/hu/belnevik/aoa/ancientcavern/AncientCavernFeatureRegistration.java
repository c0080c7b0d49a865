/*
 * Creates the aoa3 feature-type register and adds one entry to it. The entry binds the
 * AncientCavernWorldFeature codec under the name that ID spells out in full, namespace included.
 */
package hu.belnevik.aoa.ancientcavern;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AncientCavernFeatureRegistration {
    public static final String ID = "aoa3:ancient_cavern_instance_receipts";
    public static final DeferredRegister<MapCodec<? extends Feature>> TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
    /**
     * The supplier defers reading the codec until the register is populated.
     */
    public static final RegistryObject<MapCodec<AncientCavernWorldFeature>> RECEIPTS =
            TYPES.register("ancient_cavern_instance_receipts", () -> AncientCavernWorldFeature.CODEC);

    private AncientCavernFeatureRegistration() {}
}
