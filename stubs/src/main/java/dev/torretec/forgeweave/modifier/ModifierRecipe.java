// Stand-in for the forgeweave tool mod's ModifierRecipe: kept in its own registry (its data as read).
package dev.torretec.forgeweave.modifier;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record ModifierRecipe(JsonElement data) {
    public static final ResourceKey<Registry<ModifierRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "modifier"));
    public static final Codec<ModifierRecipe> CODEC = Codec.PASSTHROUGH.xmap(d -> new ModifierRecipe(d.convert(JsonOps.INSTANCE).getValue()), r -> new Dynamic<>(JsonOps.INSTANCE, r.data()));
}
