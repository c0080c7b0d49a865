/*
 * Builds per-chunk terrain density grids and per-column surface values from octave Perlin noise,
 * all seeded from one world seed through a single Random. The constructor draws every octave set
 * from that stream in a fixed order, so construction order, including the discarded sets, decides
 * each field's permutation. density fills a 5x5x33 array from the depth, low, high and selector
 * sets, and the static sample reads that array back with trilinear interpolation. Octaves sums
 * Improved noises at halving frequencies.
 */
package hu.belnevik.abyssal.forge;

import java.util.Random;

/**
 * Octave Perlin density and surface noise for the wasteland terrain, seeded from a world seed.
 * Threshold: density &gt; 0.
 */
public final class NativeWastelandNoise {

  private final Octaves low;
  private final Octaves high;
  private final Octaves selector;
  private final Octaves depth;
  private final Octaves surface;

  public NativeWastelandNoise(long seed) {
    Random random = new Random(seed);
    this.low = new Octaves(random, 16);
    this.high = new Octaves(random, 16);
    this.selector = new Octaves(random, 8);
    this.surface = new Octaves(random, 4);
    // Built only to advance the random stream.
    new Octaves(random, 10);
    // depth is drawn after surface and the first discarded set, so moving or removing any earlier
    // construction changes its permutation and offsets for the same seed.
    this.depth = new Octaves(random, 16);
    // Built only to advance the random stream.
    new Octaves(random, 8);
  }

  /**
   * Builds the density field for one chunk on a 5x5 grid of 4-block columns with 33 vertical
   * samples 8 blocks apart. Indexed {@code ((regionX * 5 + regionZ) * 33 + y)}; {@link #sample}
   * interpolates between the samples.
   */
  public double[] density(int chunkX, int chunkZ) {
    double[] out = new double[5 * 5 * 33];
    int index = 0;

    // Fixed blend weights over a 5x5 neighbourhood.
    float scaleSum = 0.0F;
    float depthSum = 0.0F;
    float weightSum = 0.0F;
    for (int di = -2; di <= 2; di++) {
      for (int dj = -2; dj <= 2; dj++) {
        float weight = 10.0F / (float) Math.sqrt(di * di + dj * dj + 0.2F) / 2.1F;
        scaleSum += 0.2F * weight;
        depthSum += 0.1F * weight;
        weightSum += weight;
      }
    }
    // Each neighbour adds 0.2 and 0.1 times its weight, so dividing by weightSum gives 0.2 and 0.1
    // up to float rounding: blendScale is about 0.2 * 0.9 + 0.1 = 0.28 and blendDepth about (0.4 -
    // 1) / 8 = -0.075, the same for every chunk.
    float blendScale = scaleSum / weightSum * 0.9F + 0.1F;
    float blendDepth = (depthSum / weightSum * 4.0F - 1.0F) / 8.0F;

    for (int i = 0; i < 5; i++) {
      for (int j = 0; j < 5; j++) {
        int columnX = chunkX * 4 + i;
        int columnZ = chunkZ * 4 + j;
        // Negative depth noise is folded to a smaller positive value, e.g. -0.5 becomes 0.15, so
        // the shaping below only sees depth >= 0.
        double depth = this.depth.at2(columnX * 200.0, columnZ * 200.0) / 8000.0;
        if (depth < 0.0) {
          depth = -depth * 0.3;
        }
        // Example: depth 0.15 gives shaped -1.55, half -0.775 and offset about -0.277; with the
        // clamps, offset stays between about -0.357 and 0.125.
        double shaped = depth * 3.0 - 2.0;
        double offset;
        if (shaped < 0.0) {
          double half = shaped / 2.0;
          if (half < -1.0) {
            half = -1.0;
          }
          offset = half / 1.4 / 2.0;
        } else {
          if (shaped > 1.0) {
            shaped = 1.0;
          }
          offset = shaped / 8.0;
        }
        // baseY is the sample row where falloff changes sign; with offset 0 it is 8.5 - 0.075 *
        // 4.25, about 8.18.
        double baseY = 8.5 + (blendDepth + offset * 0.2) * 8.5 / 8.0 * 4.0;
        for (int y = 0; y < 33; y++) {
          // Falloff grows by about 21.4 per row (6 / 0.28) above baseY and is quadrupled below it,
          // so low rows become strongly positive and high rows strongly negative; at y 0 with
          // baseY 8.18 the value gains about 701.
          double falloff = (y - baseY) * 12.0 * 128.0 / 256.0 / blendScale;
          if (falloff < 0.0) {
            falloff *= 4.0;
          }
          // The selector noise, mapped to 0..1 and clamped, blends the low and high octave sums; 0
          // takes low alone and 1 high alone.
          double value = lerp(
              this.low.at(columnX * 684.412, y * 684.412, columnZ * 684.412) / 512.0,
              this.high.at(columnX * 684.412, y * 684.412, columnZ * 684.412) / 512.0,
              Math.clamp((this.selector.at(columnX * 8.555150000000001, y * 4.277575000000001,
                  columnZ * 8.555150000000001) / 10.0 + 1.0) / 2.0, 0.0, 1.0)) - falloff;
          // Taper the top samples toward -10.
          if (y > 29) {
            // t is 1/3, 2/3 and 1 for rows 30 to 32, so row 32 is exactly -10 whatever the noise
            // gave.
            double t = (y - 29) / 3.0F;
            value = value * (1.0 - t) - 10.0 * t;
          }
          out[index++] = value;
        }
      }
    }
    return out;
  }

