/*
 * Gates and performs a teleport of a player to their respawn bed. ready runs the cheap checks: a
 * bed-set respawn point, an idle and recently unhurt player, an existing destination dimension,
 * and a point inside the world border. prepare loads chunks around the bed. teleport repeats
 * ready, then requires the area to be loaded and the bed to still be valid before moving the
 * player. Every failure goes through reject, which shows a translated overlay message and returns
 * false.
 */
package hu.belnevik.aoa.alchemy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

final class Homeward {
    private Homeward() {}

    static boolean ready(ServerPlayer player) {
        var config = player.getRespawnConfig();
        // A missing config and a forced respawn point both count as having no usable bed.
        if (config == null || config.forced()) {
            return reject(player, "homeward_bed");
        }
        int quiet = Alchemy.HOME_RECENT_DAMAGE_SECONDS.get();
        // The damage window is configured in seconds and converted to ticks; with 5 seconds the
        // lookup covers the last 100 ticks, and a value of 0 or less turns the check off.
        if (player.isPassenger() || player.isVehicle() || player.isSleeping() || player.isFallFlying()
                || quiet > 0 && player.getLastDamageSource(quiet * 20) != null) {
            return reject(player, "homeward_busy");
        }
        var level = destinationLevel(player);
        if (level == null) return reject(player, "homeward_bed");
        var position = config.respawnData().pos();
        if (!level.getWorldBorder().isWithinBounds(position)) return reject(player, "homeward_bed");
        return true;
    }

    /**
     * Dereferences the respawn config without a null check, so it expects a player that has just
     * passed ready; the radius-1 ticket loads the bed's chunk and the chunks around it.
     */
    static void prepare(ServerPlayer player) {
        var level = destinationLevel(player);
        var position = player.getRespawnConfig().respawnData().pos();
        if (level != null) level.getChunkSource().addTicketAndLoadWithRadius(
                TicketType.PORTAL, ChunkPos.containing(position), 1);
    }

    static boolean teleport(ServerPlayer player) {
        // ready is checked again here, so a teleport never skips its conditions even if prepare
        // was not called.
        if (!ready(player)) return false;
        var level = destinationLevel(player);
        var data = player.getRespawnConfig().respawnData();
        var position = data.pos();
        // Every chunk within two blocks horizontally of the bed must be loaded, so a bed near a
        // chunk edge also needs its neighbour.
        if (!loaded(level, position)) return reject(player, "homeward_loading");

        var state = level.getBlockState(position);
        // The block at the respawn point must still be a bed whose rule allows setting spawn in
        // this dimension; otherwise the same no-bed message is shown.
        if (!(state.getBlock() instanceof AbstractBedBlock bed)
                || !bed.getBedRule(level, position).canSetSpawn(level)) {
            return reject(player, "homeward_bed");
        }

        var standing = AbstractBedBlock.findStandUpPosition(
                EntityTypes.PLAYER, level, position, state.getValue(AbstractBedBlock.FACING), data.yaw());
        if (standing.isEmpty()) return reject(player, "homeward_blocked");
        var destination = standing.get();
        // The stand-up spot is rechecked with a full player-sized box. It must lie inside the
        // border, collide with nothing apart from this player, and hold no liquid.
        var box = EntityTypes.PLAYER.getDimensions().makeBoundingBox(destination);
        if (!level.getWorldBorder().isWithinBounds(box) || !level.noCollision(player, box)
                || level.containsAnyLiquid(box)) {
            return reject(player, "homeward_blocked");
        }
        // Velocity is zeroed and the saved yaw and pitch are applied; a null result means the
        // teleport did not happen.
        var target = player.teleport(new TeleportTransition(
                level, destination, Vec3.ZERO, data.yaw(), data.pitch(), TeleportTransition.DO_NOTHING));
        if (target == null) return reject(player, "homeward_blocked");
        // Clears fall distance so that height gained before the teleport is not applied as fall
        // damage at the bed.
        player.resetFallDistance();
        return true;
    }

    private static ServerLevel destinationLevel(ServerPlayer player) {
        var config = player.getRespawnConfig();
        return config == null ? null : player.level().getServer().getLevel(config.respawnData().dimension());
    }

    private static boolean loaded(ServerLevel level, BlockPos position) {
        return level.hasChunksAt(position.offset(-2, 0, -2), position.offset(2, 0, 2));
    }

    /**
     * Returning false lets callers reject and return in a single statement.
     */
    private static boolean reject(ServerPlayer player, String key) {
        player.sendOverlayMessage(Component.translatable("aoa3.alchemy." + key));
        return false;
    }
}
