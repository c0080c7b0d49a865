/*
 * Turns a right-click on the altar with explosive gems into a queued ritual. On later server ticks
 * the ritual sets off four explosions at corners around a center point and then spawns a boss
 * where the last one hit. registerTicks must run once first: it sets the level filter and hooks
 * the static queue into the post-tick and server-stop events. useItemOn checks the request and
 * adds to the queue, and Ritual.tick advances each entry. The queue and the filter are static, so
 * they are shared by every level and every altar.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class CreepAltar extends Block {
    private static final ResourceKey<Block> ALTAR = ResourceKey.create(Registries.BLOCK,
            AoaLegacy.id("creep_altar"));
    // Strike offsets around the ritual center, visited in rotating order.
    private static final int[][] CORNERS = {{9, 9}, {-9, 9}, {-9, -9}, {9, -9}};
    /**
     * Pending rituals from all levels. Only the tick listener removes finished entries, and a
     * server stop empties the list.
     */
    private static final List<Ritual> QUEUE = new ArrayList<>();
    /**
     * Null until registerTicks runs. While it is null, useItemOn refuses every ritual.
     */
    private static Predicate<ServerLevel> approvedProfile;

    CreepAltar(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * A second call throws before adding listeners, so each ritual is advanced only once per
     * server tick.
     */
    public static void registerTicks(Predicate<ServerLevel> profile) {
        if (approvedProfile != null) {
            throw new IllegalStateException("Duplicate Creeponia ritual binding");
        }
        approvedProfile = Objects.requireNonNull(profile);
        // removeIf drops every ritual whose tick returns false, so tick both advances a ritual and
        // decides whether it stays.
        TickEvent.ServerTickEvent.Post.BUS.addListener(_event -> QUEUE.removeIf(ritual -> !ritual.tick()));
        ServerStoppedEvent.BUS.addListener(_event -> QUEUE.clear());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState _state, Level level, BlockPos pos, Player player,
                                          InteractionHand _hand, BlockHitResult _hit) {
        if (!stack.is(AoaLegacy.item("explosive_gems"))) return InteractionResult.PASS;
        // The client side reports success without acting. Only the server does the work.
        if (!(level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
            serverPlayer.sendSystemMessage(Component.translatable("message.feedback.spawnBoss.difficultyFail"));
            return InteractionResult.PASS;
        }
        if (approvedProfile == null || !approvedProfile.test(serverLevel)) return InteractionResult.PASS;
        // Needs the 25x25 block area around the altar loaded, which covers the corner strikes at
        // ±9 from the center.
        if (!loaded(serverLevel, pos, 12)) return InteractionResult.PASS;
        // Each neighbouring altar moves the center half a block toward it. With altars at x=10 and
        // x=11, the first gives 10.5+0.5=11.0 and the second gives 11.5-0.5=11.0.
        double x = pos.getX() + 0.5;
        double z = pos.getZ() + 0.5;
        if (serverLevel.getBlockState(pos.north()).is(ALTAR)) z -= 0.5;
        if (serverLevel.getBlockState(pos.south()).is(ALTAR)) z += 0.5;
        if (serverLevel.getBlockState(pos.east()).is(ALTAR)) x += 0.5;
        if (serverLevel.getBlockState(pos.west()).is(ALTAR)) x -= 0.5;
        Vec3 center = new Vec3(x, pos.getY() + 1.0, z);
        // One ritual per level and exact center, so using either half of a paired altar gives the
        // same center and is refused while a ritual there is pending.
        if (QUEUE.stream().anyMatch(ritual -> ritual.level == serverLevel && ritual.center.equals(center))) {
            return InteractionResult.PASS;
        }
        // Players who can build instantly keep their gem.
        if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
        QUEUE.add(new Ritual(serverLevel, pos.immutable(), center, serverLevel.getRandom().nextInt(4)));
        MutableComponent message = Component.translatable("message.mob.creep.spawn", serverPlayer.getDisplayName());
        // 2500 is 50 squared, so every player within 50 blocks of the user is told, the user
        // included.
        serverLevel.players().stream()
                .filter(recipient -> recipient.distanceToSqr(serverPlayer) <= 2500.0)
                .forEach(recipient -> recipient.sendSystemMessage(message));
        return InteractionResult.SUCCESS;
    }

    private static boolean loaded(ServerLevel level, BlockPos pos, int range) {
        return level.hasChunksAt(
                pos.getX() - range,
                pos.getZ() - range,
                pos.getX() + range,
                pos.getZ() + range);
    }

    private static final class Ritual {
        final ServerLevel level;
        final BlockPos altar;
        final Vec3 center;
        final int first;
        /**
         * Ticks until the next strike: 20 before the first strike and 40 between later ones.
         */
        int delay = 20;
        /**
         * Number of explosions done so far, from 0 to 4.
         */
        int striked;

        Ritual(ServerLevel level, BlockPos altar, Vec3 center, int first) {
            this.level = level;
            this.altar = altar;
            this.center = center;
            this.first = first;
        }

        boolean tick() {
            if (--delay > 0) return true;
            // These checks run again before every strike. If any fails, the ritual is dropped with
            // no further strikes and no boss.
            if (level.getDifficulty() == Difficulty.PEACEFUL
                    || !approvedProfile.test(level)
                    || !loaded(level, altar, 12)
                    || !level.getBlockState(altar).is(ALTAR)) {
                return false;
            }
            // The &3 mask keeps the index in the range 0 to 3. For example, first=2 strikes
            // corners 2,3,0,1, which are (-9,-9), (9,-9), (9,9) and (-9,9).
            int[] corner = CORNERS[(first + striked) & 3];
            Vec3 point = center.add(corner[0], 0.0, corner[1]);
            CreeponiaCombat.explode(level, null, point, 1.5F);
            if (++striked < 4) {
                delay = 40;
                return true;
            }
            // The boss appears at the fourth strike point. requireNonNull throws if create returns
            // null.
            CreepBoss boss = Objects.requireNonNull(
                    CreeponiaCombat.boss().create(level, EntitySpawnReason.TRIGGERED));
            boss.setPos(point.x, point.y, point.z);
            level.addFreshEntity(boss);
            return false;
        }
    }
}