  /** The surface noise sampled per column. */
  public double surface(int x, int z) {
    // Coordinates are scaled by 1/16 before the 2D octave sum and the result divided by 8; nothing
    // from density is involved.
    return this.surface.at2(x * 0.0625, z * 0.0625) / 8.0;
  }

  /** Trilinear sample from a {@link #density} grid at chunk-local block {@code (posX, posY, posZ)}. */
  public static double sample(double[] cave, int posX, int posY, int posZ) {
    // Expects posX and posZ in 0..15 and posY in 0..255, so xi and zi reach at most 3 and yi 31
    // and every corner read, up to i1 + 34, stays inside the 825-entry grid; +1 steps one y
    // sample, +33 one z column, i1 the next x column. Example: (6, 20, 13) gives dx 0.5, dz 0.25,
    // dy 0.5 and i0 = 8 * 33 + 2 = 266.
    int xi = posX / 4;
    int zi = posZ / 4;
    int yi = posY / 8;
    double dx = posX % 4 / 4.0;
    double dz = posZ % 4 / 4.0;
    double dy = posY % 8 / 8.0;
    int i0 = (xi * 5 + zi) * 33 + yi;
    int i1 = ((xi + 1) * 5 + zi) * 33 + yi;
    return lerp(
        lerp(lerp(cave[i0], cave[i0 + 1], dy), lerp(cave[i0 + 33], cave[i0 + 34], dy), dz),
        lerp(lerp(cave[i1], cave[i1 + 1], dy), lerp(cave[i1 + 33], cave[i1 + 34], dy), dz),
        dx);
  }

  private static double lerp(double a, double b, double t) {
    return a + (b - a) * t;
  }

  /** A fixed set of octave Perlin noises stepped by the lacunarity (doubled frequency, halved amplitude). */
  private static final class Octaves {
    final Improved[] noises;

    Octaves(Random random, int octaves) {
      this.noises = new Improved[octaves];
      for (int i = 0; i < octaves; i++) {
        this.noises[i] = new Improved(random);
      }
    }

    /**
     * Octave i is sampled at frequency 2^-i and weighted by 2^i, so the coarsest octave dominates;
     * with 16 octaves the last term is scaled by 32768. Only x and z are wrapped.
     */
    double at(double x, double y, double z) {
      double total = 0.0;
      double frequency = 1.0;
      for (Improved noise : this.noises) {
        total += noise.at(wrap(x * frequency), y * frequency, wrap(z * frequency)) / frequency;
        frequency /= 2.0;
      }
      return total;
    }

