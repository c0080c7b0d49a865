/*
 * Guards tower placement against protected structures through a single pluggable Authority that
 * can be installed only once; with none installed, every reservation is refused. reserve checks
 * the authority's snapshot against the level's seed and dimension, pads the tower box, and asks
 * the authority to reserve and confirm it, returning a Permit. The Permit's revalidate repeats
 * that confirmation just before blocks are written.
 */
package hu.belnevik.battletowers;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class TowerSafety {
  private static volatile Authority authority;

  public record Snapshot(
      long seed, String dimension, String generatorAndPackHash, boolean complete) {}

  public interface Authority {
    Snapshot snapshot(ServerLevel level);

    default Snapshot current(ServerLevel level) { return snapshot(level); }

    default boolean stillMatches(ServerLevel level, Snapshot s) { return s != null && s.complete() && s.equals(current(level)); }

    boolean reserve(ServerLevel level, BoundingBox padded, Snapshot snapshot);

    boolean stillValid(ServerLevel level, BoundingBox padded, Snapshot snapshot);
  }

  /**
   * synchronized so that two concurrent installs cannot both pass the null check.
   */
  public static synchronized void install(Authority installed) {
    if (authority != null) {
      throw new IllegalStateException("Battle Towers safety authority already installed");
    }
    authority = Objects.requireNonNull(installed);
  }

  public static boolean available() {
    return authority != null;
  }

  static Permit reserve(ServerLevel level, BoundingBox exact) {
    Authority installed = authority;
    if (installed == null) {
      throw new IllegalStateException("Unknown structure coverage: Battle Towers placement rejected");
    }
    Snapshot snapshot = installed.snapshot(level);
    // The snapshot must be complete, carry a nonblank hash, and match this level's seed and
    // dimension string.
    if (snapshot == null
        || !snapshot.complete()
        || snapshot.seed() != level.getSeed()
        || !snapshot.dimension().equals(level.dimension().identifier().toString())
        || snapshot.generatorAndPackHash() == null
        || snapshot.generatorAndPackHash().isBlank()) {
      throw new IllegalStateException("Incomplete or mismatched structure snapshot");
    }
    // Pads by 8 on every axis, so a box spanning 0 to 15 becomes -8 to 23.
    BoundingBox padded =
        new BoundingBox(
            exact.minX() - 8,
            exact.minY() - 8,
            exact.minZ() - 8,
            exact.maxX() + 8,
            exact.maxY() + 8,
            exact.maxZ() + 8);
    if (!installed.reserve(level, padded, snapshot) || !installed.stillValid(level, padded, snapshot)) {
      throw new IllegalStateException("Protected structure collision or stale coverage");
    }
    return new Permit(installed, snapshot, padded);
  }

  record Permit(Authority owner, Snapshot snapshot, BoundingBox padded) {
    void revalidate(ServerLevel level) {
      if (authority != owner || !owner.stillValid(level, padded, snapshot)) {
        throw new IllegalStateException("Structure safety snapshot changed before write");
      }
    }
  }

  private TowerSafety() {}
}
