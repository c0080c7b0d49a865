// Stand-in for Minecraft's ARGB: packs colours into ints
package net.minecraft.util;

public final class ARGB {
    public static int color(int alpha, int rgb) { return alpha << 24 | rgb & 0xFFFFFF; }
    public static int as8BitChannel(float value) { return (int) Math.floor(value * 255.0F); }
    /** White with the alpha (0..1). */
    public static int white(float alpha) { return color(as8BitChannel(alpha), 0xFFFFFF); }
}
