// Stand-in for Forge's ConfigScreenHandler: the extension point giving a mod's config screen.
package net.minecraftforge.client;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    public record ConfigScreenFactory(Function<Screen, Screen> screenFunction) {}

    private ConfigScreenHandler() {}
}
