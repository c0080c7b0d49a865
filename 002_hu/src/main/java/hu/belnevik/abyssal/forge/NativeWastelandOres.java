/*
 * Places the wasteland dimension's ore veins for one feature placement. place runs only in
 * NativeWasteland.DIMENSION and calls ore for each ore type a random number of times, all drawing
 * from one RandomSource; ore picks a vein centre, asks NativeWastelandProtection whether the
 * surrounding volume is protected, and only then calls vein to replace stone. The static counters
 * and lastOrigin record each attempt's outcome and are shared by every call on every thread.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.RegistryObject;

/**
 * Scatters the wasteland dimension's ores as veins replacing {@code STONE}, skipping any vein whose
 * volume touches a protected structure or reservation.
 */
public record NativeWastelandOres() implements Feature {

  /**
   * The record has no fields, so every decode yields a new empty instance.
   */
  public static final MapCodec<NativeWastelandOres> CODEC = MapCodec.unit(NativeWastelandOres::new);

  /** Diagnostics: placement submissions, protection refusals, and veins that wrote at least one block. */
  public static final java.util.concurrent.atomic.AtomicInteger attempted =
      new java.util.concurrent.atomic.AtomicInteger();
  public static final java.util.concurrent.atomic.AtomicInteger blocked =
      new java.util.concurrent.atomic.AtomicInteger();
  public static final java.util.concurrent.atomic.AtomicInteger placed =
      new java.util.concurrent.atomic.AtomicInteger();
  /** Origin of the most recent placement submission. */
  public static volatile String lastOrigin = "";

  public MapCodec<NativeWastelandOres> codec() {
    return CODEC;
  }

  /** One vein seeded at a random spot of the chunk: skipped when its volume is protected. */
  private static void ore(WorldGenLevel level, ChunkGenerator generator, RandomSource random,
      BlockPos origin, Block ore, int size, int minY, int maxYOffset) {
    // With minY 5 and maxYOffset 30 the centre lies 5 to 34 blocks above origin's y and 0 to 15
    // blocks across in x and z.
    BlockPos center = origin.offset(random.nextInt(16), minY + random.nextInt(maxYOffset), random.nextInt(16));
    attempted.incrementAndGet();
    // Written before the protection check, so it also records refused attempts.
    lastOrigin = center.toString();
    // The checked volume is centred at center + (8, 0, 8), matching the +8 shift vein applies to
    // its run.
    if (NativeWastelandProtection.protectedVolume(level, NativeProtectedOreFeature.volume(center.offset(8, 0, 8),
        size))) {
      blocked.incrementAndGet();
    } else if (vein(level, random, center, ore, size)) {
      placed.incrementAndGet();
    }
  }

