// Stand-in for Forge's ForgeEventFactory: the hooks item code calls to post Forge events.
package net.minecraftforge.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;

public final class ForgeEventFactory {
    private ForgeEventFactory() {}

    /** Forge's bone-meal hook: -1 when a listener cancelled, 1 when one handled it, 0 to let the block grow. No bone-meal listeners exist in the pack. */
    public static int onApplyBonemeal(Player player, Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, ItemStack stack) {
        return 0;
    }

    /** Posts ChunkEvent.Load for a chunk that just became full in its level. */
    public static void onChunkLoad(net.minecraft.world.level.chunk.ChunkAccess chunk, boolean newChunk) {
        if (chunk instanceof net.minecraft.world.level.chunk.LevelChunk full)
            net.minecraftforge.event.level.ChunkEvent.Load.BUS.post(new net.minecraftforge.event.level.ChunkEvent.Load(chunk, full.getLevel(), newChunk));
    }

    /** Posts ArrowNockEvent; a listener's result, or null to let the item decide. */
    public static InteractionResult onArrowNock(ItemStack item, Level level, Player player, InteractionHand hand, boolean hasAmmo) {
        ArrowNockEvent event = new ArrowNockEvent(player, item, hand, level, hasAmmo);
        ArrowNockEvent.BUS.post(event);
        return event.getAction();
    }

    /** Posts ArrowLooseEvent; the (possibly changed) charge, or -1 when cancelled. */
    public static int onArrowLoose(ItemStack stack, Level level, Player player, int charge, boolean hasAmmo) {
        ArrowLooseEvent event = new ArrowLooseEvent(player, stack, level, charge, hasAmmo);
        if (ArrowLooseEvent.BUS.post(event)) return -1;
        return event.getCharge();
    }
    /** Posts ProjectileImpactEvent; true when a listener cancelled the impact. */
    public static boolean onProjectileImpact(net.minecraft.world.entity.projectile.Projectile projectile, net.minecraft.world.phys.HitResult hit) { return net.minecraftforge.event.entity.ProjectileImpactEvent.BUS.post(new net.minecraftforge.event.entity.ProjectileImpactEvent(projectile, hit)); }
}
