// Stand-in for the forgeweave tool mod's CastingRecipe: pour a fluid over an optional cast at a table or basin.
package dev.torretec.forgeweave.casting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

/** fluid empty: the result is made from whatever fluid the cast holds (resultFor). */
public record CastingRecipe(Station station, Optional<Ingredient> cast, boolean consumesCast, Optional<Fluid> fluid, int amount, ItemStack result) {
    public static final ResourceKey<Registry<CastingRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "casting"));
    public static final Codec<CastingRecipe> CODEC = RecordCodecBuilder.create(b -> b.group(
            Codec.STRING.xmap(Station::valueOf, Station::name).fieldOf("station").forGetter(CastingRecipe::station),
            Ingredient.CODEC.optionalFieldOf("cast").forGetter(CastingRecipe::cast),
            Codec.BOOL.optionalFieldOf("consumes_cast", false).forGetter(CastingRecipe::consumesCast),
            BuiltInRegistries.FLUID.byNameCodec().optionalFieldOf("fluid").forGetter(CastingRecipe::fluid),
            Codec.INT.fieldOf("amount").forGetter(CastingRecipe::amount),
            ItemStack.CODEC.fieldOf("result").forGetter(CastingRecipe::result)).apply(b, CastingRecipe::new));

    public enum Station { TABLE, BASIN }

    public boolean matches(Station station, ItemStack castItem, Fluid poured) {
        return this.station == station && cast.map(c -> c.test(castItem)).orElse(castItem.isEmpty())
                && fluid.map(f -> f == poured).orElse(true);
    }

    /** The result for the poured fluid: the fluid's bucket when the result is a container for it, else the result. */
    public ItemStack resultFor(Fluid poured) {
        if (fluid.isEmpty() && poured.getBucket() != null) return new ItemStack(poured.getBucket());
        return result.copy();
    }
}
