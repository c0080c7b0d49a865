// Stand-in for Forge's ForgeRegistry: Forge's view of a registry; here it only keeps id aliases.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class ForgeRegistry<V> {
    private final ResourceKey<? extends net.minecraft.core.Registry<V>> key;
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();

    ForgeRegistry(ResourceKey<? extends net.minecraft.core.Registry<V>> key) {
        this.key = key;
    }

    public ResourceKey<? extends net.minecraft.core.Registry<V>> getRegistryKey() { return key; }

    /** Makes an old id name a current entry. */
    public void addAlias(Identifier from, Identifier to) {
        aliases.put(from, to);
    }

    /** The current id an old id stands for (the id itself when it is no alias). */
    public Identifier resolve(Identifier id) {
        return aliases.getOrDefault(id, id);
    }
}
