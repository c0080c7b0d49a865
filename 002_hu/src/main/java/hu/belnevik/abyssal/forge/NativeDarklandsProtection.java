/*
 * Reports whether a structure volume would clash with protected ground, using an 8-block margin on
 * every side. It first asks NativeStructureVolumes about the padded box. Then it reads the
 * reservation list from the world save and matches entries by dimension and overlap. Any missing,
 * malformed or unreadable entry counts as protected.
 */
package hu.belnevik.abyssal.forge;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.LevelResource;

public final class NativeDarklandsProtection {
    public static boolean protectedVolume(WorldGenLevel world, BoundingBox volume) {
        // The padding turns a box spanning 0..10 on an axis into -8..18. Both the structure check
        // and the reservation checks use this padded box.
        BoundingBox padded = new BoundingBox(volume.minX() - 8, volume.minY() - 8, volume.minZ() - 8, volume.maxX() + 8, volume.maxY() + 8, volume.maxZ() + 8);
        if (NativeStructureVolumes.protectedVolume(world, padded)) {
            return true;
        }
        Path file = world.getLevel().getServer().getWorldPath(LevelResource.ROOT).resolve("data/roguelike/structure_reservations.dat");
        // With no reservation file there is nothing to overlap, so only the structure check above
        // can protect the volume.
        if (Files.notExists(file)) {
            return false;
        }
        // Any unreadable or malformed reservation data is treated as protected.
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            CompoundTag data = root.getCompoundOrEmpty("data");
            Tag tag = data.get("reservations");
            if (!(tag instanceof ListTag list)) {
                return true;
            }
            for (var entry : list) {
                if (!(entry instanceof CompoundTag value)) {
                    return true;
                }
                // A missing dimension or an unparsable box throws, and the catch below turns that
                // into true.
                String dimension = value.getString("dimension").orElseThrow();
                BoundingBox box = BoundingBox.CODEC.parse(NbtOps.INSTANCE, value.get("box")).getOrThrow();
                // Dimensions are compared as identifier strings, so a box reserved in another
                // dimension never blocks this one.
                if (dimension.equals(world.getLevel().dimension().identifier().toString()) && box.intersects(padded)) {
                    return true;
                }
            }
            return false;
        } catch (Exception failure) {
            return true;
        }
    }
    private NativeDarklandsProtection() {}
}
