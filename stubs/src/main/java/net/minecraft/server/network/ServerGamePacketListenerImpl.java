// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. Sent packets are
// kept on its Connection (record-only); a client attaches to that Connection when one joins.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;
    protected final MinecraftServer server;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this(server, new Connection(), player, null);
    }

    /** A listener on the given connection (the cookie's client details are not used by the stand-in). */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.player = player;
        this.connection = connection;
        player.connection = this;
        connection.player = player;
    }

    @Override public Connection getConnection() { return connection; }

    public void send(Packet<?> packet) {
        connection.send(packet);
        // The player's own equipment reaches the attached client's player, as the game's client applies it.
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (packet instanceof net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket equipment && equipment.entity() == player.getId()
                && connection.clientAttached && client.player != null && client.getConnection() != null && client.getConnection().getConnection() == connection)
            equipment.slots().forEach(slot -> client.player.setItemSlot(slot.getFirst(), slot.getSecond()));
    }

    private boolean disconnected;

    /** The stand-in has no client to wait for, so a player's client counts as loaded. */
    public boolean hasClientLoaded() { return !disconnected; }

    public boolean isAcceptingMessages() { return !disconnected; }

    public void disconnect(net.minecraft.network.chat.Component reason) {
        disconnected = true;
        connection.send(reason);
    }

    // ---- movement checks

    private double firstGoodX, firstGoodY, firstGoodZ;
    private net.minecraft.world.entity.Entity lastVehicle;
    private double vehicleFirstGoodX, vehicleFirstGoodY, vehicleFirstGoodZ;
    private double vehicleLastGoodX, vehicleLastGoodY, vehicleLastGoodZ;
    private int awaitingTeleport;
    private net.minecraft.world.phys.Vec3 awaitingPositionFromClient;
    private boolean clientLoaded;

    private static boolean containsInvalidValues(double x, double y, double z, float yRot, float xRot) {
        return Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || !Float.isFinite(xRot) || !Float.isFinite(yRot);
    }

    private static double clampHorizontal(double value) {
        return net.minecraft.util.Mth.clamp(value, -3.0E7, 3.0E7);
    }

    /** The last accepted position becomes the player's current one. */
    public void resetPosition() {
        firstGoodX = player.getX();
        firstGoodY = player.getY();
        firstGoodZ = player.getZ();
    }

    public void markClientLoaded() { clientLoaded = true; }

    /** Sends the player back to where the server has it, to be confirmed by the client. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        awaitingPositionFromClient = new net.minecraft.world.phys.Vec3(x, y, z);
        if (++awaitingTeleport == Integer.MAX_VALUE) awaitingTeleport = 0;
        player.absSnapTo(x, y, z, yRot, xRot);
        send(new net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket(awaitingTeleport,
                net.minecraft.core.PositionAndRotation.of(awaitingPositionFromClient, yRot, xRot)));
    }

    /** A move the client reports: refused (and the player put back) when it is farther than 100 blocks a packet, 300 fall flying. */
    private void handlePlayerPositionChange(double x, double y, double z, float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
        if (containsInvalidValues(x, y, z, yRot, xRot)) {
            disconnect(net.minecraft.network.chat.Component.translatable("multiplayer.disconnect.invalid_player_movement"));
            return;
        }
        double targetX = clampHorizontal(x), targetZ = clampHorizontal(z);
        double dx = targetX - firstGoodX, dy = y - firstGoodY, dz = targetZ - firstGoodZ;
        double moved = dx * dx + dy * dy + dz * dz;
        double expected = player.getDeltaMovement().lengthSqr();
        float limit = player.isFallFlying() ? 300.0F : 100.0F;
        if (moved - expected > limit) {
            teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            return;
        }
        player.absSnapTo(targetX, y, targetZ, yRot, xRot);
        resetPosition();
    }

    /** The client says its player has loaded (nothing waits for it here). */
    public void handleAcceptPlayerLoad(net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket packet) {}

    public void handleAcceptTeleportPacket(net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket packet) {
        if (packet.getId() == awaitingTeleport && awaitingPositionFromClient != null) {
            awaitingPositionFromClient = null;
            resetPosition();
        }
    }

    /** The client moved its vehicle: refused (and the vehicle put back) when farther than 100 blocks a packet. */
    public void handleMoveVehicle(net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket packet) {
        net.minecraft.world.entity.Entity vehicle = player.getVehicle();
        if (vehicle == null) return;
        if (vehicle != lastVehicle) {
            lastVehicle = vehicle;
            vehicleFirstGoodX = vehicleLastGoodX = vehicle.getX();
            vehicleFirstGoodY = vehicleLastGoodY = vehicle.getY();
            vehicleFirstGoodZ = vehicleLastGoodZ = vehicle.getZ();
        }
        net.minecraft.world.phys.Vec3 to = packet.position().position();
        double dx = to.x - vehicleFirstGoodX, dy = to.y - vehicleFirstGoodY, dz = to.z - vehicleFirstGoodZ;
        double moved = dx * dx + dy * dy + dz * dz;
        if (moved - vehicle.getDeltaMovement().lengthSqr() > 100.0D) {
            send(new net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket(
                    net.minecraft.core.PositionAndRotation.of(vehicle.position(), vehicle.getYRot(), vehicle.getXRot())));
            return;
        }
        vehicle.absSnapTo(to.x, to.y, to.z, packet.position().yRot(), packet.position().xRot());
        vehicleFirstGoodX = vehicleLastGoodX = to.x;
        vehicleFirstGoodY = vehicleLastGoodY = to.y;
        vehicleFirstGoodZ = vehicleLastGoodZ = to.z;
    }

    // ---- recipe book and anvil

    /** Filling the grid from a book recipe (the stand-in's book places nothing). */
    public void handlePlaceRecipe(net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket packet) {
    }

    public void handleRecipeBookChangeSettingsPacket(net.minecraft.network.protocol.game.ServerboundRecipeBookChangeSettingsPacket packet) {
        player.getRecipeBook().setBookSetting(packet.bookType(), packet.isOpen(), packet.isFiltering());
    }

    /** The client saw a highlighted recipe (highlights are kept by recipe key, not display id, here). */
    public void handleRecipeBookSeenRecipePacket(net.minecraft.network.protocol.game.ServerboundRecipeBookSeenRecipePacket packet) {
    }

    public void handleRenameItem(net.minecraft.network.protocol.game.ServerboundRenameItemPacket packet) {
        if (player.containerMenu instanceof net.minecraft.world.inventory.AnvilMenu anvil) anvil.setItemName(packet.getName());
    }

    /** The client mines a block: starts, aborts or finishes. */
    public void handlePlayerAction(net.minecraft.network.protocol.game.ServerboundPlayerActionPacket packet) {
        player.resetLastActionTime();
        player.gameMode.handleBlockBreakAction(packet.pos(), packet.action(), packet.direction(), player.level().getMaxY(), packet.sequence());
    }

    /** A client command: a dead player asking to respawn gets a new player entity. */
    public void handleClientCommand(net.minecraft.network.protocol.game.ServerboundClientCommandPacket packet) {
        player.resetLastActionTime();
        if (packet.getAction() != net.minecraft.network.protocol.game.ServerboundClientCommandPacket.Action.PERFORM_RESPAWN) return;
        if (player.wonGame) {
            player.wonGame = false;
            server.getPlayerList().respawn(player, true, net.minecraft.world.entity.Entity.RemovalReason.CHANGED_DIMENSION);
        } else if (player.getHealth() <= 0.0F) {
            server.getPlayerList().respawn(player, false, net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        }
    }
}
