// Stand-in for the forgeweave tool mod's Material: a tool material and the items that count as units of it.
package dev.torretec.forgeweave.material;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record Material(List<CraftingItem> craftingItems) {
    public static final ResourceKey<Registry<Material>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "material"));

    /** An ingredient (in its data form) worth value material units. */
    public record CraftingItem(JsonElement ingredient, int value) {
        public static final Codec<CraftingItem> CODEC = RecordCodecBuilder.create(b -> b.group(
                Codec.PASSTHROUGH.xmap(d -> d.convert(JsonOps.INSTANCE).getValue(), j -> new com.mojang.serialization.Dynamic<>(JsonOps.INSTANCE, j)).fieldOf("ingredient").forGetter(CraftingItem::ingredient),
                Codec.INT.fieldOf("value").forGetter(CraftingItem::value)).apply(b, CraftingItem::new));
    }

    public static final Codec<Material> CODEC = RecordCodecBuilder.create(b -> b.group(
            CraftingItem.CODEC.listOf().fieldOf("crafting_items").forGetter(Material::craftingItems)).apply(b, Material::new));
}
