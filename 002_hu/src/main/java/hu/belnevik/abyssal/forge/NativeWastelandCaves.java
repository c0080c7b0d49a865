/*
 * Carves caves into one Wasteland chunk's block array in place, the plain counterpart of
 * NativeDreadlandsCaves: every source chunk within 8 chunks reseeds a Random from its own
 * coordinates and the world seed, so each chunk replays the tunnels that start nearby and keeps
 * the part inside itself. Tunnels wander without splitting; rooms turn abyssal stone and sand into
 * cave air, or liquid coralium below y 11.
 */
package hu.belnevik.abyssal.forge;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeWastelandCaves {
    /** states is indexed through NativeWastelandGenerator.index; only this chunk's cells change. */
    public static void carve(long seed, int chunkX, int chunkZ, BlockState[] states) {
        Random random = new Random(seed);
        long seedX = random.nextLong(), seedZ = random.nextLong();
        for (int sourceX = chunkX - 8; sourceX <= chunkX + 8; sourceX++) {
            for (int sourceZ = chunkZ - 8; sourceZ <= chunkZ + 8; sourceZ++) {
                random.setSeed(sourceX * seedX ^ sourceZ * seedZ ^ seed);
                // Skewed toward zero, and only one source in seven has any system.
                int systems = random.nextInt(random.nextInt(random.nextInt(15) + 1) + 1);
                if (random.nextInt(7) != 0) continue;
                for (int system = 0; system < systems; system++) {
                    double x = sourceX * 16 + random.nextInt(16), y = random.nextInt(random.nextInt(120) + 8), z = sourceZ * 16 + random.nextInt(16);
                    float yaw = random.nextFloat() * Mth.PI * 2.0F, pitch = (random.nextFloat() - 0.5F) / 4.0F;
                    float size = random.nextFloat() * 2.0F + random.nextFloat();
                    tunnel(new Random(random.nextLong()), states, chunkX, chunkZ, x, y, z, yaw, pitch, size, 84 + random.nextInt(29));
                }
            }
        }
    }

    /** Moves one block a step; the room radius is 1.5 + sin(step*PI/steps)*size, widest midway. */
    private static void tunnel(Random random, BlockState[] states, int chunkX, int chunkZ, double x, double y, double z,
                               float yaw, float pitch, float size, int steps) {
        float yawChange = 0.0F, pitchChange = 0.0F;
        for (int step = 0; step < steps; step++) {
            x += Math.cos(yaw) * Math.cos(pitch);
            y += Math.sin(pitch);
            z += Math.sin(yaw) * Math.cos(pitch);
            pitch = pitch * 0.7F + pitchChange * 0.1F;
            yaw += yawChange * 0.1F;
            pitchChange = pitchChange * 0.9F + (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
            yawChange = yawChange * 0.75F + (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;
            if (random.nextInt(4) != 0) room(states, chunkX, chunkZ, x, y, z, 1.5D + Math.sin(step * Math.PI / steps) * size);
            double dx = x - (chunkX * 16 + 8), dz = z - (chunkZ * 16 + 8), left = steps - step;
            // Too far from this chunk to come back within the steps left.
            if (dx * dx + dz * dz - left * left > (size + 18.0F) * (size + 18.0F)) return;
        }
    }

    /** Clears a flat-floored sphere clipped to this chunk's columns and to y 6..247. */
    private static void room(BlockState[] states, int chunkX, int chunkZ, double x, double y, double z, double radius) {
        int minX = Math.max(0, Mth.floor(x - radius) - chunkX * 16), maxX = Math.min(15, Mth.floor(x + radius) - chunkX * 16);
        int minZ = Math.max(0, Mth.floor(z - radius) - chunkZ * 16), maxZ = Math.min(15, Mth.floor(z + radius) - chunkZ * 16);
        int minY = Math.max(6, Mth.floor(y - radius)), maxY = Math.min(247, Mth.floor(y + radius));
        for (int lx = minX; lx <= maxX; lx++)
            for (int lz = minZ; lz <= maxZ; lz++)
                for (int ly = minY; ly <= maxY; ly++) {
                    double dx = (lx + chunkX * 16 + 0.5D - x) / radius, dy = (ly + 0.5D - y) / radius, dz = (lz + chunkZ * 16 + 0.5D - z) / radius;
                    if (dx * dx + dy * dy + dz * dz >= 1.0D || dy <= -0.7D) continue;
                    int index = NativeWastelandGenerator.index(lx, ly, lz);
                    BlockState state = states[index];
                    if (!state.is(NativeWasteland.STONE.get()) && !state.is(NativeWasteland.SAND.get()) && !state.is(NativeWasteland.FUSED_SAND.get())) continue;
                    states[index] = ly < 11 ? NativeWasteland.CORALIUM_BLOCK.get().defaultBlockState() : Blocks.CAVE_AIR.defaultBlockState();
                }
    }

    private NativeWastelandCaves() {
    }
}
