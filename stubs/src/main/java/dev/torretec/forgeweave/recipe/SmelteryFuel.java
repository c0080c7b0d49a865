// Stand-in for the forgeweave tool mod's SmelteryFuel: kept in its own registry (its data as read).
package dev.torretec.forgeweave.recipe;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record SmelteryFuel(JsonElement data) {
    public static final ResourceKey<Registry<SmelteryFuel>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "fuel"));
    public static final Codec<SmelteryFuel> CODEC = Codec.PASSTHROUGH.xmap(d -> new SmelteryFuel(d.convert(JsonOps.INSTANCE).getValue()), r -> new Dynamic<>(JsonOps.INSTANCE, r.data()));
}
