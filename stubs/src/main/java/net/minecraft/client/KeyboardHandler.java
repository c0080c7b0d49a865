// Stand-in for Minecraft's KeyboardHandler: turns key presses into game actions; here only the
// narrator shortcut (Ctrl+B), which works while the narrator hotkey option is on.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        if (action != 1) return;
        if (event.key() == 66 && event.hasControlDown() && minecraft.options.narratorHotkey().get()) {
            minecraft.options.narrator().set(NarratorStatus.byId(minecraft.options.narrator().get().getId() + 1));
        }
    }
}
