// Stand-in for Minecraft's DyedItemColor component: the RGB colour a leather item is dyed.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

public record DyedItemColor(int rgb) {
    public static final Codec<DyedItemColor> CODEC = Codec.INT.xmap(DyedItemColor::new, DyedItemColor::rgb);

    /** Mixes the dyes into the current colour (if any): the channel averages, scaled back to the average brightness. */
    public static DyedItemColor applyDyes(DyedItemColor current, java.util.List<net.minecraft.world.item.DyeColor> dyes) {
        int red = 0, green = 0, blue = 0, brightness = 0, count = 0;
        java.util.List<Integer> colours = new java.util.ArrayList<>();
        if (current != null) colours.add(current.rgb());
        for (net.minecraft.world.item.DyeColor dye : dyes) colours.add(dye.getTextureDiffuseColor());
        for (int rgb : colours) {
            int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
            brightness += Math.max(r, Math.max(g, b));
            red += r; green += g; blue += b; count++;
        }
        if (count == 0) return current;
        int r = red / count, g = green / count, b = blue / count;
        float average = (float) brightness / count, max = Math.max(r, Math.max(g, b));
        if (max > 0) { r = (int) (r * average / max); g = (int) (g * average / max); b = (int) (b * average / max); }
        return new DyedItemColor((r << 16) | (g << 8) | b);
    }
}
