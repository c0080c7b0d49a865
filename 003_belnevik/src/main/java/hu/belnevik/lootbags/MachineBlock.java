/*
 * One block class serves the opener, recycler and storage machines, told apart only by kind, and
 * every kind creates the same MachineEntity, which is ticked only on the server. Both empty-hand
 * use and use with an item lead to interact, which shows the machine's status and opens a BagMenu
 * for it. Sneaking on a storage machine cycles it instead. Placing passes the placed stack to
 * restoreItem, and breaking drops machine.portable(), so entity state can travel between the item
 * and the block.
 */
package hu.belnevik.lootbags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

// Shared block behavior for the opener, recycler and storage machines.
final class MachineBlock extends BaseEntityBlock {
  enum Kind {
    OPENER,
    RECYCLER,
    STORAGE
  }

  /**
   * Consulted here only to decide whether sneaking cycles the machine.
   */
  final Kind kind;

  MachineBlock(BlockBehaviour.Properties properties, Kind kind) {
    super(properties);
    this.kind = kind;
  }

  @Override
  public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new MachineEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
      Level level, BlockState state, BlockEntityType<T> type) {
    // No ticker is returned on the client or for any other block entity type, so the cast only
    // ever sees entities of the MACHINE type.
    return level.isClientSide() || type != LootBagsPort.MACHINE.get()
        ? null
        : (world, pos, current, entity) -> ((MachineEntity) entity).tick();
  }

  @Override
  protected InteractionResult useWithoutItem(
      BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    return interact(level, pos, player);
  }

  @Override
  protected InteractionResult useItemOn(
      ItemStack stack,
      BlockState state,
      Level level,
      BlockPos pos,
      Player player,
      InteractionHand hand,
      BlockHitResult hit) {
    return interact(level, pos, player);
  }

  /**
   * Returns SUCCESS on both sides, even when no MachineEntity is found; only the server does any
   * work.
   */
  private InteractionResult interact(Level level, BlockPos pos, Player player) {
    if (!level.isClientSide()
        && level.getBlockEntity(pos) instanceof MachineEntity machine) {
      // Other kinds ignore sneaking and open the menu, and a storage machine reports its new
      // status in chat instead of the overlay.
      if (player.isShiftKeyDown() && kind == Kind.STORAGE) {
        machine.cycle();
        player.sendSystemMessage(machine.status());
      } else {
        player.sendOverlayMessage(machine.status());
        // The title key comes from the block's registry path, so a path x yields block.lootbags.x.
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, ignored) -> BagMenu.machine(id, inventory, machine),
            Component.translatable(
                "block.lootbags." + BuiltInRegistries.BLOCK.getKey(this).getPath())));
      }
    }
    return InteractionResult.SUCCESS;
  }

  @Override
  public void setPlacedBy(
      Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    super.setPlacedBy(level, pos, state, placer, stack);
    // The placed stack is handed to the entity on the server only.
    if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MachineEntity machine)
      machine.restoreItem(stack);
  }

  @Override
  protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
    // The block entity parameter may be absent; a plain block item is dropped then, or when the
    // entity is not a MachineEntity.
    var entity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
    return List.of(
        entity instanceof MachineEntity machine ? machine.portable() : new ItemStack(asItem()));
  }
}
