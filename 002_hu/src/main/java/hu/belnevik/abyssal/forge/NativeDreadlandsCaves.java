/*
 * Carves caves and ravines into one chunk's block array in place. Every source chunk within 8
 * chunks on each axis reseeds a Random from its own coordinates and the world seed, so each chunk
 * replays the same tunnels that start nearby and keeps only the part that falls inside itself.
 * carve chooses cave systems and rare ravines, tunnel walks a wandering path and may split in two,
 * and room turns an ellipsoid of stone into cave air or, low down, lava.
 */
package hu.belnevik.abyssal.forge;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeDreadlandsCaves {
    /**
     * The seed is the world seed and chunkX/chunkZ name the chunk being filled. The states array
     * is written through NativeDreadlandsGenerator.index, and only blocks inside this chunk ever
     * change.
     */
    public static void carve(long seed, int chunkX, int chunkZ, BlockState[] states) {
        Random random = new Random(seed);
        // These two multipliers are drawn once from the world seed, so the reseed below depends
        // only on the source coordinates and gives the same tunnels whichever chunk asks first.
        long seedX = random.nextLong();
        long seedZ = random.nextLong();

        for (int sourceX = chunkX - 8; sourceX <= chunkX + 8; sourceX++) {
            for (int sourceZ = chunkZ - 8; sourceZ <= chunkZ + 8; sourceZ++) {
                random.setSeed(sourceX * seedX ^ sourceZ * seedZ ^ seed);
                // The nested bounds skew the count toward zero. nextInt(15)+1 gives 1..15, the
                // middle draw gives 1..15 again, and the outer draw gives 0..14, so most sources
                // get 0 or 1 systems.
                int systems = random.nextInt(random.nextInt(random.nextInt(15) + 1) + 1);
                // Only one source in seven keeps its count at all.
                if (random.nextInt(7) != 0) systems = 0;

                for (int system = 0; system < systems; system++) {
                    double x = sourceX * 16 + random.nextInt(16);
                    // The height is skewed low as well: the bound is 8..127, so y lies in 0..126
                    // and is mostly small.
                    double y = random.nextInt(random.nextInt(120) + 8);
                    double z = sourceZ * 16 + random.nextInt(16);
                    int tunnels = 1;
                    // One system in four opens with a flattened room of radius 1..7 and adds 0..3
                    // extra tunnels from it.
                    if (random.nextInt(4) == 0) {
                        room(states, chunkX, chunkZ, x, y, z, 1.0F + random.nextFloat() * 6.0F, 0.5D);
                        tunnels += random.nextInt(4);
                    }
                    for (int count = 0; count < tunnels; count++) {
                        float yaw = random.nextFloat() * Mth.PI * 2.0F;
                        float pitch = (random.nextFloat() - 0.5F) * 2.0F / 8.0F;
                        float size = random.nextFloat() * 2.0F + random.nextFloat();
                        // One tunnel in ten is widened by a factor between 1 and 4.
                        if (random.nextInt(10) == 0) size *= random.nextFloat() * random.nextFloat() * 3.0F + 1.0F;
                        // Each tunnel gets its own Random seeded from this stream, so however many
                        // draws a tunnel makes, later systems still get the same values. Lengths
                        // run from 84 to 112 steps.
                        tunnel(new Random(random.nextLong()), states, chunkX, chunkZ, x, y, z, yaw, pitch, size, 0,
                                84 + random.nextInt(29), 0.5D, true);
                    }
                }

                // XORing a fixed constant gives the ravine pass a stream separate from the
                // cave-system draws above.
                random.setSeed(sourceX * seedX ^ sourceZ * seedZ ^ seed ^ 0x524156494E45L);
                // One source in fifty gets a ravine at y 20..66. A vertical scale of 3.0 makes its
                // rooms tall and narrow, and branching is off.
                if (random.nextInt(50) == 0) {
                    double x = sourceX * 16 + random.nextInt(16);
                    int y = random.nextInt(random.nextInt(40) + 8) + 20;
                    double z = sourceZ * 16 + random.nextInt(16);
                    float yaw = random.nextFloat() * Mth.PI * 2.0F;
                    float pitch = (random.nextFloat() - 0.5F) / 4.0F;
                    float size = (random.nextFloat() * 2.0F + random.nextFloat()) * 2.0F;
                    tunnel(random, states, chunkX, chunkZ, x, y, z, yaw, pitch, size, 0, 84 + random.nextInt(29), 3.0D, false);
                }
            }
        }
    }

    /**
     * Runs from step `tunnel` up to, but not including, `tunnels`, moving one block along yaw and
     * pitch each step. Each room has radius 1.5 + sin(step*PI/tunnels)*size, so the tunnel is
     * thickest in the middle. With size 2 and 100 steps, step 0 gives 1.5 and step 50 gives 3.5.
     */
    private static void tunnel(Random random, BlockState[] states, int chunkX, int chunkZ, double x, double y, double z,
                               float yaw, float pitch, float size, int tunnel, int tunnels, double vertical, boolean branchTunnel) {
        float yawChange = 0.0F;
        float pitchChange = 0.0F;
        // The split step falls in tunnels/4 .. tunnels/4 + tunnels/2 - 1, which is 25..74 for 100
        // steps. Math.max keeps the bound positive when tunnels is below 2.
        int branch = random.nextInt(Math.max(1, tunnels / 2)) + tunnels / 4;
        // One tunnel in six keeps its pitch longer (0.92 decay instead of 0.7) and so climbs or
        // drops more steeply.
        boolean close = random.nextInt(6) == 0;

        for (int step = tunnel; step < tunnels; step++) {
            double horizontal = 1.5D + Math.sin(step * Math.PI / tunnels) * size;
            x += Math.cos(yaw) * Math.cos(pitch);
            y += Math.sin(pitch);
            z += Math.sin(yaw) * Math.cos(pitch);
            pitch *= close ? 0.92F : 0.7F;
            pitch += pitchChange * 0.1F;
            yaw += yawChange * 0.1F;
            pitchChange *= 0.9F;
            yawChange *= 0.75F;
            // Pitch and yaw change as damped random walks. The changes are added scaled by 0.1 and
            // decay each step, so direction drifts smoothly rather than jumping.
            pitchChange += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
            yawChange += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;

            // At the split step, a branching tunnel larger than 1 becomes two thinner children set
            // perpendicular to it, which run from this step to the same end, and the parent stops.
            // The children pass false, so they never split again.
            if (branchTunnel && step == branch && size > 1.0F) {
                tunnel(new Random(random.nextLong()), states, chunkX, chunkZ, x, y, z, yaw - Mth.HALF_PI, pitch / 3.0F,
                        random.nextFloat() * 0.5F + 0.5F, step, tunnels, 1.0D, false);
                tunnel(new Random(random.nextLong()), states, chunkX, chunkZ, x, y, z, yaw + Mth.HALF_PI, pitch / 3.0F,
                        random.nextFloat() * 0.5F + 0.5F, step, tunnels, 1.0D, false);
                return;
            }
            // A quarter of the steps carve nothing.
            if (random.nextInt(4) != 0) {
                room(states, chunkX, chunkZ, x, y, z, horizontal, vertical);
            }

            // Stops once the squared distance to this chunk's centre, less the squared number of
            // steps left, is more than (size+18) squared. For example, with size 2, 10 steps left
            // and distance 30: 900-100=800 > 400, so the tunnel stops.
            double distanceX = x - (chunkX * 16 + 8);
            double distanceZ = z - (chunkZ * 16 + 8);
            double remaining = tunnels - step;
            if (distanceX * distanceX + distanceZ * distanceZ - remaining * remaining > (size + 18.0F) * (size + 18.0F)) {
                return;
            }
        }
    }

    /**
     * Clears an ellipsoid with horizontal radius `radius` and vertical radius
     * radius*verticalScale, clipped to this chunk's columns and to y 6..247.
     */
    private static void room(BlockState[] states, int chunkX, int chunkZ,
                             double x, double y, double z, double radius, double verticalScale) {
        // These bounds are local 0..15. If the room lies wholly outside the chunk, the minimum
        // exceeds the maximum and the loops do nothing.
        int minimumX = Math.max(0, Mth.floor(x - radius) - chunkX * 16);
        int maximumX = Math.min(15, Mth.floor(x + radius) - chunkX * 16);
        int minimumZ = Math.max(0, Mth.floor(z - radius) - chunkZ * 16);
        int maximumZ = Math.min(15, Mth.floor(z + radius) - chunkZ * 16);
        int minimumY = Math.max(6, Mth.floor(y - radius * verticalScale));
        int maximumY = Math.min(247, Mth.floor(y + radius * verticalScale));

        for (int localX = minimumX; localX <= maximumX; localX++) {
            // Block centres (+0.5) are divided by the radius, so the test below checks against a
            // unit sphere.
            double dx = (localX + chunkX * 16 + 0.5D - x) / radius;
            for (int localZ = minimumZ; localZ <= maximumZ; localZ++) {
                double dz = (localZ + chunkZ * 16 + 0.5D - z) / radius;
                for (int y2 = minimumY; y2 <= maximumY; y2++) {
                    double dy = (y2 + 0.5D - y) / (radius * verticalScale);
                    // Cells with dy <= -0.7 are skipped, which leaves the bottom of each ellipsoid
                    // uncarved as a flat floor.
                    if (dx * dx + dy * dy + dz * dz >= 1.0D || dy <= -0.7D) continue;
                    int index = NativeDreadlandsGenerator.index(localX, y2, localZ);
                    BlockState state = states[index];
                    // Only the two stone kinds are replaced, and every other block is left as it
                    // is.
                    if (!state.is(NativeDreadlands.STONE.get()) && !state.is(NativeDreadlands.ABYSSALNITE_STONE.get())) continue;
                    // Cells below y 11 become lava rather than air.
                    states[index] = y2 < 11 ? Blocks.LAVA.defaultBlockState() : Blocks.CAVE_AIR.defaultBlockState();
                }
            }
        }
    }

    private NativeDreadlandsCaves() {
    }
}