    double at2(double x, double z) {
      double total = 0.0;
      double frequency = 1.0;
      for (Improved noise : this.noises) {
        // Passing -yo as y cancels the noise's own y offset, so each octave is read on its y = 0
        // lattice plane, giving a 2D field.
        total += noise.at(wrap(x * frequency), -noise.yo, wrap(z * frequency)) / frequency;
        frequency /= 2.0;
      }
      return total;
    }

    /** Wraps each octave's scaled input modulo 2^24 to keep precision. */
    private static double wrap(double value) {
      // Only the integer part is reduced and Java's % keeps its sign, so -3.25 stays -3.25 while
      // 16777217.5 becomes 1.5.
      long whole = (long) Math.floor(value);
      return value - whole + (whole % 16_777_216L);
    }
  }

  /** Improved 3D Perlin noise. */
  private static final class Improved {
    final int[] p = new int[512];
    final double xo, yo, zo;

    Improved(Random random) {
      this.xo = random.nextDouble() * 256.0;
      this.yo = random.nextDouble() * 256.0;
      this.zo = random.nextDouble() * 256.0;
      for (int i = 0; i < 256; i++) {
        this.p[i] = i;
      }
      for (int i = 0; i < 256; i++) {
        // p[i] is final once swapped, because later swaps only touch higher indices, so mirroring
        // it into p[i + 256] here is already correct; the mirror lets chained lookups reach index
        // 511 without wrapping.
        int j = random.nextInt(256 - i) + i;
        int t = this.p[i];
        this.p[i] = this.p[j];
        this.p[j] = t;
        this.p[i + 256] = this.p[i];
      }
    }

    double at(double x, double y, double z) {
      double sx = x + this.xo;
      double sy = y + this.yo;
      double sz = z + this.zo;
      int ix = (int) Math.floor(sx);
      int iy = (int) Math.floor(sy);
      int iz = (int) Math.floor(sz);
      double fx = sx - ix;
      double fy = sy - iy;
      double fz = sz - iz;
      // Masking also maps negative lattice coordinates into the table, e.g. -1 becomes 255.
      int hx = ix & 255;
      int hy = iy & 255;
      int hz = iz & 255;
      double u = fade(fx);
      double v = fade(fy);
      double w = fade(fz);
      int a = this.p[hx] + hy;
      int aa = this.p[a] + hz;
      int ab = this.p[a + 1] + hz;
      int b = this.p[hx + 1] + hy;
      int ba = this.p[b] + hz;
      int bb = this.p[b + 1] + hz;
      return lerp(
          lerp(
              lerp(grad(this.p[aa], fx, fy, fz), grad(this.p[ba], fx - 1.0, fy, fz), u),
              lerp(grad(this.p[ab], fx, fy - 1.0, fz), grad(this.p[bb], fx - 1.0, fy - 1.0, fz), u),
              v),
          lerp(
              lerp(grad(this.p[aa + 1], fx, fy, fz - 1.0), grad(this.p[ba + 1], fx - 1.0, fy, fz - 1.0), u),
              lerp(grad(this.p[ab + 1], fx, fy - 1.0, fz - 1.0), grad(this.p[bb + 1], fx - 1.0, fy - 1.0, fz - 1.0), u),
              v),
          w);
    }

    static double fade(double t) {
      // 6t^5 - 15t^4 + 10t^3 keeps 0 and 1 fixed with zero first and second derivatives there, so
      // neighbouring cells join smoothly.
      return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    static double grad(int hash, double x, double y, double z) {
      // The low four bits pick a gradient; codes 12 to 15 repeat earlier directions, so sixteen
      // codes map onto twelve edge vectors.
      int h = hash & 15;
      double u = h < 8 ? x : y;
      double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
      return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
  }

}
