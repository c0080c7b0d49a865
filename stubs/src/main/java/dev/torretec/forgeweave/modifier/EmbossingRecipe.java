// Stand-in for the forgeweave tool mod's EmbossingRecipe: kept in its own registry (its data as read).
package dev.torretec.forgeweave.modifier;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record EmbossingRecipe(JsonElement data) {
    public static final ResourceKey<Registry<EmbossingRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "embossing"));
    public static final Codec<EmbossingRecipe> CODEC = Codec.PASSTHROUGH.xmap(d -> new EmbossingRecipe(d.convert(JsonOps.INSTANCE).getValue()), r -> new Dynamic<>(JsonOps.INSTANCE, r.data()));
}
