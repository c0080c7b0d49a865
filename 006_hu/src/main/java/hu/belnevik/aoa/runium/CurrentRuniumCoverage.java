/*
 * Decides whether an overworld structure stamp may go ahead against StructureAuthority's published
 * reservations, but only when the authority's single error is a historical one. acquire checks the
 * request snapshot against the level and the current published scope, and returns an instance or
 * null. The instance then answers predictClear through the authority's private future method, and
 * permitsNow or permitsAfterRuinedFrameReservation after re-checking that nothing has changed. All
 * private access goes through Access, bound once when the class loads. Every failure gives null or
 * false, and calls are expected on the server thread.
 */
package hu.belnevik.aoa.runium;

import hu.belnevik.battletowers.TowerLedger;
import hu.belnevik.battletowers.TowerSafety;
import hu.belnevik.structureauthority.Catalog;
import hu.belnevik.structureauthority.StructureAuthority;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

final class CurrentRuniumCoverage {
  /**
   * acquire requires exactly one authority error, and it must be one of these two messages.
   */
  private static final Set<String> HISTORICAL = Set.of(
    "Missing or tainted three-realm Authority history", "Unknown historical structure catalogue/scope");
  /**
   * Null when binding fails, and then acquire always returns null.
   */
  private static final Access ACCESS = Access.bind();
  private final ServerLevel level;
  /**
   * The published scope seen at acquire; stillCurrent compares against it by identity.
   */
  private final Object published;
  private final Catalog catalog;
  private final TowerSafety.Snapshot snapshot;
  private final ChunkGenerator generator;
  private final RandomState random;
  private final RegistryAccess registries;
  private final StructureTemplateManager templates;

  private CurrentRuniumCoverage(ServerLevel level, Object published, Catalog catalog, TowerSafety.Snapshot snapshot) {
    this.level = level;
    this.published = published;
    this.catalog = catalog;
    this.snapshot = snapshot;
    // The generator, random state, registries and template manager are captured once because
    // predictClear passes them all to future.
    var source = level.getChunkSource();
    this.generator = source.getGenerator();
    this.random = source.getGeneratorState().randomState();
    this.registries = level.registryAccess();
    this.templates = level.getStructureTemplateManager();
  }

  static CurrentRuniumCoverage acquire(ServerLevel level, TowerSafety.Snapshot requestSnapshot) {
    // A complete snapshot, any dimension other than the overworld, or a call off the server thread
    // always yields null.
    if (ACCESS == null || requestSnapshot.complete() || level.dimension() != Level.OVERWORLD || !level.getServer().isSameThread()) return null;
    try {
      var scope = ACCESS.scope(level);
      var catalog = StructureAuthority.catalog(level);
      var errors = StructureAuthority.errors(level);
      if (scope == null || catalog == null || !catalog.verified() || errors.size() != 1 || !HISTORICAL.contains(errors.getFirst())
          || ((List<?>) ACCESS.planned.get(scope)).isEmpty()) return null;
      // The snapshot must carry the level's seed and the overworld id. Its hash must be 64
      // lowercase hex digits, a colon, then the current epoch in decimal; with epoch 7, for
      // example, only a value ending in ":7" matches.
      if (requestSnapshot.seed() != level.getSeed() || !requestSnapshot.dimension().equals(Level.OVERWORLD.identifier().toString())
          || !requestSnapshot.generatorAndPackHash().matches("[0-9a-f]{64}:" + ACCESS.currentEpoch())) return null;
      var authorized = new CurrentRuniumCoverage(level, scope, catalog, requestSnapshot);
      // Construction does not validate, so the final stillCurrent check re-reads the scope and
      // context before the instance is handed out.
      return authorized.stillCurrent() ? authorized : null;
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ambiguous) {
      return null;
    }
  }

  /**
   * A true result means clear. future is invoked statically with a null key and returns true when
   * something is predicted there, hence the negation. A fresh cached climate sampler is built on
   * every call, and any failure counts as not clear.
   */
  boolean predictClear(BoundingBox searchBox) {
    try {
      Climate.Sampler sampler = random.createClimateSampler(SamplerContext.builder().enableCaches().build());
      return !(Boolean) ACCESS.future.invoke(null, published, searchBox, null, Level.OVERWORLD, registries, generator,
        generator.getBiomeSource(), sampler, random, templates, snapshot.seed(), level);
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ambiguous) {
      return false;
    }
  }

  boolean permitsNow(BoundingBox actualStamp) {
    if (!stillCurrent()) return false;
    return hasClearReservations(published, actualStamp, null);
  }

