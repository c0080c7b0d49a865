/*
 * Queues registrations of a block with its block item, or of a plain item, on AoaLegacy's deferred
 * registers, and records each item holder in AoaLegacy.CATALOG under its name. A name already in
 * the catalogue throws before anything is queued. The suppliers run later, when the registers
 * fire, which is when properties receive their registry key and the block item picks up its block.
 */
package hu.belnevik.aoa.lane3;

import hu.belnevik.aoa.AoaLegacy;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

/** Registers lane3 terrain blocks, ores and material items. */
public final class Lane3TerrainBlocks {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Lane3TerrainBlocks() {}

    /**
     * universal chooses Lane3OreBlock with its experience drop, otherwise a plain Block; both get
     * hardness 5, resistance 3 and need the correct tool to drop.
     */
    public static void registerOre(String name, boolean universal) {
        register(name,
            BlockBehaviour.Properties.of()
                .strength(5.0F, 3.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.STONE),
            universal ? Lane3OreBlock::new : Block::new);
    }

    /**
     * Duplicates are detected only through the catalogue, keyed by the bare name.
     */
    public static void register(String name,
        BlockBehaviour.Properties properties,
        Function<BlockBehaviour.Properties, ? extends Block> factory) {
        Identifier id = AoaLegacy.id(name);
        if (AoaLegacy.CATALOG.containsKey(name)) {
            throw new IllegalStateException("Duplicate lane3 terrain item " + id);
        }
        // The properties get their block key inside the supplier, just before the factory builds
        // the block.
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(name,
            () -> factory.apply(properties.setId(
                ResourceKey.create(Registries.BLOCK, id))));
        // The item supplier calls block.get(), so it resolves the block registered under the same
        // name when it runs.
        AoaLegacy.CATALOG.put(name, AoaLegacy.ITEMS.register(name,
            () -> new BlockItem(block.get(), new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, id)))));
    }

    /**
     * Registers a plain item with no block, under the same duplicate check as register.
     */
    public static void registerMaterial(String name) {
        Identifier id = AoaLegacy.id(name);
        if (AoaLegacy.CATALOG.containsKey(name)) {
            throw new IllegalStateException("Duplicate lane3 material item " + id);
        }
        AoaLegacy.CATALOG.put(name, AoaLegacy.ITEMS.register(name,
            () -> new Item(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, id)))));
    }
}
