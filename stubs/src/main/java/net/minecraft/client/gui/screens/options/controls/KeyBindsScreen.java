// Stand-in for Minecraft's KeyBindsScreen: the controls screen where keys are rebound.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends net.minecraft.client.gui.screens.Screen {
    public KeyBindsScreen() {
        super(Component.translatable("controls.keybinds.title"));
    }
}
