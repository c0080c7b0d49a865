/*
 * Registers the Idol of Fading block, its single-item block item and its block entity, and links
 * potential energy (PE) across all three. The item keeps a PE balance on its stack through
 * NativePotentialEnergy. Placing the block moves that balance into the block entity, and breaking
 * the block copies the entity's balance back onto a fresh drop. On the server the block entity
 * ticks while the block above it cannot see the sky, counting a cooldown and spending PE to summon
 * a shadow mob when a player is near. Calling register() loads the class, which runs the three
 * deferred registrations.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

/** The Idol of Fading block, its item and its block entity. */
public final class NativeDarklandsIdol {
  private NativeDarklandsIdol() {}

  /**
   * Hardness 1.0 and blast resistance 18.0, with light level 7 in every state; noOcclusion is set
   * because IdolBlock's shape is a thin column that must not hide neighbouring faces.
   */
  public static final RegistryObject<Block> BLOCK =
      NativeAbyssalPort.BLOCKS.register(
          "idol_of_fading",
          () ->
              new IdolBlock(
                  BlockBehaviour.Properties.of()
                      .setId(NativeAbyssalPort.BLOCKS.key("idol_of_fading"))
                      .strength(1.0F, 18.0F)
                      .sound(SoundType.STONE)
                      .lightLevel(state -> 7)
                      .noOcclusion()));
  /**
   * BLOCK.get() is read inside the supplier, so the item is only built once the block registry has
   * produced the block.
   */
  public static final RegistryObject<Item> ITEM =
      NativeAbyssalPort.ITEMS.register(
          "idol_of_fading",
          () ->
              new IdolItem(
                  BLOCK.get(),
                  new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("idol_of_fading"))));
  /**
   * The type accepts only the idol block, and its factory is the Entity constructor, which itself
   * reads TYPE.
   */
  public static final RegistryObject<BlockEntityType<Entity>> TYPE =
      NativeAbyssalPort.ENTITIES.register(
          "idol_of_fading",
          () -> new BlockEntityType<>(Entity::new, Set.of(BLOCK.get())));

  /**
   * Has no body; calling it forces class initialization, which runs the static register calls
   * above.
   */
  public static void register() {}

  /** Idol item holding a single PE balance; stacks are limited to one. */
  public static final class IdolItem extends BlockItem implements IEnergyContainerItem {
    public IdolItem(Block block, Item.Properties properties) {
      // stacksTo(1) keeps every stack at one idol, which is the count that single() insists on.
      super(block, properties.stacksTo(1));
    }
    /**
     * Fixed capacity of 1000 PE for every stack; canAcceptPE compares the balance against it.
     */
    @Override public int getMaxEnergy(ItemStack stack) { return 1000; }
    @Override public float getContainedEnergy(ItemStack stack) {
      return NativePotentialEnergy.get(stack);
    }
    /**
     * Guard for addEnergy and consumeEnergy: the stack count must be exactly 1, so any other
     * count, including zero, throws IllegalArgumentException and leaves the balance unchanged.
     */
    private static void single(ItemStack stack) {
      if (stack.getCount() != 1) {
        throw new IllegalArgumentException("One physical Idol per PE balance");
      }
    }
    @Override public void addEnergy(ItemStack stack, float amount) {
      single(stack);
      NativePotentialEnergy.add(this, stack, amount);
    }
    @Override public float consumeEnergy(ItemStack stack, float amount) {
      single(stack);
      return NativePotentialEnergy.consume(stack, amount);
    }
    /**
     * Unlike addEnergy and consumeEnergy, these queries never throw on a wrong count and just
     * report false; acceptance stops once the balance reaches 1000, and transfer stops once it is
     * zero or below.
     */
    @Override public boolean canAcceptPE(ItemStack stack) {
      return stack.getCount() == 1 && getContainedEnergy(stack) < getMaxEnergy(stack);
    }
    @Override public boolean canTransferPE(ItemStack stack) {
      return stack.getCount() == 1 && getContainedEnergy(stack) > 0;
    }
  }

  /** Block entity that spends stored PE to spawn shadow mobs when it has no view of the sky. */
  public static final class Entity extends NativeIdolOfFadingEnergy {
    public Entity(BlockPos pos, BlockState state) { super(TYPE.get(), pos, state); }

    /**
     * Driven by IdolBlock's ticker on the server. In peaceful difficulty, with the mob-spawning
     * game rule off, or when the block above can see the sky, it returns before touching the
     * cooldown.
     */
    public void tick() {
      if (!(level instanceof ServerLevel serverLevel)
          || serverLevel.getDifficulty() == Difficulty.PEACEFUL
          || !serverLevel.getGameRules().get(GameRules.SPAWN_MOBS)
          || serverLevel.canSeeSky(worldPosition.above())) return;
      cooldown++;
      setChanged();
      // A spawn needs at least 200 counted ticks and at least 100 stored PE, whatever kind is
      // rolled afterwards; if either is short, the counter keeps climbing past 200 and the idol
      // fires on the first tick that has enough PE.
      if (cooldown < 200 || getContainedEnergy() < 100.0F) return;
      // The cooldown resets before the player search, so a tick with no player in range still
      // starts a new 200-tick wait.
      cooldown = 0;
      // Kind 2 comes from a one-in-ten roll, otherwise kind 1 from a one-in-three roll, else kind
      // 0, which gives odds of 10%, 30% and 60%.
      int kind = serverLevel.getRandom().nextInt(10) == 0 ? 2
          : serverLevel.getRandom().nextInt(3) == 0 ? 1 : 0;
      // Looks for the nearest player within 32 blocks of the block's minimum corner; if there is
      // none, nothing spawns and no PE is spent.
      Player target = serverLevel.getNearestPlayer(
          worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), 32.0D, false);
      if (target == null) return;
      // The rolled kind indexes SHADOW_TYPES, so that list needs at least three entries.
      EntityType manufactured = NativeAbyssalPort.SHADOW_TYPES.get(kind).get();
      NativeShadowMob shadow = (NativeShadowMob) manufactured.create(
          serverLevel, EntitySpawnReason.SPAWNER);
      if (shadow == null) {
        throw new IllegalStateException("Missing original shadow type " + kind);
      }
      // Nothing spawns and no PE is spent unless both blocks above are empty, which leaves room
      // for a two-block-tall body; the shadow is then moved onto the block's top face.
      if (!serverLevel.isEmptyBlock(worldPosition.above())
          || !serverLevel.isEmptyBlock(worldPosition.above(2))) return;
      shadow.absSnapTo(worldPosition.getX(), worldPosition.getY() + 1,
          worldPosition.getZ(), shadow.getYRot(), shadow.getXRot());
      // finalizeSpawn runs before addFreshEntity so the mob is set up for the local difficulty,
      // with spawn reason SPAWNER and no group data.
      shadow.finalizeSpawn(serverLevel,
          serverLevel.getCurrentDifficultyAt(worldPosition),
          EntitySpawnReason.SPAWNER, null);
      serverLevel.addFreshEntity(shadow);
      // The cost depends on the kind: 100, 50 or 25 PE. With exactly 100 stored, a kind 2 spawn
      // empties the idol, while a kind 0 spawn leaves 75.
      consumeEnergy(kind == 2 ? 100.0F : kind == 1 ? 50.0F : 25.0F);
    }
    /**
     * Client updates carry the full tag from saveWithoutMetadata, so clients receive the same
     * fields the block entity saves.
     */
    @Override public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
        getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
      return saveWithoutMetadata(registries);
    }
  }

  public static final class IdolBlock extends BaseEntityBlock {
    public IdolBlock(BlockBehaviour.Properties properties) { super(properties); }
    /**
     * An 8 by 8 pixel column at full block height, centred on the block: x and z run from 4 to 12,
     * and y from 0 to 16.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level,
        BlockPos pos, CollisionContext context) { return Block.box(4, 0, 4, 12, 16, 12); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
      return new Entity(pos, state);
    }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        Level level, BlockState state, BlockEntityType<T> type) {
      // Only server levels get a ticker, and only for the idol's own type, which is what keeps the
      // cast to Entity valid.
      return level.isClientSide() || type != TYPE.get() ? null
          : (tickLevel, pos, tickState, entity) -> ((Entity) entity).tick();
    }
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
        LivingEntity who, ItemStack stack) {
      super.setPlacedBy(level, pos, state, who, stack);
      // The placed stack's balance is added to the new block entity, so an idol carried as an item
      // keeps its PE when it is set down again.
      if (level.getBlockEntity(pos) instanceof Entity entity) {
        entity.addEnergy(NativePotentialEnergy.get(stack));
      }
    }
    // Carry the block entity's current PE over into the dropped item.
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
      ItemStack stack = new ItemStack(ITEM.get());
      // When the loot parameters hold no idol block entity, the drop carries 0 PE. The drop is
      // always exactly one idol, because the loot table is not consulted.
      NativePotentialEnergy.set(stack,
          params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof Entity idol
              ? idol.getContainedEnergy() : 0.0F);
      return List.of(stack);
    }
  }
}
