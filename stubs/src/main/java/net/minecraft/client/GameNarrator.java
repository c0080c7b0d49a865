// Stand-in for Minecraft's GameNarrator: the text-to-speech narrator (the stand-in has none available).
package net.minecraft.client;

public class GameNarrator {
    public boolean isActive() { return false; }
}
