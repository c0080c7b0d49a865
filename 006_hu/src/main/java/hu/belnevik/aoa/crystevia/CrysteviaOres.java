/*
 * Registers one crystal ore block and one block item per color in COLORS order, and checks after
 * setup that each ore needs mining tier 4. The ores have strength 5 and drop nothing without the
 * correct tool. requireReady depends on register having filled ORES and on the gemstone items
 * being registered.
 */
package hu.belnevik.aoa.crystevia;

import dev.torretec.forgeweave.tool.MiningLevel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Crystal ores that require mining tier 4. */
public final class CrysteviaOres {
    /**
     * Keyed by color; the palette and requireReady also read it.
     */
    public static final Map<String, RegistryObject<Block>> ORES = new LinkedHashMap<>();
    public static final class Ore extends Block {
        Ore(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * Drops 4 to 7 experience, since nextInt(4) yields 0 to 3, and none when silk touch is
         * present.
         */
        @Override public int getExpDrop(BlockState state, LevelReader level, RandomSource random, BlockPos pos, int fortune, int silkTouch) { return silkTouch > 0 ? 0 : random.nextInt(4)+4; }
    }
    /**
     * Throws at the first color whose gemstone item is missing or whose ore's default state does
     * not report required level 4 from MiningLevel; ORES must already be filled.
     */
    public static void requireReady() { for (String color : CrysteviaFunctionalBlocks.COLORS) { CrysteviaFunctionalBlocks.item(color + "_gemstones"); if (MiningLevel.required(ORES.get(color).get().defaultBlockState()) != 4) throw new IllegalStateException("Actual existing mining-tier tags do not preserve original Crystevia source tier4: " + color); } }
    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("aoa3", path); }
    public static void register(DeferredRegister<Block> blockRegister, DeferredRegister<Item> itemRegister, Map<String, RegistryObject<Item>> items) {
        // A non-empty ORES marks an earlier registration.
        if (!ORES.isEmpty()) throw new IllegalStateException("Duplicate Crystevia ore registration");
        // Each ore block is queued before its path is checked against the shared items map, so a
        // duplicate path throws after that block is already registered.
        for (String color : CrysteviaFunctionalBlocks.COLORS) { String path = color + "_crystal_ore"; RegistryObject<Block> entry = blockRegister.register(path, () -> new Ore(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(path))).strength(5.0F,5.0F).sound(SoundType.STONE).requiresCorrectToolForDrops())); ORES.put(color, entry); if (items.containsKey(path)) throw new IllegalStateException("Duplicate original ore item " + path); items.put(path, itemRegister.register(path, () -> new BlockItem(entry.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(path)))))); }
    }
    private CrysteviaOres() {}
}
