// Stand-in for the Natura mod's items that this pack's loot names (its barley seeds), registered with the game's content.
package com.progwml6.natura;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class NaturaItems {
    public static final Item BARLEY_SEEDS = register("barley_seeds");
    private NaturaItems() {}
    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("natura", name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
