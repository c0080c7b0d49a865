/*
 * Answers whether a bounding box, grown by 8 blocks on every side, meets a structure or a
 * reservation. It scans every chunk the grown box covers, using only chunks already present and
 * far enough along, checks the structure starts stored there and the starts their references point
 * to, and finally reads the reservation file from the world folder. Any missing chunk, missing
 * start or unreadable data answers true.
 */
package hu.belnevik.abyssal.forge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Decides whether a volume lies near a structure or a recorded reservation. No nearby chunk is
 * loaded; an ungenerated or too-early chunk deliberately counts as protected.
 */
public final class NativeWastelandProtection {

  private NativeWastelandProtection() {
  }

  /**
   * getChunk is called with load false, so only chunks the level already holds are returned;
   * non-proto chunks count as complete, while a proto chunk must have reached status.
   */
  private static ChunkAccess available(WorldGenLevel level, int x, int z, ChunkStatus status) {
    if (!level.hasChunk(x, z)) {
      return null;
    }
    ChunkAccess chunk = level.getChunk(x, z, ChunkStatus.EMPTY, false);
    return !(chunk instanceof ProtoChunk proto)
        || proto.getPersistedStatus().isOrAfter(status) ? chunk : null;
  }

  public static boolean protectedVolume(WorldGenLevel level, BoundingBox volume) {
    BoundingBox expanded = new BoundingBox(volume.minX() - 8, volume.minY() - 8, volume.minZ() - 8,
        volume.maxX() + 8, volume.maxY() + 8, volume.maxZ() + 8);
    HashSet<Ref> referencesChecked = new HashSet<>();
    // floorDiv keeps negative coordinates in the right chunk; an expanded x range of -3 to 28
    // covers chunks -1 to 1.
    for (int x = Math.floorDiv(expanded.minX(), 16); x <= Math.floorDiv(expanded.maxX(), 16); x++) {
      for (int z = Math.floorDiv(expanded.minZ(), 16); z <= Math.floorDiv(expanded.maxZ(), 16); z++) {
        ChunkAccess chunk = available(level, x, z, ChunkStatus.STRUCTURE_REFERENCES);
        if (chunk == null) {
          return true;
        }
        for (StructureStart start : chunk.getAllStarts().values()) {
          if (start.isValid() && start.getBoundingBox().intersects(expanded)) {
            return true;
          }
        }
        for (var entry : chunk.getAllReferences().entrySet()) {
          for (long packed : entry.getValue()) {
            // A reference seen from several chunks is resolved only once per call.
            if (!referencesChecked.add(new Ref(entry.getKey(), packed))) {
              continue;
            }
            ChunkPos pos = ChunkPos.unpack(packed);
            ChunkAccess adjacent = available(level, pos.x(), pos.z(), ChunkStatus.STRUCTURE_STARTS);
            if (adjacent == null) {
              return true;
            }
            StructureStart start = adjacent.getStartForStructure(entry.getKey());
            // A reference whose start is gone or invalid also counts as protected.
            if (start == null || !start.isValid() || start.getBoundingBox().intersects(expanded)) {
              return true;
            }
          }
        }
      }
    }
    // Reservations recorded in the world's data folder; unreadable data counts as protected.
    var server = level.getLevel().getServer();
    // Read and decompressed on each call that passes the structure checks; a missing file means no
    // reservations.
    Path reservationFile = server.getWorldPath(LevelResource.ROOT)
        .resolve("data/roguelike/structure_reservations.dat");
    if (Files.notExists(reservationFile)) {
      return false;
    }
    try {
      CompoundTag root = NbtIo.readCompressed(reservationFile, NbtAccounter.unlimitedHeap());
      Tag rawReservations = root.getCompoundOrEmpty("data").get("reservations");
      if (!(rawReservations instanceof ListTag reservations)) {
        return true;
      }
      for (Tag element : reservations) {
        if (!(element instanceof CompoundTag reservation)) {
          return true;
        }
        // A missing dimension or unparsable box throws and is caught below, answering true.
        String dimension = reservation.getString("dimension").orElseThrow();
        BoundingBox box = BoundingBox.CODEC.parse(NbtOps.INSTANCE,
            reservation.get("box")).getOrThrow();
        // Compares the dimension identifier as a string.
        if (dimension.equals(level.getLevel().dimension().identifier().toString())
            && box.intersects(expanded)) {
          return true;
        }
      }
    } catch (Exception exception) {
      return true;
    }
    return false;
  }

  /**
   * Key for the deduplication set; record equality compares structure and packed chunk.
   */
  private record Ref(Structure structure, long packedChunk) {
  }
}
