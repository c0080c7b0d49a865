// Stand-in for Minecraft's NarrationTrigger: what caused a screen to be narrated.
package net.minecraft.client.gui.narration;

public enum NarrationTrigger {
    MOVE, KEYBOARD, MOUSE
}
