/*
 * Declares the coralium and abyssal building materials, the dread materials and the transmutator
 * on the shared deferred registers held by NativeAbyssalPort, then passes the mod loading context
 * on to the other feature modules. Every entry is a lazy supplier. The field initializers queue
 * blocks and items in declaration order. The static block then adds block items for six of the
 * blocks, plus the four transmutator registrations. Suppliers that call get() on another entry
 * depend on that entry being created first, so a block must resolve before any item or type built
 * from it.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;
import java.util.Set;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

public final class NativeMaterialGap {

    /**
     * Dread ingot and shard use NativeDreadMaterialItem, while the coralium brick below is a plain
     * Item; the id set on each properties object must match the name it is registered under.
     */
    public static final RegistryObject<Item> DREADIUM_INGOT = NativeAbyssalPort.ITEMS
        .register("dreadiumingot", () -> new NativeDreadMaterialItem(new Item.Properties().setId(
            NativeAbyssalPort.ITEMS.key("dreadiumingot"))));

    public static final RegistryObject<Item> DREAD_SHARD = NativeAbyssalPort.ITEMS
        .register("dreadshard", () -> new NativeDreadMaterialItem(new Item.Properties().setId(
            NativeAbyssalPort.ITEMS.key("dreadshard"))));

    public static final RegistryObject<Item> CORALIUM_BRICK = NativeAbyssalPort.ITEMS
        .register("cbrick", () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("cbrick"))));

    /**
     * Strength is 4.0 hardness and 12.0 blast resistance with the metal sound;
     * requiresCorrectToolForDrops makes the drop depend on mining it with a suitable tool.
     */
    public static final RegistryObject<Block> REFINED_CORALIUM_BLOCK = NativeAbyssalPort.BLOCKS
        .register("corblock", () -> new Block(BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("corblock")).strength(4.0F, 12.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));

    /**
     * This item is registered by hand because corblock is not in the list in the static block; its
     * supplier reads REFINED_CORALIUM_BLOCK.get(), so it only works once that block has been
     * created.
     */
    public static final RegistryObject<Item> REFINED_CORALIUM_BLOCK_ITEM = NativeAbyssalPort.ITEMS
        .register("corblock", () -> new BlockItem(REFINED_CORALIUM_BLOCK.get(),
            new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("corblock"))));

    public static final RegistryObject<Block> CORALIUM_STONE = NativeAbyssalPort.BLOCKS
        .register("cstone", () -> new NativeCoraliumMaterialStone(BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("cstone"))
            .strength(1.5F, 10.0F).requiresCorrectToolForDrops()));

    public static final RegistryObject<Block> CORALIUM_COBBLESTONE = NativeAbyssalPort.BLOCKS
        .register("coraliumcobblestone", () -> new Block(BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("coraliumcobblestone")).strength(2.0F, 10.0F)
            .requiresCorrectToolForDrops()));

    public static final RegistryObject<Block> ABYSSAL_BRICK = NativeAbyssalPort.BLOCKS
        .register("abybrick", () -> new Block(BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("abybrick")).strength(1.8F, 12.0F)
            .requiresCorrectToolForDrops()));

    public static final RegistryObject<Block> ABYSSAL_FENCE = NativeAbyssalPort.BLOCKS
        .register("abyfence", () -> new FenceBlock(BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("abyfence")).strength(1.8F, 12.0F)
            .requiresCorrectToolForDrops()));

    public static final RegistryObject<Block> ABYSSAL_BRICK_CRACKED = NativeAbyssalPort.BLOCKS.register(
        "abybrick_cracked", () -> new Block(BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("abybrick_cracked")).strength(1.8F, 12.0F)
            .requiresCorrectToolForDrops()));

    /**
     * The stairs copy the default state of ABYSSAL_BRICK, which is declared earlier on the same
     * BLOCKS register, so that brick's supplier must already have run when this one runs.
     */
    public static final RegistryObject<Block> ABYSSAL_STAIRS = NativeAbyssalPort.BLOCKS.register("abystairs",
        () -> new StairBlock(ABYSSAL_BRICK.get().defaultBlockState(), BlockBehaviour.Properties.of().setId(
            NativeAbyssalPort.BLOCKS.key("abystairs"))
            .strength(1.65F, 12.0F).requiresCorrectToolForDrops()));

    /**
     * These four are declared without initializers and assigned in the static block after the
     * loop, so each is written exactly once.
     */
    public static final RegistryObject<NativeDreadTransmutatorBlock> TRANSMUTATOR;
    public static final RegistryObject<Item> TRANSMUTATOR_ITEM;
    public static final RegistryObject<BlockEntityType<NativeDreadTransmutatorEntity>> TRANSMUTATOR_ENTITY;
    public static final RegistryObject<MenuType<NativeDreadTransmutatorMenu>> TRANSMUTATOR_MENU;

    static {
        // Each listed block gets a BlockItem under the same path; for example, cstone becomes both
        // a block and an item named cstone. A block declared above but left out of this list gets
        // no item from here.
        for (RegistryObject<Block> block: List.of(
            CORALIUM_STONE,
            CORALIUM_COBBLESTONE,
            ABYSSAL_BRICK,
            ABYSSAL_FENCE,
            ABYSSAL_BRICK_CRACKED,
            ABYSSAL_STAIRS
        ))
        {
            // getId() is available as soon as register returns, so the path can be read even
            // though the block is not built yet; copying it into a final local lets the lambda
            // capture it.
            final String path = block.getId().getPath();
            NativeAbyssalPort.ITEMS.register(path, () -> new BlockItem(block.get(), new Item.Properties().setId(
                NativeAbyssalPort.ITEMS.key(path))));
        }

        // The light level follows the LIT property: 14 while lit, 0 otherwise.
        TRANSMUTATOR = NativeAbyssalPort.BLOCKS.register("transmutator", () -> new NativeDreadTransmutatorBlock(
            BlockBehaviour.Properties.of().setId(NativeAbyssalPort.BLOCKS.key("transmutator")).strength(2.5F, 12.0F)
                .requiresCorrectToolForDrops().lightLevel(state -> state.getValue(NativeDreadTransmutatorBlock.LIT) ? 14 : 0)));
        TRANSMUTATOR_ITEM = NativeAbyssalPort.ITEMS.register("transmutator", () -> new BlockItem(TRANSMUTATOR.get(),
            new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("transmutator"))));
        // The block entity type is bound only to the transmutator block, so it attaches to no
        // other block.
        TRANSMUTATOR_ENTITY = NativeAbyssalPort.ENTITIES.register("transmutator", () -> new BlockEntityType<>(
            NativeDreadTransmutatorEntity::new, Set.of((Block) TRANSMUTATOR.get())));
        // The menu is built through NativeDreadTransmutatorMenu's constructor reference and is
        // enabled under the default feature flags.
        TRANSMUTATOR_MENU = NativeAbyssalPort.MENUS.register("transmutator",
            () -> new MenuType<>(NativeDreadTransmutatorMenu::new, FeatureFlags.DEFAULT_FLAGS));
    }

    /**
     * Passes the same loading context to each module's register method, in the order listed.
     * Calling this method also initializes this class if it was not already initialized, and that
     * is what queues every entry above onto the shared registers.
     */
    public static void register(FMLJavaModLoadingContext context) {
        NativeDreadPlague.register(context);
        NativeTransmutatorCraftRecipes.register(context);
        NativeCoraliumRuin.register(context);
        NativeWastelandSkin.register(context);
        NativeDreadlands.register(context);
        NativeDreadMobFamily.register(context);
        NativeAsorahModule.register(context);
        NativeMaterialHarvestCondition.register(context);
        NativeAbyssalLootEquipment.register(context);
        NativeAbyssalStronghold.register(context);
        NativePowerstoneTracker.register(context);
    }

    /**
     * The class has only static members, and the private constructor prevents instances.
     */
    private NativeMaterialGap() {
    }
}
