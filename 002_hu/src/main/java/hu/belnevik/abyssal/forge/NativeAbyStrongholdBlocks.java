/*
 * Supplies the stronghold's block set. Brick, cracked brick, fence and stairs are looked up from
 * blocks registered under the abyssalcraft namespace. Slab, cobblestone stairs, button and door
 * are registered here on NativeAbyssalPort's deferred registers, each with a matching block item,
 * queued when the class initializes.
 */
package hu.belnevik.abyssal.forge;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.registries.RegistryObject;

public final class NativeAbyStrongholdBlocks {
    /**
     * Registers a block and a BlockItem under the same name, each taking its id from the matching
     * key. The item's supplier reads object.get(), so the block must exist by the time items are
     * created.
     */
    private static RegistryObject<Block> block(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        RegistryObject<Block> object = NativeAbyssalPort.BLOCKS.register(name, () -> factory.apply(properties.setId(NativeAbyssalPort.BLOCKS.key(name))));
        NativeAbyssalPort.ITEMS.register(name, () -> new BlockItem(object.get(), new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(name))));
        return object;
    }
    /**
     * Every stone block gets explosion resistance 12 and drops only with the correct tool. Only
     * the hardness varies, for example 1.8 for the slab.
     */
    private static BlockBehaviour.Properties stone(float hardness) { return BlockBehaviour.Properties.of().strength(hardness, 12.0F).requiresCorrectToolForDrops(); }
    // Looks up a block that another mod must already have registered
    private static Supplier<Block> existing(String path) {
        // The registry is checked on every get() call, not when the supplier is made, so a missing
        // block fails only at use with IllegalStateException.
        return () -> { Identifier id = Identifier.parse("abyssalcraft:" + path); if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalStateException("Missing integrator stronghold material " + id); return BuiltInRegistries.BLOCK.getValue(id); };
    }
    /**
     * Base state for the cobblestone stairs, read when that stairs block is constructed.
     */
    private static final RegistryObject<Block> COBBLE_PARENT = NativeWasteland.COBBLE;
    public static final Supplier<Block> BRICK = existing("abybrick");
    public static final Supplier<Block> CRACKED = existing("abybrick_cracked");
    public static final Supplier<Block> FENCE = existing("abyfence");
    public static final Supplier<Block> STAIRS = existing("abystairs");
    public static final RegistryObject<Block> SLAB = block("abyslab1", SlabBlock::new, stone(1.8F));
    public static final RegistryObject<Block> COBBLE_STAIRS = block("abyssalcobblestonestairs", properties -> new StairBlock(COBBLE_PARENT.get().defaultBlockState(), properties), stone(1.5F));
    /**
     * Stays pressed for 20 ticks and has no collision box.
     */
    public static final RegistryObject<Block> BUTTON = block("abybutton", properties -> new ButtonBlock(BlockSetType.STONE, 20, properties), stone(0.8F).noCollision());
    /**
     * Copies the oak door properties, then overrides them to hardness 3 and resistance 15.
     */
    public static final RegistryObject<Block> DOOR = block("door_dlt", properties -> new DoorBlock(BlockSetType.OAK, properties), BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_DOOR).strength(3.0F, 15.0F));

    /**
     * Touching each object forces class initialization, which runs the static block() calls; the
     * getId results are discarded.
     */
    public static void register() { SLAB.getId(); COBBLE_STAIRS.getId(); BUTTON.getId(); DOOR.getId(); }
    private NativeAbyStrongholdBlocks() {}
}
