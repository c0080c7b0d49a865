// Stand-in for Minecraft's Screenshot: saving the frame as an image (nothing is drawn here, so nothing is saved).
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    /** Tells the callback the shot could not be taken. */
    public static void grab(File gameDirectory, String name, Object target, int downscale, Consumer<Component> callback) {
        callback.accept(Component.translatable("screenshot.failure", name));
    }

    private Screenshot() {}
}
