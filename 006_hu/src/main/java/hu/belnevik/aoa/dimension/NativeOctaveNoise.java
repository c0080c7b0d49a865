/*
 * Sums several Minecraft PerlinNoise octaves over a regular grid; each octave is seeded from one
 * long drawn from the caller's java.util.Random, so construction consumes count values of that
 * stream. Each later octave samples at half the previous frequency and is weighted by the inverse,
 * doubling its amplitude. Output is laid out x, then z, with y innermost.
 */
package hu.belnevik.aoa.dimension;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;

public final class NativeOctaveNoise {
    private final PerlinNoise[] octaves;

    public NativeOctaveNoise(Random random, int count) {
        octaves = new PerlinNoise[count];
        for (int i = 0; i < count; i++) {
            octaves[i] = new PerlinNoise(RandomSource.create(random.nextLong()));
        }
    }

    public double[] generateNoiseOctaves(
            double[] buffer, int x, int y, int z, int sizeX, int sizeY, int sizeZ,
            double scaleX, double scaleY, double scaleZ
    ) {
        // A null or too-small buffer is replaced and any other is zeroed before summing, so
        // callers must keep the returned array.
        if (buffer == null || buffer.length < sizeX * sizeY * sizeZ) {
            buffer = new double[sizeX * sizeY * sizeZ];
        } else {
            Arrays.fill(buffer, 0.0D);
        }
        double frequency = 1.0D;
        for (PerlinNoise octave : octaves) {
            int index = 0;
            for (int ix = 0; ix < sizeX; ix++) {
                for (int iz = 0; iz < sizeZ; iz++) {
                    for (int iy = 0; iy < sizeY; iy++) {
                        buffer[index++] += octave.get(
                                (x + ix) * scaleX * frequency,
                                (y + iy) * scaleY * frequency,
                                (z + iz) * scaleZ * frequency
                        ) / frequency;
                    }
                }
            }
            frequency *= 0.5D;
        }
        return buffer;
    }

    public double[] generateNoiseOctaves(
            double[] buffer, int x, int z, int sizeX, int sizeZ,
            double scaleX, double scaleZ, double scaleY
    ) {
        // Samples a single layer at y = 10 with a y scale of 1.
        return generateNoiseOctaves(buffer, x, 10, z, sizeX, 1, sizeZ, scaleX, 1.0D, scaleZ);
    }
}
