// Part of the stand-in host: the client half. A local player joins the integrated server: the
// client (Minecraft) gets a ClientLevel, a LocalPlayer, the game mode and a connection, then the
// server player logs in on that connection; client commands are registered. Each host tick then
// also ticks the client.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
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
import net.minecraftforge.client.event.ScreenEvent;

public final class ClientHost {
    private static CommandDispatcher<CommandSourceStack> commands;
    private static ServerPlayer serverPlayer;
    private static net.minecraft.world.level.GameType syncedMode;

    private ClientHost() {}

    /** The local player joins the host's server (attached before it logs in); returns the client's player. */
    public static LocalPlayer join(Host host, String name) {
        Minecraft minecraft = Minecraft.getInstance();
        Connection connection = new Connection();
        connection.clientAttached = true;
        minecraft.level = new ClientLevel(host.server().overworld().dimension(), host.server().registryAccess());
        minecraft.player = new LocalPlayer(minecraft.level, Host.profile(name));
        minecraft.player.connection = new ClientPacketListener(connection);
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.setConnection(minecraft.player.connection);
        serverPlayer = host.join(name, connection, net.minecraftforge.network.NetworkRegistry.versions());
        if (commands == null) {
            commands = new CommandDispatcher<>();
            RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(commands));
        }
        return minecraft.player;
    }

    /** The server's player for the joined client (the one on its link, a respawn's new player too), or null. */
    public static ServerPlayer serverPlayer() { return serverPlayer == null ? null : serverPlayer.connection.getConnection().player; }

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
        if (serverPlayer != null) host.leave(serverPlayer());
        serverPlayer = null;
    }

    static void tick() {
        // A change of the server's game mode reaches the client's abilities, as the game's abilities packet does.
        if (serverPlayer != null && Minecraft.getInstance().player != null && serverPlayer().gameModeType() != syncedMode) {
            syncedMode = serverPlayer().gameModeType();
            syncedMode.updatePlayerAbilities(Minecraft.getInstance().player.getAbilities());
        }
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().tick();
    }

    /**
     * A key goes down or up: the held keys; with a screen open, a press goes to the screen and, when
     * the screen leaves it, to Forge's ScreenEvent.KeyPressed.Post (a release to KeyReleased.Post);
     * the key bindings with that code, then Forge's InputEvent.Key.
     */
    public static void key(int code, boolean down) {
        if (down) InputConstants.press(code);
        else InputConstants.release(code);
        Screen screen = Minecraft.getInstance().gui.screen();
        KeyEvent event = new KeyEvent(code, 0, 0);
        if (screen != null && down && !screen.keyPressed(event)) ScreenEvent.KeyPressed.Post.BUS.post(new ScreenEvent.KeyPressed.Post(screen, event));
        if (screen != null && !down) ScreenEvent.KeyReleased.Post.BUS.post(new ScreenEvent.KeyReleased.Post(screen, event));
        bindings(new InputConstants.Key(InputConstants.Type.KEYBOARD, code), down);
        InputEvent.Key.BUS.post(new InputEvent.Key(code, 0, down ? 1 : 0, 0));
    }

    /**
     * A mouse click at x, y: with a screen open, Forge's ScreenEvent.MouseButtonPressed.Pre (a
     * cancelled click stops there), the screen's mouseClicked, then .Post; with none, the key
     * bindings of that button go down and up (button 0 is the attack key, 1 the use key).
     */
    public static void click(double x, double y, int button, int modifiers) {
        Screen screen = Minecraft.getInstance().gui.screen();
        MouseButtonInfo info = new MouseButtonInfo(button, modifiers);
        if (screen == null) {
            bindings(new InputConstants.Key(InputConstants.Type.MOUSE, button), true);
            bindings(new InputConstants.Key(InputConstants.Type.MOUSE, button), false);
        } else if (!ScreenEvent.MouseButtonPressed.Pre.BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, info))) {
            screen.mouseClicked(new MouseButtonEvent(x, y, info), false);
            ScreenEvent.MouseButtonPressed.Post.BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, x, y, info));
        }
    }

    /** The key bindings (the game's and the mods') on this key go down or up. */
    private static void bindings(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) if (mapping.getKey().equals(key)) mapping.setDown(down);
        for (KeyMapping mapping : RegisterKeyMappingsEvent.REGISTERED) if (mapping.getKey().equals(key)) mapping.setDown(down);
    }

    /**
     * Console input to the client in a client start: "key <code> down|up", "click <x> <y> <button> [<modifiers>]",
     * "/<command>" (the local player's command, run on the server as that player); false for other lines.
     */
    static boolean input(String line) {
        if (line.startsWith("/") && Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.connection.sendCommand(line.substring(1));
            return true;
        }
        String[] words = line.split("\\s+");
        try {
            if (words[0].equals("key") && words.length == 3 && words[2].matches("down|up")) key(Integer.parseInt(words[1]), words[2].equals("down"));
            else if (words[0].equals("click") && (words.length == 4 || words.length == 5))
                click(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Integer.parseInt(words[3]), words.length == 5 ? Integer.parseInt(words[4]) : 0);
            else return false;
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /** Runs a client command line (without the slash) as the local player would type it. */
    public static int command(String line) throws CommandSyntaxException {
        return commands.execute(line, serverPlayer().createCommandSourceStack());
    }
}
