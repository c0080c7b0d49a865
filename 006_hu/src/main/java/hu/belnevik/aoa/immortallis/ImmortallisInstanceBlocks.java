/*
 * Registers one block and one matching block item for each of the nine NAMES, through the caller's
 * deferred registers. Every block has hardness -1, which makes it unbreakable by mining, plus a
 * very high blast resistance. Glass, light and ladder get their own classes and properties; the
 * rest are plain blocks. The two maps expose the registry handles by name in NAMES order.
 */
package hu.belnevik.aoa.immortallis;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Unbreakable blocks of the Immortallis instance and their hidden block items. */
public final class ImmortallisInstanceBlocks {
    /**
     * This order fixes both the registration order and the iteration order of BLOCKS and
     * HIDDEN_ITEMS.
     */
    public static final List<String> NAMES = List.of(
            "archaic_dirt", "archaic_stream_horizontal", "archaic_rectangles", "archaic_squares",
            "archaic_tiles", "archaic_stream_vertical", "archaic_glass", "archaic_light", "archaic_ladder");

    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> HIDDEN_ITEMS = new LinkedHashMap<>();

    private static Identifier id(String name) { return Identifier.fromNamespaceAndPath("aoa3", name); }

    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items) {
        // A non-empty BLOCKS map means registration already ran; a second call throws before
        // registering anything again.
        if (!BLOCKS.isEmpty()) throw new IllegalStateException("Duplicate Immortallis authored block registration");
        for (String name : NAMES) {
            RegistryObject<Block> block = blocks.register(name, () -> {
                // The supplier runs only when the registry fires. Later sound calls in the switch
                // replace this dirt/stone default.
                var properties = BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(name))).strength(-1.0F, 6.0E8F)
                        .sound(name.equals("archaic_dirt") ? SoundType.GRAVEL : SoundType.STONE);
                return switch (name) {
                    // Instance glass is see-through and never a spawn spot. It doesn't suffocate
                    // entities inside it or conduct redstone.
                    case "archaic_glass" -> new InstanceGlass(properties.sound(SoundType.GLASS).noOcclusion()
                            .isValidSpawn((state, level, pos, entity) -> false)
                            .isSuffocating((state, level, pos) -> false)
                            .isRedstoneConductor((state, level, pos) -> false));
                    // The light block emits level 12 in every state.
                    case "archaic_light" -> new InstanceLight(properties.sound(SoundType.GLASS).lightLevel(state -> 12));
                    case "archaic_ladder" -> new LadderBlock(properties.sound(SoundType.LADDER).noOcclusion());
                    default -> new Block(properties);
                };
            });
            BLOCKS.put(name, block);
            // The item supplier calls block.get(), so it depends on the block entry above being
            // registered first.
            HIDDEN_ITEMS.put(name, items.register(name,
                    () -> new BlockItem(block.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name))))));
        }
    }

    public static final class InstanceGlass extends TransparentBlock {
        InstanceGlass(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * Reporting an empty support shape makes support checks against this glass fail on every
         * face.
         */
        @Override protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
            return Shapes.empty();
        }
    }

    public static final class InstanceLight extends Block {
        InstanceLight(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * Zero dampening lets light pass through this block without losing any level.
         */
        protected int getLightDampening(BlockState state) { return 0; }
    }

    private ImmortallisInstanceBlocks() {}
}
