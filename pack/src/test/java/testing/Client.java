package testing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import standin.ClientHost;

/**
 * The client side of the client test run: before the pack starts it leaves the original (legacy)
 * config files that mods seed their TOML configs from; then a local player joins once.
 */
public final class Client {
    private static boolean joined;

    private Client() {}

    /** The client's player (a test may have it leave and join again). */
    public static synchronized LocalPlayer player() {
        if (!joined) {
            seed("toastcontrol.cfg", """
                    toast types {
                        B:"Disable System Toasts"=true
                        I:"Max Toasts Shown"=2
                        S:"Blacklisted Classes" <
                            hu.belnevik.toastcontrol.ToastControlClientTest$Blocked
                         >
                    }
                    """);
            seed("recipehandler.cfg", """
                    general {
                        B:"Enable Furnace Recipes Tracking"=true
                        B:"Enable Switch Key"=true
                        I:"Cycle Button Horizontal Offset"=4
                    }
                    """);
            ClientHost.join(Game.host(), "Tester");
            joined = true;
        }
        return Minecraft.getInstance().player;
    }

    private static void seed(String name, String text) {
        try {
            Path file = FMLPaths.CONFIGDIR.get().resolve(name);
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void tick(int times) {
        player();
        Game.tick(times);
    }

    /** Draws one frame with the mouse at x, y and returns what was drawn. */
    public static GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        Minecraft.getInstance().gui.extractRenderState(graphics, DeltaTracker.ONE, mouseX, mouseY);
        return graphics;
    }
}
