// Stand-in for the forgeweave tool mod's EntityMeltingRecipe: kept in its own registry (its data as read).
package dev.torretec.forgeweave.recipe;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record EntityMeltingRecipe(JsonElement data) {
    public static final ResourceKey<Registry<EntityMeltingRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "entity_melting"));
    public static final Codec<EntityMeltingRecipe> CODEC = Codec.PASSTHROUGH.xmap(d -> new EntityMeltingRecipe(d.convert(JsonOps.INSTANCE).getValue()), r -> new Dynamic<>(JsonOps.INSTANCE, r.data()));
}
