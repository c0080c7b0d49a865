/*
 * Registers the darkstone building set: plain, cracked and glowing blocks, slabs, stairs and a
 * wall. All of them are built from one shared property recipe, and then each gets a block item
 * under the same registry path. Calling register() loads the class so these registrations run.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

/** Darkstone building blocks and their block items. */
public final class NativeDarklandsMaterials {
  /**
   * Shared recipe: binds the registry key, sets hardness and blast resistance, gives stone sounds,
   * and makes drops require the correct tool.
   */
  private static BlockBehaviour.Properties p(String id, float hardness, float resistance) {
    return BlockBehaviour.Properties.of().setId(NativeAbyssalPort.BLOCKS.key(id))
        .strength(hardness, resistance).sound(SoundType.STONE).requiresCorrectToolForDrops();
  }
  private NativeDarklandsMaterials() {}
  public static final RegistryObject<Block> CRACKED = NativeAbyssalPort.BLOCKS.register(
      "cracked_darkstone_brick", () -> new Block(p("cracked_darkstone_brick", 1.65F, 12.0F)));
  public static final RegistryObject<Block> COBBLE = NativeAbyssalPort.BLOCKS.register(
      "darkstone_cobble", () -> new Block(p("darkstone_cobble", 2.2F, 12.0F)));
  public static final RegistryObject<Block> BRICK_SLAB = NativeAbyssalPort.BLOCKS.register(
      "darkbrickslab1", () -> new SlabBlock(p("darkbrickslab1", 1.65F, 12.0F)));
  public static final RegistryObject<Block> COBBLE_SLAB = NativeAbyssalPort.BLOCKS.register(
      "darkcobbleslab1", () -> new SlabBlock(p("darkcobbleslab1", 1.65F, 12.0F)));
  /**
   * Stairs need a base state. The brick stairs take theirs from NativeDarklandsBindings by id, and
   * the lookup only happens when the supplier runs.
   */
  public static final RegistryObject<Block> BRICK_STAIRS = NativeAbyssalPort.BLOCKS.register(
      "dbstairs", () -> new StairBlock(
          NativeDarklandsBindings.nativeState("abyssalcraft:darkstone_brick"),
          p("dbstairs", 1.65F, 12.0F)));
  public static final RegistryObject<Block> COBBLE_STAIRS = NativeAbyssalPort.BLOCKS.register(
      "dcstairs", () -> new StairBlock(COBBLE.get().defaultBlockState(),
          p("dcstairs", 1.65F, 12.0F)));
  public static final RegistryObject<Block> COBBLE_WALL = NativeAbyssalPort.BLOCKS.register(
      "dscwall", () -> new WallBlock(p("dscwall", 1.65F, 12.0F)));
  /**
   * Much tougher than the rest of the set, at 55 hardness and 3000 resistance, and lit at level
   * 15.
   */
  public static final RegistryObject<Block> GLOWING = NativeAbyssalPort.BLOCKS.register(
      "dsglow", () -> new Block(p("dsglow", 55.0F, 3_000.0F).lightLevel(state -> 15)));
  public static final List<RegistryObject<Block>> ALL = List.of(
      CRACKED, COBBLE, BRICK_SLAB, COBBLE_SLAB, BRICK_STAIRS, COBBLE_STAIRS, COBBLE_WALL, GLOWING);
  static {
    // Runs after the field initializers above, so ALL is already filled; a block left out of ALL
    // gets no item. Each item reuses its block's path, so COBBLE_WALL's item is dscwall.
    for (RegistryObject<Block> block : ALL) {
      String id = block.getId().getPath();
      NativeAbyssalPort.ITEMS.register(id, () -> new BlockItem(block.get(),
          new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(id))));
    }
  }
  public static void register() {}
}
