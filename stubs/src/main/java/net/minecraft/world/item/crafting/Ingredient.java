// Stand-in for Minecraft's Ingredient: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    /** A non-empty set of items by id (a single id or a list of ids). */
    public static final com.mojang.serialization.Codec<net.minecraft.core.HolderSet<Item>> NON_AIR_HOLDER_SET_CODEC =
            com.mojang.serialization.Codec.either(BuiltInRegistries.ITEM.holderByNameCodec(), BuiltInRegistries.ITEM.holderByNameCodec().listOf())
                    .<net.minecraft.core.HolderSet<Item>>xmap(either -> either.map(net.minecraft.core.HolderSet::direct,
                            list -> new net.minecraft.core.HolderSet.Direct<>(list)),
                            set -> set.size() == 1 ? com.mojang.datafixers.util.Either.left(set.stream().findFirst().orElseThrow())
                                    : com.mojang.datafixers.util.Either.right(set.stream().toList()))
                    .validate(set -> set.size() == 0 ? com.mojang.serialization.DataResult.error(() -> "Item array cannot be empty")
                            : com.mojang.serialization.DataResult.success(set));
    /** Forge: the registry of custom ingredient types, which an object's "type" names. */
    private static net.minecraft.core.Registry<net.minecraftforge.common.crafting.ingredients.IIngredientSerializer<?>> customTypes() {
        return BuiltInRegistries.registry(net.minecraftforge.registries.ForgeRegistries.Keys.INGREDIENT_SERIALIZERS);
    }
    /** Forge: an object with a "type" is that custom ingredient; anything else is an item set. */
    @SuppressWarnings("unchecked")
    private static final com.mojang.serialization.Codec<Ingredient> CUSTOM_CODEC = com.mojang.serialization.Codec.lazyInitialized(
            () -> customTypes().byNameCodec().dispatch("type",
                    ingredient -> ((net.minecraftforge.common.crafting.ingredients.AbstractIngredient) ingredient).serializer(),
                    serializer -> (com.mojang.serialization.MapCodec<? extends Ingredient>) serializer.codec()));
    /** An ingredient as its item set, or (Forge) a custom ingredient by its type. */
    public static final com.mojang.serialization.Codec<Ingredient> CODEC = com.mojang.serialization.Codec.either(CUSTOM_CODEC,
                    NON_AIR_HOLDER_SET_CODEC.xmap(Ingredient::new, ingredient -> ingredient.values))
            .xmap(either -> either.map(custom -> custom, plain -> plain), ingredient -> ingredient.isVanilla()
                    ? com.mojang.datafixers.util.Either.right(ingredient) : com.mojang.datafixers.util.Either.left(ingredient));
    /** An ingredient as the ids of its items; (Forge) a custom one as its type and its own payload. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of(
                    (buffer, ingredient) -> {
                        buffer.writeBoolean(!ingredient.isVanilla());
                        if (ingredient.isVanilla()) {
                            net.minecraft.network.codec.ByteBufCodecs.holderSet(net.minecraft.core.registries.Registries.ITEM).encode(buffer, ingredient.values);
                            return;
                        }
                        var serializer = ((net.minecraftforge.common.crafting.ingredients.AbstractIngredient) ingredient).serializer();
                        buffer.writeUtf(customTypes().getKey(serializer).toString());
                        ((net.minecraft.network.codec.StreamCodec) serializer.streamCodec()).encode(buffer, ingredient);
                    },
                    buffer -> buffer.readBoolean()
                            ? (Ingredient) customTypes().getValue(net.minecraft.resources.Identifier.parse(buffer.readUtf())).streamCodec().decode(buffer)
                            : new Ingredient(net.minecraft.network.codec.ByteBufCodecs.holderSet(net.minecraft.core.registries.Registries.ITEM).decode(buffer)));
    private final List<Item> items;
    /** The accepted items as holders. */
    protected final net.minecraft.core.HolderSet<Item> values;

    private Ingredient(List<Item> items) {
        this.items = items;
        this.values = new net.minecraft.core.HolderSet.Direct<>(items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder).toList());
    }

    protected Ingredient(net.minecraft.core.HolderSet<Item> values) {
        this.items = values.stream().map(Holder::value).toList();
        this.values = values;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    public boolean isEmpty() { return items.isEmpty(); }

    /** Forge: a simple ingredient matches by item alone. */
    public boolean isSimple() { return true; }

    /** Forge: a vanilla ingredient (not a custom Forge one). */
    public boolean isVanilla() { return !(this instanceof net.minecraftforge.common.crafting.ingredients.AbstractIngredient); }

    public Stream<Holder<Item>> items() {
        return items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder);
    }

    /** How the slot shows the ingredient: its items in turn. */
    public net.minecraft.world.item.crafting.display.SlotDisplay display() {
        return new net.minecraft.world.item.crafting.display.SlotDisplay.Composite(items.stream().<net.minecraft.world.item.crafting.display.SlotDisplay>map(net.minecraft.world.item.crafting.display.SlotDisplay.ItemSlotDisplay::new).toList());
    }
}
