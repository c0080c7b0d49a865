// Stand-in for Minecraft's TextColor: the RGB colour of a piece of text.
package net.minecraft.network.chat;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public int getValue() { return value; }
}
