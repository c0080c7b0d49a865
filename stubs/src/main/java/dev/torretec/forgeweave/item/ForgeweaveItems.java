// Stand-in for the forgeweave tool mod's items, registered with the game's content.
package dev.torretec.forgeweave.item;

import dev.torretec.forgeweave.block.ForgeweaveBlocks;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Registers each item when the class loads; the tool station item also loads ForgeweaveBlocks,
 * which registers the station block.
 */
public final class ForgeweaveItems {
    public static final Supplier<Item> TOOL_BROADSWORD = register("tool_broadsword", p -> new ToolItem(p.stacksTo(1)));
    public static final Supplier<Item> ARMOR_HELMET = register("armor_helmet", p -> new ArmorPieceItem(ArmorType.HELMET, p.stacksTo(1)));

    public static final Supplier<Item> SHARD = register("shard", Item::new);
    /** The reagent of the mod's necrotic modifier. */
    public static final Supplier<Item> NECROTIC_BONE = register("necrotic_bone", Item::new);
    public static final Supplier<Item> TOOL_STATION = register("tool_station", p -> new BlockItem(ForgeweaveBlocks.TOOL_STATION.get(), p));

    private static Supplier<Item> register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("forgeweave", name));
        Item item = Registry.register(BuiltInRegistries.ITEM, key, factory.apply(new Item.Properties().setId(key)));
        return () -> item;
    }

    private ForgeweaveItems() {}
}
