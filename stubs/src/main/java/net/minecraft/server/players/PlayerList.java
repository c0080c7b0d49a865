// Stand-in for Minecraft's PlayerList: the players on the server, joining (PlayerLoggedInEvent) and
// leaving (PlayerLoggedOutEvent), and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The same players by id, as getPlayer looks them up. */
    private final java.util.Map<UUID, ServerPlayer> playersByUUID = new java.util.HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** Where players are saved: the world's player data folder. */
    public net.minecraft.world.level.storage.PlayerDataStorage getPlayerIo() { return new net.minecraft.world.level.storage.PlayerDataStorage(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.PLAYER_DATA_DIR)); }

    private int viewDistance = 10;

    /** Chunks sent around each player (server.properties view-distance). */
    public int getViewDistance() { return viewDistance; }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A new player arrives at its level's respawn point on its client's connection, and logs in. */
    public void placeNewPlayer(net.minecraft.network.Connection connection, ServerPlayer player, net.minecraft.server.network.CommonListenerCookie cookie) {
        ServerLevel level = player.level();
        BlockPos spawn = level.getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.setYRot(level.getRespawnData().yaw());
        if (player.connection == null) new ServerGamePacketListenerImpl(server, connection, player, cookie);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addFreshEntity(player);
        net.minecraftforge.event.OnDatapackSyncEvent.BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(this, player));
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        playersByUUID.remove(player.getUUID());
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public void op(GameProfile profile) { ops.add(profile.id()); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.id()); }

    /**
     * Replaces the player with a new entity at its respawn point (its own, else the level's spawn):
     * the new player takes over from the old one and PlayerEvent.Clone is posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(old);
        playersByUUID.remove(old.getUUID());
        old.level().removePlayerImmediately(old, reason);
        net.minecraft.world.level.portal.TeleportTransition transition = old.findRespawnPositionAndUseSpawnBlock(!keepAllPlayerData,
                net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING);
        ServerLevel level = transition.newLevel();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile(), old.clientInformation());
        player.restoreFrom(old, keepAllPlayerData);
        player.setPos(transition.position());
        // The new player takes over the old one's link, so its client stays attached.
        if (old.connection == null) new ServerGamePacketListenerImpl(server, player);
        else new ServerGamePacketListenerImpl(server, old.connection.getConnection(), player, null);
        PlayerEvent.Clone.BUS.post(new PlayerEvent.Clone(player, old, reason == Entity.RemovalReason.KILLED));
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addFreshEntity(player);
        net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent.BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** Saves every player to the world's player data folder. */
    public void saveAll() {
        for (ServerPlayer player : players) getPlayerIo().save(player);
    }
}
