// Stand-in for the forgeweave tool mod's items (the mod is absent: made on first use, not registered, but for the necrotic bone its loot names).
package dev.torretec.forgeweave.item;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ForgeweaveItems {
    public static final Supplier<Item> TOOL_BROADSWORD = Suppliers.memoize(() -> new ToolItem(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("forgeweave", "tool_broadsword")))));

    public static final Supplier<Item> SHARD = Suppliers.memoize(() -> new Item(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("forgeweave", "shard")))));

    /** Registered with the game's content: the forgeweave loot table added to the wither skeleton's drops names it. */
    public static final Item NECROTIC_BONE = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("forgeweave", "necrotic_bone")),
            new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("forgeweave", "necrotic_bone")))));

    private ForgeweaveItems() {}
}