  /**
   * This does not require the original published scope to still be current; it reads whatever
   * scope is live now, so that the caller's own ruined-frame reservation is taken into account.
   */
  boolean permitsAfterRuinedFrameReservation(BoundingBox actualStamp, BoundingBox ownRuinedBox) {
    if (!sameContext()) return false;
    try {
      var current = ACCESS.scope(level);
      return current != null && hasClearReservations(current, actualStamp, ownRuinedBox);
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ambiguous) {
      return false;
    }
  }

  /**
   * Returns false on any element that is not a Reservation. Reservations in other dimensions are
   * skipped. The first reservation equal to ruinedBox is skipped once; any other reservation
   * intersecting the stamp blocks. For example, with ruinedBox B and reservations [B, C], B is
   * skipped and only C is tested; with no B present, omitted stays false and the result is false.
   * A TowerLedger conflict also blocks.
   */
  private boolean hasClearReservations(Object holder, BoundingBox actualStamp, BoundingBox ruinedBox) {
    try {
      var dimension = level.dimension().identifier();
      boolean omitted = ruinedBox == null;
      for (var reservation : (List<?>) ACCESS.reservations.get(holder)) {
        if (!(reservation instanceof StructureAuthority.Reservation candidate)) return false;
        if (!candidate.dimension().equals(dimension.toString())) continue;
        var reservationBox = candidate.box();
        if (!omitted && reservationBox.equals(ruinedBox)) {
          omitted = true;
          continue;
        }
        if (reservationBox.intersects(actualStamp)) return false;
      }
      return omitted && !TowerLedger.conflicts(level.getChunkSource().getGeneratorState(), dimension, actualStamp);
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ambiguous) {
      return false; // Fail closed on malformed state.
    }
  }

  private boolean stillCurrent() {
    try {
      // Identity comparison: a republished scope counts as changed even if its contents are equal.
      return sameContext() && ACCESS.scope(level) == published;
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ambiguous) {
      return false;
    }
  }

  private boolean sameContext() {
    // Requires the server thread, the same catalog object, and a snapshot equal to the authority's
    // current one.
    return level.getServer().isSameThread() && StructureAuthority.catalog(level) == catalog && snapshot.equals(StructureAuthority.current(level));
  }


  private record Access(Field scopes, Field epoch, Field planned, Field reservations, Method future) {
    static Access bind() {
      try {
        var authorityType = StructureAuthority.class;
        // initialize is false, so the nested class's static initializer does not run merely to be
        // checked.
        var holderType = Class.forName(authorityType.getName() + "$Published", false, authorityType.getClassLoader());
        // Only bind against the exact class bytes these reflective lookups were written for.
        if (!exact(authorityType, "99cd11a1de08e6f1fdd0db78c281f0808b7bb8f2eeb633154ccd1e7af48138b7")
            || !exact(holderType, "1f64477ed5ef5d973d742134437524138e8e39ae401e773268b97d65acace962")) return null;
        // The key type and the future signature are resolved only after both class files match.
        var keyType = Class.forName(authorityType.getName() + "$Key", false, authorityType.getClassLoader());
        var future = authorityType.getDeclaredMethod("future", holderType, BoundingBox.class, keyType, ResourceKey.class,
          RegistryAccess.class, ChunkGenerator.class, BiomeSource.class, Climate.Sampler.class, RandomState.class,
          StructureTemplateManager.class, long.class, LevelHeightAccessor.class);
        future.setAccessible(true);
        // The holder field fnar is bound as the reservations list read by hasClearReservations.
        return new Access(field(authorityType, "SCOPES"), field(authorityType, "EPOCH"), field(holderType, "planned"),
          field(holderType, "fnar"), future);
      } catch (ReflectiveOperationException | IOException | NoSuchAlgorithmException | RuntimeException | LinkageError ambiguous) {
        return null;
      }
    }

    private static boolean exact(Class<?> type, String expected) throws IOException, NoSuchAlgorithmException {
      // Reads the class file from the class's own resource path and compares its SHA-256 in
      // lowercase hex; a missing resource gives false.
      try (var stream = type.getResourceAsStream("/" + type.getName().replace('.', '/') + ".class")) {
        return stream != null && HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(stream.readAllBytes())).equals(expected);
      }
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
      var value = type.getDeclaredField(name);
      value.setAccessible(true);
      return value;
    }

    Object scope(ServerLevel level) throws IllegalAccessException {
      // SCOPES is a static map keyed by generator state, so a level with no entry gives null.
      return ((Map<?, ?>) scopes.get(null)).get(level.getChunkSource().getGeneratorState());
    }

    long currentEpoch() throws IllegalAccessException { return ((AtomicLong) epoch.get(null)).get(); }
  }
}