  /**
   * Carves one blob-vein around {@code origin}: a diagonal run of {@code size} small spheres whose radius
   * swells at the midpoint, replacing {@code STONE} between y 6 and 255 ({@code setBlock} with {@code UPDATE_CLIENTS}).
   */
  private static boolean vein(WorldGenLevel level, RandomSource random, BlockPos origin, Block ore,
      int size) {
    // The run's ends sit on opposite sides of origin + (8, 8) along a random horizontal direction,
    // each size/8 away; size 8 at angle 0 runs from z + 9 to z + 7 at x + 8. Both end heights lie
    // 0 to 2 below origin's y.
    double angle = random.nextFloat() * Math.PI;
    double sizeF = (double) size;
    double xSpread = Math.sin(angle) * sizeF / 8.0;
    double zSpread = Math.cos(angle) * sizeF / 8.0;
    double x1 = origin.getX() + 8 + xSpread;
    double x2 = origin.getX() + 8 - xSpread;
    double z1 = origin.getZ() + 8 + zSpread;
    double z2 = origin.getZ() + 8 - zSpread;
    double y1 = origin.getY() + random.nextInt(3) - 2;
    double y2 = origin.getY() + random.nextInt(3) - 2;
    boolean any = false;
    for (int p = 0; p < size; p++) {
      // lerp stops at (size - 1) / size, so the last blob falls one step short of the far end.
      double lerp = (double) p / sizeF;
      double cx = x1 + (x2 - x1) * lerp;
      double cy = y1 + (y2 - y1) * lerp;
      double cz = z1 + (z2 - z1) * lerp;
      double blobRadius = random.nextDouble() * sizeF / 16.0;
      // The radius is at least 0.5 and peaks mid-run where sin is 1; for size 8 blobRadius is
      // below 0.5, so radius stays under 1.
      double radius = ((Math.sin(Math.PI * lerp) + 1.0) * blobRadius + 1.0) / 2.0;
      int bx1 = (int) Math.floor(cx - radius);
      int bx2 = (int) Math.floor(cx + radius);
      int by1 = (int) Math.floor(cy - radius);
      int by2 = (int) Math.floor(cy + radius);
      int bz1 = (int) Math.floor(cz - radius);
      int bz2 = (int) Math.floor(cz + radius);
      for (int x = bx1; x <= bx2; x++) {
        for (int y = by1; y <= by2; y++) {
          for (int z = bz1; z <= bz2; z++) {
            double dx = ((double) x + 0.5D - cx) / radius;
            double dy = ((double) y + 0.5D - cy) / radius;
            double dz = ((double) z + 0.5D - cz) / radius;
            // Only blocks whose centres lie strictly inside the sphere are considered.
            if (dx * dx + dy * dy + dz * dz >= 1.0D) {
              continue;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (y < 6 || y >= 256) {
              continue;
            }
            // Only writable STONE is replaced, so other ores and non-stone blocks are left alone;
            // any reports whether at least one block changed, which ore uses for the placed count.
            if (level.ensureCanWrite(pos) && level.getBlockState(pos).is(NativeWasteland.STONE.get())) {
              level.setBlock(pos, ore.defaultBlockState(), Block.UPDATE_CLIENTS);
              any = true;
            }
          }
        }
      }
    }
    return any;
  }

  @Override
  public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
    // Only the native dimension is ours.
    if (!level.getLevel().dimension().equals(NativeWasteland.DIMENSION)) {
      return false;
    }

    // coralium is shared: it sets the pearl vein count and is the base of the coralium vein count.
    int coralium = 3 + random.nextInt(6);
    for (int i = 0; i < 8; i++) {
      ore(level, generator, random, origin, NativeWasteland.LIQUIFIED_ORE.get(),
          1 + random.nextInt(4), 5, 30);
    }
    // The bound is recomputed on every check, each time drawing another nextInt(3) from the shared
    // random, so the count lies between coralium + 5 and coralium + 7.
    for (int i = 0; i < coralium + 5 + random.nextInt(3); i++) {
      ore(level, generator, random, origin, NativeWasteland.CORALIUM_ORE.get(),
          2 + random.nextInt(8), 5, 75);
    }
    for (RegistryObject<Block> metal : List.of(NativeWasteland.NITRE_ORE,
        NativeWasteland.IRON_ORE, NativeWasteland.COPPER_ORE)) {
      for (int i = 0; i < 8; i++) {
        ore(level, generator, random, origin, metal.get(), 2 + random.nextInt(6), 5, 60);
      }
    }
    for (int i = 0; i < 5; i++) {
      ore(level, generator, random, origin, NativeWasteland.GOLD_ORE.get(), 2 + random.nextInt(3), 5, 35);
    }
    for (int i = 0; i < 5; i++) {
      ore(level, generator, random, origin, NativeWasteland.DIAMOND_ORE.get(), 1 + random.nextInt(4), 5, 20);
    }
    for (int i = 0; i < coralium; i++) {
      ore(level, generator, random, origin, NativeWasteland.PEARL_ORE.get(), 1 + random.nextInt(4), 5, 15);
    }
    for (int i = 0; i < 8; i++) {
      ore(level, generator, random, origin, NativeWasteland.TIN_ORE.get(), 2 + random.nextInt(6), 5, 60);
    }
    // Returns true once the dimension matches, even if every vein was refused or wrote nothing.
    return true;
  }
}
