/*
 * Defines the protection rules for the aoa3:immortallis realm and installs them as Forge event
 * listeners once. Creative players bypass the player rules. Other players may break and place only
 * torches, and right-clicking or filling buckets with non-torch block, bucket, armor stand or
 * hanging entity items is denied. Explosions and living entities cannot destroy a spawner standing
 * on a source spawner position from ImmortallisLayout. Listeners that return true mark their event
 * cancelled.
 */
package hu.belnevik.aoa.immortallis;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Protects the Immortallis realm: non-creative players may only place and mine torches, cannot use
 * other block, bucket, armor stand or hanging items, and source spawners survive explosions and mobs.
 */
public final class ImmortallisWorldRules {
    /**
     * Records that the listeners were added, so that a second registration throws instead of
     * adding them twice.
     */
    private static boolean events;

    public static boolean realm(LevelAccessor level) {
        // Only a full Level has a dimension to test, so any other LevelAccessor is treated as
        // outside the realm.
        return level instanceof Level actual
                && actual.dimension().identifier().equals(Identifier.parse("aoa3:immortallis"));
    }

    /**
     * Allows any item except the listed kinds. For example, a sword or torch is allowed and a bucket
     * or any other block item is refused.
     */
    public static boolean providerCanInteract(ItemStack stack) {
        Item item = stack.getItem();
        return !(item instanceof BlockItem blockItem && !(blockItem.getBlock() instanceof TorchBlock))
                && !(item instanceof BucketItem)
                && !(item instanceof ArmorStandItem)
                && !(item instanceof HangingEntityItem);
    }

    /**
     * A creative player may place anything. Every other entity may place only torch blocks.
     */
    public static boolean providerCanPlace(Entity entity, BlockState state) {
        return entity instanceof Player player && player.getAbilities().instabuild
                || state.getBlock() instanceof TorchBlock;
    }

    public static boolean providerCanMine(Player player, BlockState state) {
        return player.getAbilities().instabuild || state.getBlock() instanceof TorchBlock;
    }

    public static synchronized void registerEvents() {
        if (events) {
            throw new IllegalStateException("Duplicate Immortallis provider event dispatcher");
        }
        events = true;
        // A non-creative player breaking anything but a torch in the realm is cancelled.
        BlockEvent.BreakEvent.BUS.addListener(event -> realm(event.getLevel())
                && !event.getPlayer().getAbilities().instabuild
                && !providerCanMine(event.getPlayer(), event.getState()));
        BlockEvent.EntityPlaceEvent.BUS.addListener(event -> realm(event.getLevel())
                && event.getEntity() instanceof Player player
                && (!player.getAbilities().instabuild && !providerCanPlace(player, event.getPlacedBlock())));
        // The click is cancelled, reports SUCCESS and denies item use, so a forbidden item neither
        // places nor acts.
        PlayerInteractEvent.RightClickBlock.BUS.addListener(event -> {
            if (realm(event.getLevel()) && !event.getEntity().getAbilities().instabuild
                    && !providerCanInteract(event.getItemStack())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setUseItem(Result.DENY);
                return true;
            }
            return false;
        });
        FillBucketEvent.BUS.addListener(event -> {
            // A forbidden held bucket makes the event return DENY as well as cancel.
            if (realm(event.getLevel()) && !event.getEntity().getAbilities().instabuild
                    && !providerCanInteract(event.getEmptyBucket())) {
                event.setResult(Result.DENY);
                return true;
            }
            return false;
        });
        ExplosionEvent.Detonate.BUS.addListener(event -> {
            if (realm(event.getLevel())) {
                // A spawner is removed from the blast only when its position is a source spawner
                // and the block is still a spawner, so other blocks there may still explode.
                event.getAffectedBlocks().removeIf(position -> ImmortallisLayout.isSourceSpawner(position)
                        && event.getLevel().getBlockState(position).is(Blocks.SPAWNER));
            }
        });
        // Mobs and non-creative players are stopped from destroying a spawner at a source spawner
        // position, while creative players are let through.
        LivingDestroyBlockEvent.BUS.addListener(event -> realm(event.getEntity().level())
                && (!(event.getEntity() instanceof Player player) || !player.getAbilities().instabuild)
                && (ImmortallisLayout.isSourceSpawner(event.getPos()) && event.getState().is(Blocks.SPAWNER)));
    }

    private ImmortallisWorldRules() {
    }
}
