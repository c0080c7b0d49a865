/*
 * Registers a plain block and its block item under one id through AoaLegacy's deferred registers,
 * and records the item's RegistryObject in CATALOG. An id that is already catalogued is rejected.
 */
package hu.belnevik.aoa.lane4;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;

import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

public final class LaneBlocks {
    private LaneBlocks() {}

    public static void registerSolid(String id, SoundType sound, boolean pickaxeOnly) {
        register(id, sound, pickaxeOnly, UnaryOperator.identity());
    }

    public static RegistryObject<Block> register(
            String id, SoundType sound, boolean pickaxeOnly,
            UnaryOperator<BlockBehaviour.Properties> adjust) {
        // The check runs when register is called, so a repeated id throws before anything is
        // queued.
        if (AoaLegacy.CATALOG.containsKey(id)) throw new IllegalStateException("Duplicate AoA item " + id);
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(id, () -> {
            // The properties are built only when the registry runs this supplier, and adjust
            // receives them last, after sound, strength and the tool requirement are set.
            BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id(id)))
                    .sound(sound).strength(1.5F, DeeplandsBlocks.legacyResistance(10.0F));
            if (pickaxeOnly) properties.requiresCorrectToolForDrops();
            return new Block(adjust.apply(properties));
        });
        // The item reads the block through block.get().
        RegistryObject<Item> item = AoaLegacy.ITEMS.register(id,
                () -> new BlockItem(block.get(), new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id(id)))));
        AoaLegacy.CATALOG.put(id, item);
        return block;
    }
}
