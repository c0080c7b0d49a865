// Stand-in for blaze3d's NativeImage: a decoded image's pixels (read from PNG bytes with ImageIO).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("Not an image");
        return new NativeImage(image);
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    /** The pixel as ARGB. */
    public int getPixel(int x, int y) { return image.getRGB(x, y); }

    @Override public void close() {}
}
