/*
 * Throws a tracker when the item is used in the NativeWasteland dimension. It finds the nearest
 * stronghold position, spawns the entity at the player and aims it. Launch sounds play and,
 * outside creative mode, one item is used. Every failure before the spawn succeeds returns FAIL
 * and leaves the stack untouched.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public final class NativePowerstoneTrackerItem extends Item {
    private static final RandomSource ITEM_RANDOM = RandomSource.create();

    public NativePowerstoneTrackerItem(final Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        var hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        // Aiming at a powerstone block returns PASS before the dimension checks.
        if (hit.getType() == HitResult.Type.BLOCK && level.getBlockState(hit.getBlockPos()).is(NativeAsorahModule.POWERSTONE.get())) return InteractionResult.PASS;
        // On the client this always returns FAIL; only the server in NativeWasteland.DIMENSION
        // goes on.
        if (!(level instanceof ServerLevel server) || !server.dimension().equals(NativeWasteland.DIMENSION)) return InteractionResult.FAIL;

        var target = NativeAbyssalStronghold.nearest(server, player.blockPosition(), true);
        if (target == null) return InteractionResult.FAIL;

        // create may return null; that counts as a failure and uses no item.
        var entity = NativePowerstoneTracker.TYPE.get().create(server, EntitySpawnReason.TRIGGERED);
        if (entity == null) return InteractionResult.FAIL;
        entity.setPos(player.getX(), player.getY(), player.getZ());
        entity.moveTowards(target);
        // If the world refuses the entity, nothing is consumed and no sound plays.
        if (!server.addFreshEntity(entity)) return InteractionResult.FAIL;

        // The pitch is 0.4 divided by a value from 0.8 to 1.2, so it ranges from about 0.33 to
        // 0.5.
        server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDER_EYE_LAUNCH, SoundSource.NEUTRAL, 0.5F, 0.4F / (ITEM_RANDOM.nextFloat() * 0.4F + 0.8F));
        server.playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_LAUNCH, SoundSource.NEUTRAL, 1.0F, 1.2F);
        if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
        // Pushes the shrunk stack to the client's open container right away.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.containerMenu.broadcastChanges();
        return InteractionResult.SUCCESS;
    }
}
