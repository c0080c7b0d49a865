// Part of the stand-in host: the client half. A local player joins the integrated server: the
// server gets its ServerPlayer, the client (Minecraft) gets a ClientLevel, a LocalPlayer, the game
// mode and a connection attached to the server player's; client commands are registered. Each host
// tick then also ticks the client.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

public final class ClientHost {
    private static CommandDispatcher<CommandSourceStack> commands;
    private static ServerPlayer serverPlayer;

    private ClientHost() {}

    /** The local player joins the host's server; returns the client's player. */
    public static LocalPlayer join(Host host, String name) {
        ServerPlayer server = host.join(name, net.minecraftforge.network.NetworkRegistry.versions());
        serverPlayer = server;
        Minecraft minecraft = Minecraft.getInstance();
        Connection connection = server.connection.getConnection();
        connection.clientAttached = true;
        minecraft.level = new ClientLevel(server.level().dimension(), server.registryAccess());
        minecraft.player = new LocalPlayer(minecraft.level, server.getGameProfile());
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.setConnection(new ClientPacketListener(connection));
        if (commands == null) {
            commands = new CommandDispatcher<>();
            RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(commands));
        }
        return minecraft.player;
    }

    /** The server's player for the joined client, or null. */
    public static ServerPlayer serverPlayer() { return serverPlayer; }

    /** The local player leaves: the client forgets its world and the server player logs out. */
    public static void leave(Host host) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(null);
        if (minecraft.player != null)
            net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut.BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        minecraft.player = null;
        minecraft.level = null;
        minecraft.gameMode = null;
        minecraft.setConnection(null);
        if (serverPlayer != null) host.leave(serverPlayer);
        serverPlayer = null;
    }

    static void tick() {
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().tick();
    }

    /** A key goes down or up: the held keys, the key bindings with that code, then Forge's InputEvent.Key. */
    public static void key(int code, boolean down) {
        if (down) InputConstants.press(code);
        else InputConstants.release(code);
        for (KeyMapping mapping : RegisterKeyMappingsEvent.REGISTERED)
            if (mapping.getKey().getValue() == code) mapping.setDown(down);
        InputEvent.Key.BUS.post(new InputEvent.Key(code, 0, down ? 1 : 0, 0));
    }

    /** Runs a client command line (without the slash) as the local player would type it. */
    public static int command(String line) throws CommandSyntaxException {
        return commands.execute(line, serverPlayer.createCommandSourceStack());
    }
}
