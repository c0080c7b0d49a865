/*
 * Keeps the aoa3:ancient_cavern dimension unbuildable for survival players. Static predicates
 * decide what may be used, placed or mined. registerEvents attaches one-time event listeners that
 * cancel everything else inside the dimension. Each listener first checks realm, so other
 * dimensions are untouched, and creative players bypass every rule. Explosions and non-creative
 * entities cannot destroy the spawners that AncientCavernLayout reports as source spawners.
 */
package hu.belnevik.aoa.ancientcavern;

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

/** Ancient Cavern environment rules scoped to {@code aoa3:ancient_cavern}. */
public final class AncientCavernWorldRules {
    public static boolean realm(LevelAccessor level) {
        // Only a full Level can match; other LevelAccessor kinds, such as a worldgen region, count
        // as outside the realm.
        return level instanceof Level l && l.dimension().identifier().equals(Identifier.parse("aoa3:ancient_cavern"));
    }

    /** Denies non-torch block, bucket, armor-stand and hanging-entity items; everything else may be used. */
    public static boolean providerCanInteract(ItemStack stack) {
        Item item = stack.getItem();
        return !(item instanceof BlockItem blockItem && !(blockItem.getBlock() instanceof TorchBlock))
                && !(item instanceof BucketItem)
                && !(item instanceof ArmorStandItem)
                && !(item instanceof HangingEntityItem);
    }

    /** Creative players or torches only. */
    public static boolean providerCanPlace(Entity entity, BlockState state) {
        // Either condition is enough: a creative player may place anything, and anyone may place a
        // torch.
        return entity instanceof Player player && player.getAbilities().instabuild
                || state.getBlock() instanceof TorchBlock;
    }

    /** Creative players or torches only. */
    public static boolean providerCanMine(Player player, BlockState state) {
        return player.getAbilities().instabuild || state.getBlock() instanceof TorchBlock;
    }

    /** Guards against registering the listeners twice. */
    private static boolean events;

    public static synchronized void registerEvents() {
        if (events) throw new IllegalStateException("Duplicate AncientCavern provider event dispatcher");
        events = true;
        // A listener that returns true cancels its event; here survival players may break only
        // torches.
        BlockEvent.BreakEvent.BUS.addListener(e -> realm(e.getLevel())
                && !e.getPlayer().getAbilities().instabuild && !providerCanMine(e.getPlayer(), e.getState()));
        BlockEvent.EntityPlaceEvent.BUS.addListener(e -> realm(e.getLevel())
                && e.getEntity() instanceof Player player && !player.getAbilities().instabuild
                && !providerCanPlace(player, e.getPlacedBlock()));
        // Right-clicking a block with a denied item is cancelled and the item use is denied, while
        // the interaction is reported as SUCCESS.
        PlayerInteractEvent.RightClickBlock.BUS.addListener(e -> {
            if (!realm(e.getLevel()) || e.getEntity().getAbilities().instabuild
                    || providerCanInteract(e.getItemStack())) return false;
            e.setCancellationResult(InteractionResult.SUCCESS);
            e.setUseItem(Result.DENY);
            return true;
        });
        // Filling a bucket is always refused for survival players, since BucketItem fails
        // providerCanInteract.
        FillBucketEvent.BUS.addListener(e -> {
            if (!realm(e.getLevel()) || e.getEntity().getAbilities().instabuild
                    || providerCanInteract(e.getEmptyBucket())) return false;
            e.setResult(Result.DENY);
            return true;
        });
        ExplosionEvent.Detonate.BUS.addListener(e -> {
            // Dropping a position from the affected list spares that block; the spawner check
            // leaves other blocks at those positions destructible.
            if (realm(e.getLevel())) e.getAffectedBlocks().removeIf(p -> AncientCavernLayout.isSourceSpawner(p)
                    && e.getLevel().getBlockState(p).is(Blocks.SPAWNER));
        });
        // Cancels destruction of a source spawner that still holds a spawner, whether by a
        // non-player entity or by a survival player.
        LivingDestroyBlockEvent.BUS.addListener(event -> realm(event.getEntity().level())
                && (!(event.getEntity() instanceof Player player) || !player.getAbilities().instabuild)
                && AncientCavernLayout.isSourceSpawner(event.getPos()) && event.getState().is(Blocks.SPAWNER));
    }

    private AncientCavernWorldRules() {}
}
