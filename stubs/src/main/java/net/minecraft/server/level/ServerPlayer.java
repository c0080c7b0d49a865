// Stand-in for Minecraft's ServerPlayer: a connected player on the server. Its chat messages are
// kept; with the host's client attached to its link, that client shows them in its chat and opens
// its screens for the menus the player opens. Changing level posts Forge's PlayerChangedDimensionEvent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final ClientInformation clientInformation;
    private final List<Component> messages = new ArrayList<>();

    private final net.minecraft.stats.ServerRecipeBook recipeBook = new net.minecraft.stats.ServerRecipeBook();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.clientInformation = information;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    /** Mounting sends the player's position to its client to confirm, as any server-side move does. */
    @Override public boolean startRiding(net.minecraft.world.entity.Entity vehicle, boolean force, boolean triggerEvents) {
        if (!super.startRiding(vehicle, force, triggerEvents)) return false;
        if (connection != null) connection.teleport(getX(), getY(), getZ(), getYRot(), getXRot());
        return true;
    }

    public ClientInformation clientInformation() { return clientInformation; }

    public net.minecraft.stats.ServerRecipeBook getRecipeBook() { return recipeBook; }

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** The chat messages this player has been sent. */
    public List<Component> receivedMessages() { return messages; }

    @Override public boolean acceptsSuccess() { return true; }

    @Override public boolean acceptsFailure() { return true; }

    @Override public boolean shouldInformAdmins() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        PermissionLevel level = server.getPlayerList().isOp(getGameProfile()) ? PermissionLevel.OWNERS : PermissionLevel.ALL;
        return new CommandSourceStack(this, position(), level(), level, getGameProfile().name(), getName(), server, this);
    }

    /** The server's per-tick update of this player. */
    public void doTick() {
        gameMode.tick();
        updatePlayerAttributes();
        tick();
        if (tickCount % 20 == 0) net.minecraft.advancements.triggers.CriteriaTriggers.LOCATION.trigger(this);
    }

    @Override public void awardKillScore(Entity killed, net.minecraft.world.damagesource.DamageSource source) {
        if (killed == this) return;
        super.awardKillScore(killed, source);
        net.minecraft.advancements.triggers.CriteriaTriggers.PLAYER_KILLED_ENTITY.trigger(this, killed, source);
    }

    /** Creative players reach 0.5 blocks further for blocks and 2 for entities. */
    private void updatePlayerAttributes() {
        creativeRange(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE, "creative_mode_block_range", 0.5);
        creativeRange(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE, "creative_mode_entity_range", 2.0);
    }

    private void creativeRange(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, String name, double amount) {
        var instance = getAttribute(attribute);
        if (instance == null) return;
        var id = net.minecraft.resources.Identifier.withDefaultNamespace(name);
        if (isCreative()) instance.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, amount,
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        else instance.removeModifier(id);
    }

    @Override public Entity teleport(TeleportTransition transition) {
        ResourceKey<Level> from = level().dimension();
        super.teleport(transition);
        ResourceKey<Level> to = level().dimension();
        if (from != to) PlayerEvent.PlayerChangedDimensionEvent.BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, to));
        return this;
    }

    private RespawnConfig respawnConfig;
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();

    /** Where the player respawns (a bed or anchor, or forced), with the facing to respawn with. */
    public record RespawnConfig(net.minecraft.world.level.storage.LevelData.RespawnData respawnData, boolean forced) {}

    public RespawnConfig getRespawnConfig() { return respawnConfig; }

    /** A usable personal respawn point: where and facing which way. */
    public record RespawnPosAngle(net.minecraft.world.phys.Vec3 position, float yaw, float pitch) {}

    /** Where this (dead) player respawns: its personal point when usable, else the world spawn the level suggests. */
    public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean consumeSpawnBlock, TeleportTransition.PostTeleportTransition post) {
        ServerLevel personal = respawnConfig == null ? null : server.getLevel(respawnConfig.respawnData().dimension());
        java.util.Optional<RespawnPosAngle> found = personal == null ? java.util.Optional.empty()
                : findRespawnAndUseSpawnBlock(personal, respawnConfig, consumeSpawnBlock);
        if (found.isPresent())
            return new TeleportTransition(personal, found.get().position(), net.minecraft.world.phys.Vec3.ZERO, found.get().yaw(), found.get().pitch(), post);
        ServerLevel level = server.findRespawnDimension();
        net.minecraft.core.BlockPos spawn = adjustSpawnLocation(level, level.getRespawnData().pos());
        return new TeleportTransition(level, net.minecraft.world.phys.Vec3.atBottomCenterOf(spawn), net.minecraft.world.phys.Vec3.ZERO,
                level.getRespawnData().yaw(), level.getRespawnData().pitch(), post);
    }

    /** The personal point of the config, if it still allows respawning: a forced point, or a bed still standing there. */
    private static java.util.Optional<RespawnPosAngle> findRespawnAndUseSpawnBlock(ServerLevel level, RespawnConfig config, boolean consumeSpawnBlock) {
        net.minecraft.core.BlockPos pos = config.respawnData().pos();
        if (!config.forced() && !(level.getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.BedBlock)) return java.util.Optional.empty();
        return java.util.Optional.of(new RespawnPosAngle(net.minecraft.world.phys.Vec3.atBottomCenterOf(pos), config.respawnData().yaw(), config.respawnData().pitch()));
    }

    /** A safe spot near the suggested world spawn, found by PlayerSpawnFinder. */
    public net.minecraft.core.BlockPos adjustSpawnLocation(ServerLevel level, net.minecraft.core.BlockPos suggestion) {
        return net.minecraft.core.BlockPos.containing(PlayerSpawnFinder.findSpawn(level, suggestion).join());
    }

    /** Sends a merchant's offers to this player's trade screen (the client's; nothing to send here). */
    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {}

    /** Sets (or with null clears) the respawn point; the message is not sent by the stand-in. */
    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) { this.respawnConfig = config; }

    /** A message in this player's chat (overlay: above its hotbar): kept, and shown by an attached client. */
    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message);
        net.minecraft.client.Minecraft client = client();
        if (client != null) client.gui.chatListener().handleSystemMessage(message, overlay);
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** The host's client when it is attached to this player's link, else null (a dedicated server's players have none). */
    private net.minecraft.client.Minecraft client() {
        if (connection == null || !connection.getConnection().clientAttached) return null;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        return client.player != null && client.getConnection() != null && client.getConnection().getConnection() == connection.getConnection() ? client : null;
    }

    /** Dying; an attached client's player dies too and its death screen opens, as the game's death packets do. */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        net.minecraft.client.Minecraft client = client();
        if (!dead || client == null) return;
        client.player.setHealth(0.0F);
        client.gui.setScreen(new net.minecraft.client.gui.screens.DeathScreen(Component.empty(), level().getLevelData().isHardcore()));
    }

    /** A message shown above the hotbar. */
    public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    public net.minecraft.server.PlayerAdvancements getAdvancements() { return advancements; }

    private int containerCounter;

    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return openMenu(provider, (io.netty.buffer.ByteBuf) null); }

    /** Closes the open menu, then builds the provider's menu as the player's open one; an attached client opens its screen for it. */
    private java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, io.netty.buffer.ByteBuf data) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        containerMenu = menu;
        net.minecraft.world.inventory.MenuType<?> type = null;
        try { type = menu.getType(); } catch (UnsupportedOperationException typeless) {} // the stand-ins' vanilla menus have none
        net.minecraft.client.Minecraft client = client();
        if (client != null && type != null) client.getConnection().handleOpenScreen(containerCounter, type, provider.getDisplayName(), data == null ? null : data.duplicate());
        return java.util.OptionalInt.of(containerCounter);
    }

    /** Closes the open menu; an attached client showing it closes its screen too. */
    @Override
    public void closeContainer() {
        net.minecraft.client.Minecraft client = client();
        if (client != null && containerMenu != inventoryMenu && client.player.containerMenu.containerId == containerMenu.containerId) client.player.clientSideCloseContainer();
        super.closeContainer();
    }

    /** Forge's form: the opening data is written for the client (kept with the sent packets, and read by an attached client). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<io.netty.buffer.ByteBuf> extraData) {
        io.netty.buffer.ByteBuf data = io.netty.buffer.Unpooled.buffer();
        extraData.accept(data);
        connection.getConnection().send(data);
        return openMenu(provider, data);
    }

    private net.minecraft.world.level.GameType gameType = net.minecraft.world.level.GameType.SURVIVAL;

    /** Changes the game mode and the abilities it gives; false when it already was that mode. */
    public boolean setGameMode(net.minecraft.world.level.GameType type) {
        if (type == gameType && getAbilities().instabuild == (type == net.minecraft.world.level.GameType.CREATIVE)) return false;
        gameType = type;
        type.updatePlayerAbilities(getAbilities());
        return true;
    }

    public net.minecraft.world.level.GameType gameModeType() { return gameType; }

    @Override public net.minecraft.world.level.GameType gameMode() { return gameType; }

    /** Set when the player finished the game (left the End through its portal). */
    public boolean wonGame;

    /**
     * Takes over what survives a respawn from the old player: everything when it was no death, the
     * inventory too under keepInventory (or for a spectator), and Forge's "PlayerPersisted" data always.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything || old.isSpectator() || old.level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY)) {
            getInventory().replaceWith(old.getInventory());
        }
        if (keepEverything) setHealth(old.getHealth());
        if (old.getPersistentData().contains("PlayerPersisted"))
            getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompoundOrEmpty("PlayerPersisted").copy());
        setRespawnPosition(old.getRespawnConfig(), false);
        setGameMode(old.gameModeType());
    }

    private long lastActionTime;

    /** The player did something (it is not idle). */
    public void resetLastActionTime() { lastActionTime = net.minecraft.util.Util.getMillis(); }

    public long getLastActionTime() { return lastActionTime; }

    /** Sends the abilities to the client (none here to send to). */
    public void onUpdateAbilities() {}

    private boolean changedDimension;

    /** Notes that the player just arrived from another dimension. */
    public void hasChangedDimension() { changedDimension = true; }

    public boolean changedDimensionRecently() { return changedDimension; }
}
