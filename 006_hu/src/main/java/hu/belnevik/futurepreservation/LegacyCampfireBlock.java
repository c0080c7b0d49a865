/*
 * Implements a campfire whose lit and unlit forms are separate blocks and switches between them by
 * replacing the block at the position. Flint and steel, fire charges and burning projectiles light
 * it, while shovels and water above put it out. While it is lit, a tick that reschedules itself
 * every 10 game ticks sends smoke when hay lies below, and entities that step on it take damage.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

public final class LegacyCampfireBlock extends LegacyDecorBlock {
  private final boolean lit;
  private final String litId;
  private final String unlitId;
  /**
   * randomTicks is enabled so that randomTick can put out a lit fire under water. The id picks the
   * block pair: an id starting with old uses oldcampfirelit/oldcampfire, otherwise an id
   * containing soul uses soulcampfire/unlitsoulcampfire, otherwise campfire/unlitcampfire. For
   * example, unlitsoulcampfire does not start with old, contains soul and differs from
   * soulcampfire, so lit is false.
   */
  public LegacyCampfireBlock(final BlockBehaviour.Properties properties, final JsonObject options, final String id) {
    super(properties.randomTicks(), options);
    final boolean old = id.startsWith("old"); final boolean soul = id.contains("soul");
    this.litId = old ? "oldcampfirelit" : soul ? "soulcampfire" : "campfire"; this.unlitId = old ? "oldcampfire" : soul ? "unlitsoulcampfire" : "unlitcampfire";
    this.lit = id.equals(this.litId);
  }
  /**
   * Places the partner block's default state with flag 3, which updates neighbors and clients; no
   * state of the current block carries over.
   */
  private void change(final Level level, final BlockPos pos, final boolean toLit) { level.setBlock(pos, FuturePreservation.CUSTOM_BLOCKS.get(toLit?this.litId:this.unlitId).get().defaultBlockState(), Block.UPDATE_ALL); }
  /**
   * Tests the main-hand item. The swap and the fire charge use happen only on the server, and the
   * interaction reports SUCCESS when the held tool matches the lit state, otherwise PASS.
   */
  @Override protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
    final ItemStack held = player.getMainHandItem();
    if (!this.lit && (held.is(Items.FLINT_AND_STEEL)||held.is(Items.FIRE_CHARGE))) { if(!level.isClientSide()){change(level,pos,true); if(held.is(Items.FIRE_CHARGE))consumeFirstFireCharge(player);} return InteractionResult.SUCCESS; }
    if (this.lit && (held.is(Items.WOODEN_SHOVEL)||held.is(Items.STONE_SHOVEL)||held.is(Items.IRON_SHOVEL)||held.is(Items.GOLDEN_SHOVEL)||held.is(Items.DIAMOND_SHOVEL)||held.is(FuturePreservation.CUSTOM_ITEMS.get("netheriteshovel").get()))) { if(!level.isClientSide())change(level,pos,false); return InteractionResult.SUCCESS; }
    return InteractionResult.PASS;
  }
  @Override public void stepOn(final Level level, final BlockPos pos, final BlockState state, final Entity entity) {
    // Only a lit campfire on the server deals damage, 1.0 generic damage each time stepOn fires.
    super.stepOn(level,pos,state,entity); if(this.lit && level instanceof ServerLevel serverLevel) entity.hurtServer(serverLevel, serverLevel.damageSources().generic(), 1.0F);
  }
  /**
   * A random tick puts out a lit fire when the block above holds water fluid.
   */
  @Override protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) { if(this.lit && level.getFluidState(pos.above()).is(FluidTags.WATER)) change(level,pos,false); }
  /**
   * Runs the same water check when a neighbor changes, so water placed above puts the fire out at
   * once instead of waiting for a random tick.
   */
  @Override protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block source, final Orientation orientation, final boolean movedByPiston) { super.neighborChanged(state,level,pos,source,orientation,movedByPiston); if(this.lit && !level.isClientSide()&&level.getFluidState(pos.above()).is(FluidTags.WATER)) change(level,pos,false); }
  /**
   * Fireballs and dragon fireballs light it on their own, while arrows and throwables light it
   * only when they are burning.
   */
  @Override protected void onProjectileHit(final Level level, final BlockState state, final BlockHitResult hit, final Projectile projectile) { final boolean flaming=(projectile instanceof Fireball)||(projectile instanceof DragonFireball); final boolean arrow=projectile.isOnFire()&&((projectile instanceof AbstractArrow)||(projectile instanceof ThrowableProjectile)); if(!level.isClientSide()&&!this.lit&&(flaming||arrow)) change(level,hit.getBlockPos(),true); }
  /**
   * Placing a lit block, including the swap from unlit, starts the 10-tick loop that tick keeps
   * alive.
   */
  @Override protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState old, final boolean moved) { super.onPlace(state,level,pos,old,moved); if(this.lit&&!level.isClientSide()) level.scheduleTick(pos,this,10); }
  /**
   * Reschedules itself while lit; the unlit block that replaces it does not, so the loop ends
   * there. When hay is below, it sends twenty large smoke particles spread up to 3.0 vertically.
   */
  @Override protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) { if(this.lit){ if(level.getBlockState(pos.below()).is(Blocks.HAY_BLOCK)) level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX()+0.5, pos.getY(), pos.getZ()+0.5, 20, 0.1, 3.0, 0.1, 0.0); level.scheduleTick(pos,this,10); } }
  /**
   * Uses one fire charge from the first inventory slot between 0 and 35 that holds one, then from
   * feet, legs, chest, head and offhand in that order; if none is found, nothing is used.
   */
  private static void consumeFirstFireCharge(final Player player) {
    for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
      final ItemStack candidate = player.getInventory().getItem(slot);
      if (candidate.is(Items.FIRE_CHARGE)) {
        candidate.shrink(1);
        player.getInventory().setChanged();
        return;
      }
    }
    for (final EquipmentSlot slot : new EquipmentSlot[]{
        EquipmentSlot.FEET,
        EquipmentSlot.LEGS,
        EquipmentSlot.CHEST,
        EquipmentSlot.HEAD,
        EquipmentSlot.OFFHAND
    }) {
      final ItemStack candidate = player.getItemBySlot(slot);
      if (candidate.is(Items.FIRE_CHARGE)) {
        candidate.shrink(1);
        return;
      }
    }
  }
}
