/*
 * Registers the Deeplands ore, case and three trap blocks with their block items, and gives the
 * cases and traps their break behaviour. register must run once during setup. Explosion and nipper
 * traps call callbacks that bindTraps keeps in static fields, so bindTraps must be called before a
 * survival player breaks such a trap, or the break throws. Cases drop themselves under silk touch
 * and otherwise roll their loot table with fortune as luck.
 */
package hu.belnevik.aoa.deeplands;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DeeplandsLootBlocks {
  public static RegistryObject<Block> CHARGED_RUNIUM_ORE;
  /**
   * Filled by register. DEEP_CASE being non-null is what marks registration as done.
   */
  public static RegistryObject<Block> DEEP_CASE, TRAP_EXPLOSION, TRAP_LAVA, TRAP_NIPPER;
  /**
   * Set together, once, by bindTraps, and read only when a trap is broken.
   */
  private static Function<ServerLevel,? extends Entity> nipperFactory;
  private static BiConsumer<ServerLevel,BlockPos> explosion;

  /**
   * A second call throws instead of replacing the callbacks. Because the method is synchronized,
   * two concurrent calls cannot both pass the null check.
   */
  public static synchronized void bindTraps(Function<ServerLevel,? extends Entity> nipper, BiConsumer<ServerLevel,BlockPos> blastHandler) {
    if (nipperFactory != null) throw new IllegalStateException("Duplicate Deeplands trap binding");
    nipperFactory = Objects.requireNonNull(nipper);
    explosion = Objects.requireNonNull(blastHandler);
  }
  /**
   * Runs at break time rather than at registration, so a missing binding only shows up when a
   * survival player breaks an explosion or nipper trap.
   */
  public static void requireTrapBindings() {
    if (nipperFactory == null || explosion == null) throw new IllegalStateException("Original Nipper and destructiveWeaponPhysics explosion handler required");
  }

  private static Identifier id(String s) { return Identifier.fromNamespaceAndPath("aoa3", s); }
  /**
   * Every block here uses stone sounds and drops nothing unless mined with the correct tool. The
   * id built here must match the name passed to blocks.register.
   */
  private static BlockBehaviour.Properties props(String s, float hardness, float resistance) {
    return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(s))).strength(hardness, resistance).sound(SoundType.STONE).requiresCorrectToolForDrops();
  }

  /**
   * The suppliers run later, when the deferred registers fire, so until then the fields hold only
   * handles. The trap kind numbers chosen here drive Trap: 0 explodes, 1 leaves lava, 2 spawns a
   * nipper. Traps have no loot table, so they never drop anything.
   */
  public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items, Map<String,RegistryObject<Item>> itemMap) {
    if (DEEP_CASE != null) throw new IllegalStateException("Duplicate Deeplands loot blocks");
    CHARGED_RUNIUM_ORE = blocks.register("charged_runium_ore", () -> new Block(props("charged_runium_ore", 5F, 5F)));
    DEEP_CASE = blocks.register("deep_case", () -> new Case(props("deep_case", 5F, DeeplandsBlocks.legacyResistance(3F))));
    TRAP_EXPLOSION = blocks.register("deeplands_trap_explosion", () -> new Trap(props("deeplands_trap_explosion", 3F, DeeplandsBlocks.legacyResistance(10F)).noLootTable(),0));
    TRAP_LAVA = blocks.register("deeplands_trap_lava", () -> new Trap(props("deeplands_trap_lava", 3F, DeeplandsBlocks.legacyResistance(10F)).noLootTable(),1));
    TRAP_NIPPER = blocks.register("deeplands_trap_nipper", () -> new Trap(props("deeplands_trap_nipper", 3F, DeeplandsBlocks.legacyResistance(10F)).noLootTable(),2));
    item(items,itemMap,"charged_runium_ore",CHARGED_RUNIUM_ORE); item(items,itemMap,"deep_case",DEEP_CASE);
    item(items,itemMap,"deeplands_trap_explosion",TRAP_EXPLOSION); item(items,itemMap,"deeplands_trap_lava",TRAP_LAVA); item(items,itemMap,"deeplands_trap_nipper",TRAP_NIPPER);
  }

  /**
   * Rejecting a path already in itemMap lets the shared map catch clashes with items registered
   * elsewhere. block.get() sits inside the supplier because the block only exists once the block
   * register has fired.
   */
  private static void item(DeferredRegister<Item> items, Map<String,RegistryObject<Item>> itemMap, String path, RegistryObject<Block> block) {
    if (itemMap.containsKey(path)) throw new IllegalStateException("Duplicate AoA item " + path);
    itemMap.put(path, items.register(path, () -> new BlockItem(block.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(path))))));
  }

  public static final class Case extends Block {
    Case(Properties properties) { super(properties); }
    /**
     * Silk touch of any level yields one item of this block and skips the loot table. Otherwise
     * the loot table runs with luck equal to the tool's fortune level, so fortune III gives luck
     * 3. With no tool, luck is 0.
     */
    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
      ItemInstance tool = builder.getOptionalParameter(LootContextParams.TOOL);
      Registry<Enchantment> enchantments = builder.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
      if (tool != null && EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.SILK_TOUCH), tool) > 0) return List.of(new ItemStack(asItem()));
      return super.getDrops(state, builder.withLuck(tool == null ? 0 : EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.FORTUNE), tool)));
    }
  }

  public static final class Trap extends Block {
    /**
     * 0 is explosion, 1 is lava and 2 is nipper. Any other value gives a trap that breaks like a
     * plain block.
     */
    private final int kind;
    Trap(Properties properties,int kind) { super(properties); this.kind=kind; }
    @Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
      // Creative players (instabuild) and client levels set off nothing here. The explosion and
      // nipper fire before the block is removed, while the lava waits for onDestroyedByPlayer.
      if (!player.getAbilities().instabuild && level instanceof ServerLevel s) {
        if (kind==0) { requireTrapBindings(); explosion.accept(s,pos); }
        else if (kind==2) {
          requireTrapBindings(); Entity e = Objects.requireNonNull(nipperFactory.apply(s));
          // The factory's entity must be registered as aoa3:nipper and belong to the level being
          // broken in, or the break fails with an exception.
          if (!BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(id("nipper")) || e.level()!=s) throw new IllegalStateException("Wrong trap actor/world");
          // Placed centred on the block's x and z at its floor level, with zero yaw and pitch.
          e.setPos(pos.getX()+0.5,pos.getY(),pos.getZ()+0.5); e.setYRot(0F); e.setXRot(0F); s.addFreshEntity(e);
        }
      }
      return super.playerWillDestroy(level,pos,state,player);
    }
    @Override public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
      boolean destroyed = super.onDestroyedByPlayer(state,level,pos,player,willHarvest,fluid);
      // Lava is set after super has removed the block, so the removal cannot overwrite it. UPDATE_ALL
      // updates neighbours and clients. Unlike the other kinds, this also runs on client levels.
      if (kind==1 && !player.getAbilities().instabuild) level.setBlock(pos, Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
      return destroyed;
    }
  }
  private DeeplandsLootBlocks(){}
}
