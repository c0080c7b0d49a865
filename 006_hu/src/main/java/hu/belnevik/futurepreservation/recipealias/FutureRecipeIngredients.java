/*
 * Defines the "legacy_components" ingredient type and registers its serializer in the
 * futureminecraf namespace; the ingredient matches a stack only if its item is in a holder set and
 * it also satisfies an exact component predicate. Entries queued in SERIALIZERS take effect only
 * after registerNative attaches the register to the mod bus group. The JSON map codec and the
 * network stream codec both build instances through the validating constructor, so decoding
 * rejects an empty item set or an empty predicate. The ingredient reports itself as non-simple,
 * and its equality covers both the items and the predicate.
 */
package hu.belnevik.futurepreservation.recipealias;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentExactPredicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.crafting.ingredients.AbstractIngredient;
import net.minecraftforge.common.crafting.ingredients.IIngredientSerializer;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FutureRecipeIngredients {
    private static final DeferredRegister<IIngredientSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.INGREDIENT_SERIALIZERS, "futureminecraf");

    /**
     * The supplier returns the static SERIALIZER, so the registry entry and serializer() hand out
     * the same instance.
     */
    public static final RegistryObject<IIngredientSerializer<ComponentsIngredient>> LEGACY_COMPONENTS =
            SERIALIZERS.register("legacy_components", () -> ComponentsIngredient.SERIALIZER);

    public static void registerNative(BusGroup modBusGroup) {
        SERIALIZERS.register(modBusGroup);
    }

    public static final class ComponentsIngredient extends AbstractIngredient {
        private final DataComponentExactPredicate components;
        /**
         * "items" uses the non-air holder-set codec; values is the holder set that the constructor
         * passes to super.
         */
        public static final MapCodec<ComponentsIngredient> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.NON_AIR_HOLDER_SET_CODEC.fieldOf("items").forGetter(ingredient -> ingredient.values),
                DataComponentExactPredicate.CODEC.fieldOf("components").forGetter(ingredient -> ingredient.components)
        ).apply(instance, ComponentsIngredient::new));
        /**
         * Holder set first, then predicate, in the same order as the constructor's parameters,
         * which the composite codec relies on.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ComponentsIngredient> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.holderSet(Registries.ITEM),
                        ingredient -> ingredient.values,
                        DataComponentExactPredicate.STREAM_CODEC,
                        ingredient -> ingredient.components,
                        ComponentsIngredient::new
                );
        public static final IIngredientSerializer<ComponentsIngredient> SERIALIZER =
                IIngredientSerializer.simple(CODEC, STREAM_CODEC);

        public ComponentsIngredient(HolderSet<Item> items, DataComponentExactPredicate components) {
            super(items);
            // Both the JSON and network decode paths reach this check, so a payload with no items
            // or no components fails with this exception.
            if (items.size() == 0 || components.isEmpty()) {
                throw new IllegalArgumentException("Legacy component ingredients require an item and a component predicate");
            }
            this.components = components;
        }

        @Override
        public boolean test(ItemStack stack) {
            // Null and empty stacks are rejected first; the predicate is then tested only for
            // items in the set, and it compares just the components it lists.
            return stack != null && !stack.isEmpty() && stack.is(values) && components.test(stack);
        }

        /**
         * Reports the ingredient as non-simple, so callers that honour the flag test each stack
         * instead of relying only on the item set.
         */
        public boolean isSimple() {
            return false;
        }

        public IIngredientSerializer<? extends net.minecraft.world.item.crafting.Ingredient> serializer() {
            return SERIALIZER;
        }

        @Override
        public boolean equals(Object object) {
            // Two instances are equal only if both the holder set and the predicate are equal,
            // matching the two fields the codecs carry.
            return object instanceof ComponentsIngredient other
                    && values.equals(other.values)
                    && components.equals(other.components);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal instances always hash
            // alike.
            return 31 * values.hashCode() + components.hashCode();
        }
    }

    /**
     * Holder for static registration only; it is never instantiated.
     */
    private FutureRecipeIngredients() {}
}
