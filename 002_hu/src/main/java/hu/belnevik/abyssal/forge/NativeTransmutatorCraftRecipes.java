/*
 * Registers the transmutator recipe serializer under the abyssalcraft namespace. register() must
 * be called with the mod loading context so the deferred register is attached to the mod bus
 * before registries are built.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeTransmutatorCraftRecipes {
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "abyssalcraft");
    /**
     * The supplier hands back the shared SERIALIZER instance, so the registered entry and the
     * recipe's own codecs are the same object.
     */
    public static final RegistryObject<RecipeSerializer<NativeTransmutatorCraftRecipe>> TRANSMUTATOR = SERIALIZERS.register("transmutator_crafting", () -> NativeTransmutatorCraftRecipe.SERIALIZER);

    public static void register(FMLJavaModLoadingContext context) {
        SERIALIZERS.register(context.getModBusGroup());
    }

    private NativeTransmutatorCraftRecipes() {}
}
