/*
 * Registers the Crystevia blocks, ores and plants into the shared legacy registers, then hands the
 * functional blocks their behaviour through bind. The bound callbacks spawn a Crystocore mob, give
 * items through AoAUtilityBlocks, and play the crystal creator sound. Feature types are registered
 * on the mod bus last.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.crystevia.CrysteviaFeatureRegistration;
import hu.belnevik.aoa.crystevia.CrysteviaFunctionalBlocks;
import hu.belnevik.aoa.crystevia.CrysteviaOres;
import hu.belnevik.aoa.crystevia.CrysteviaPlants;
import hu.belnevik.aoa.hunter.OriginalCrysteviaMobs;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

/** Registers Crystevia functional blocks, ores, plants and the crystal creator sound. */
public final class AoaCrysteviaContent {
    /**
     * Null until register runs; the bound sound callback reads it only when it fires.
     */
    public static RegistryObject<SoundEvent> CREATOR;

    public static void register(FMLJavaModLoadingContext context) {
        CrysteviaFunctionalBlocks.register(
                AoaLegacy.BLOCKS, AoaLegacy.ITEMS, AoaLegacy.CATALOG);
        CrysteviaOres.register(
                AoaLegacy.BLOCKS, AoaLegacy.ITEMS, AoaLegacy.CATALOG);
        CrysteviaPlants.register(
                AoaLegacy.BLOCKS, AoaLegacy.ITEMS, AoaLegacy.CATALOG);
        CREATOR = AoaSounds.SOUNDS.register(
                "event.crystal_creator.use",
                () -> SoundEvent.createVariableRangeEvent(
                        AoaLegacy.id("event.crystal_creator.use")));
        // The sound callback dereferences CREATOR at play time, so the sound must be registered
        // before this binding is first used, which the call order here ensures.
        CrysteviaFunctionalBlocks.bind(level ->
                        OriginalCrysteviaMobs.create(
                                OriginalCrysteviaMobs.Kind.CRYSTOCORE, level),
                AoAUtilityBlocks::give,
                sound -> sound.level().playSound(null, sound.position(),
                        CREATOR.get(), SoundSource.BLOCKS, 1.0F, 1.0F));
        // Attaches the feature type register to the mod bus group so its entries register with the
        // other mod content.
        CrysteviaFeatureRegistration.TYPES.register(context.getModBusGroup());
    }

    private AoaCrysteviaContent() {}
}
