/*
 * Keeps, per structure-generation state, a published record of which protected structures each
 * level may still generate, and answers whether a box may be claimed without colliding with them.
 * `publish` validates every protected structure set, fingerprints the generator, registries and
 * worldgen resources, and stores a `Published` scope in `SCOPES`. Later queries accept a scope
 * only while its epoch, config fingerprint and certificate still hold. `future` predicts starts
 * chunk by chunk through each structure's own `generate`, and caches the resulting write volumes
 * in the scope. `allowCqr` and `beforeNativeWrite` gate modded placement against reservations and
 * earlier starts, and `canReserve` chains every check. Any doubt (stale scope, exception, work
 * limit) answers "conflict".
 */
package hu.belnevik.structureauthority;

import com.mojang.serialization.JsonOps;

import dev.torretec.forgeweave.config.ForgeweaveConfig;

import hu.belnevik.battletowers.TowerLedger;
import hu.belnevik.battletowers.TowerSafety;
import hu.belnevik.fnar.forge.NativeReservations;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class StructureAuthority {
    /**
     * Weak keys let a scope disappear with its generator state; the synchronized wrapper still
     * needs explicit `synchronized(SCOPES)` blocks wherever a read and a later write must act as
     * one step.
     */
    static final Map<ChunkGeneratorStructureState,Published> SCOPES=Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per-thread nesting depth of prediction calls to `Structure.generate`, so that `allowCqr` can
     * tell a prediction from real placement and does not recurse into itself.
     */
    private static final ThreadLocal<Integer> PREDICTING=ThreadLocal.withInitial(()->Integer.valueOf(0));
    /**
     * Each scope records the epoch it was built in; `invalidate` increments it, so every earlier
     * scope fails `valid` and `current` even if it was still in `SCOPES`.
     */
    private static final AtomicLong EPOCH=new AtomicLong();
    public static final Set<String> VANILLA=Set.of("minecraft:stronghold","minecraft:trial_chambers","minecraft:village_plains","minecraft:village_desert","minecraft:village_savanna","minecraft:village_taiga","minecraft:village_snowy");
    /**
     * Anything outside the "minecraft" namespace is protected, plus the listed vanilla ids; e.g.
     * "minecraft:mineshaft" is not, "minecraft:stronghold" is.
     */
    public static boolean isProtected(String id) { return VANILLA.contains(id)||!id.startsWith("minecraft:"); }
    public static boolean predictionInProgress() { return PREDICTING.get().intValue()>0; }
    /**
     * Clearing alone would not be enough, because a caller may still hold a `Published` reference;
     * the epoch bump makes that reference fail too.
     */
    public static void invalidate() { EPOCH.incrementAndGet(); SCOPES.clear(); }
    /**
     * With no scope for the level's generator state, a single error is reported rather than an
     * empty list, so an unpublished level never looks error-free.
     */
    public static List<String> errors(ServerLevel level) { Published p=SCOPES.get(level.getChunkSource().getGeneratorState()); return p==null?List.of("No published scope"):p.errors; }
    public static Catalog catalog(ServerLevel level) { Published p=SCOPES.get(level.getChunkSource().getGeneratorState()); return p==null?null:p.catalog; }

    /**
     * Builds a fresh scope for every level from one catalogue; the scope is stored even when it
     * has errors, but then its certificate is incomplete and `valid` rejects it.
     */
    static void publish(MinecraftServer server, Catalog catalog) {
        // Must run on the server thread; the reservation snapshot is taken once and shared by
        // every level's scope.
        main(server); List<Reservation> reservations=reservationSnapshot(server);
        TowerLedger.publish(server);
        for (ServerLevel level:server.getAllLevels()) {
            // Catalogue errors are copied into every level, so a faulty catalogue leaves each
            // level with an incomplete certificate.
            ServerChunkCache cache=level.getChunkSource(); ArrayList<String> errors=new ArrayList<>(catalog.errors); ArrayList<Planned> planned=new ArrayList<>();
            String generatorName=cache.getGenerator().getClass().getName();
            // Only generators named here, or those one of the source adapters accepts for this
            // level, are trusted; anything else becomes an error but the rest of the audit still
            // runs.
            if (!Set.of("net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator","net.minecraft.world.level.levelgen.FlatLevelSource","hu.belnevik.futurepreservation.worldgen.LegacyFrozenTerrainGenerator").contains(generatorName)&&
                    !AbyssalNativeSource.generator(level,catalog)&&!AoaDeeplandsSource.generator(level,catalog)&&
                    !AoaCrysteviaSource.generator(level,catalog)&&!AoaImmortallisSource.generator(level,catalog)&&
                    !AoaAncientCavernSource.generator(level,catalog)&&!AoaAbyssSource.generator(level,catalog)&&
                    !AoaBarathosSource.generator(level,catalog)&&!AoaCreeponiaSource.generator(level,catalog)) errors.add("Unknown generator "+generatorName);
            for (Holder<StructureSet> set:cache.getGeneratorState().possibleStructureSets()) {
                StructurePlacement placement=set.value().placement();
                for (StructureSet.StructureSelectionEntry entry:set.value().structures()) {
                    // A structure with no registry key gets "<inline>", which is not in the
                    // "minecraft" namespace and so counts as protected and then fails the rule
                    // lookup.
                    String id=entry.structure().unwrapKey().map(x->x.identifier().toString()).orElse("<inline>");
                    if (!isProtected(id)) continue;
                    // Each protected entry must pass every check below in turn; the first failure
                    // records one error and skips the entry, so it is never planned.
                    Catalog.Rule rule=catalog.rules.get(id); if (rule==null) {errors.add("Unknown active structure "+id);continue;}
                    // The rule pins the exact runtime class, so a replaced structure
                    // implementation with the same id is rejected.
                    if (!entry.structure().value().getClass().getName().equals(rule.javaClass())) {errors.add("Changed structure implementation "+id);continue;}
                    if (!(placement instanceof RandomSpreadStructurePlacement)&&!(placement instanceof ConcentricRingsStructurePlacement)&&!AbyssalNativeSource.placement(placement,id)) {errors.add("Unknown placement "+id);continue;}
                    // Spacing is later used as a divisor in `floorDiv`, so zero or negative
                    // spacing must never reach `future`.
                    if (placement instanceof RandomSpreadStructurePlacement random&&random.spacing()<=0) {errors.add("Invalid spacing "+id);continue;}
                    // `future` needs the ring list; a null here would otherwise surface only
                    // during prediction.
                    if (placement instanceof ConcentricRingsStructurePlacement rings&&cache.getGeneratorState().getRingPositionsFor(rings)==null) {errors.add("Missing concentric positions "+id);continue;}
                    planned.add(new Planned(entry.structure(),placement,rule));
                }
            }
            // These defaults survive only when fingerprinting throws, leaving the level with hash
            // "unknown" and an error.
            String hash="unknown";Set<String> predecessors=Set.of();
            try {
                var ops=RegistryOps.create(JsonOps.INSTANCE,level.registryAccess());
                // Fields are joined with '|' in fixed order: catalogue hash, config, seed,
                // dimension, height range, then the encoded generator and dimension type.
                StringBuilder fingerprint=new StringBuilder(catalog.hash).append('|').append(configFingerprint())
                        .append('|').append(level.getSeed()).append('|').append(level.dimension().identifier()).append('|').append(level.getMinY()).append('|').append(level.getMaxY());
                fingerprint.append('|').append(ChunkGenerator.CODEC.encodeStart(ops,cache.getGenerator()).getOrThrow());
                fingerprint.append("|dimension_type=").append(DimensionType.DIRECT_CODEC.encodeStart(ops,level.dimensionType()).getOrThrow());
                // The identity part is taken before any per-structure data, so `HistoricalScopes`
                // can match older scopes of the same world even after structure definitions
                // changed.
                String identityFingerprint=fingerprint.toString();
                for (Planned value:planned) {
                    fingerprint.append('|').append(value.rule.id()).append(':').append(Structure.DIRECT_CODEC.encodeStart(ops,value.holder.value()).getOrThrow());
                    // Biome ids are sorted so that registry iteration order cannot change the
                    // hash; an unkeyed biome throws and lands in the catch below.
                    value.holder.value().biomes().stream().map(b->b.unwrapKey().orElseThrow().identifier().toString()).sorted().forEach(b->fingerprint.append('|').append(b));
                }
                // Every worldgen JSON visible to the resource manager is hashed, in sorted id
                // order, so the hash changes when any of those files does.
                Map<Identifier,Resource> resources=server.getResourceManager().listResources("worldgen",id->id.getPath().endsWith(".json"));
                for (Identifier id:resources.keySet().stream().sorted().toList()) try (InputStream stream=resources.get(id).open()) {
                    fingerprint.append('|').append(id).append('=').append(Catalog.sha(stream.readAllBytes()));
                }
                hash=Catalog.sha(fingerprint.toString().getBytes(StandardCharsets.UTF_8));
                predecessors=HistoricalScopes.predecessors(level,identityFingerprint,planned,resources,ops);
            } catch (Exception exception) { errors.add("Cannot fingerprint generator/registry: "+exception); hash="unknown"; }
            // History is only consulted for a scope that is otherwise clean; a rejected history
            // turns it into an errored scope.
            if (errors.isEmpty()&&!WorldHistory.accept(server,level,hash,predecessors)) errors.add("Unknown historical structure catalogue/scope");
            // The token combines content hash and current epoch, so the certificate built from it
            // differs after every `invalidate`.
            String token=hash+":"+EPOCH.get();
            SCOPES.put(cache.getGeneratorState(),new Published(level,catalog,planned,reservations,token,errors));
        }
    }

    /**
     * Ordered by id, then chunk x, then chunk z. `future` uses this order to skip modded starts
     * that sort at or after the start being checked, so of two overlapping modded starts only the
     * later one sees the other as a conflict.
     */
    record Key(String id,int x,int z) implements Comparable<Key> {
        public int compareTo(Key o) {
            int c=id.compareTo(o.id); if (c!=0) return c;
            c=Integer.compare(x,o.x); return c!=0?c:Integer.compare(z,o.z);
        }
    }
    /**
     * The box passes through `Volumes.copy` both on construction and on every read of `box()`.
     */
    public record Reservation(String dimension,BoundingBox box) {
        public Reservation { box=Volumes.copy(box); }
        public BoundingBox box() { return Volumes.copy(box); }
    }
    /**
     * One protected structure entry that passed the audit, with the placement of its set and its
     * catalogue rule.
     */
    record Planned(Holder<Structure> holder,StructurePlacement placement,Catalog.Rule rule) {}

    /**
     * Merges both reservation stores into one immutable list, using the dimension's string form as
     * the key in both cases.
     */
    private static List<Reservation> reservationSnapshot(MinecraftServer server) {
        ArrayList<Reservation> out=new ArrayList<>();
        for (NativeReservations.Entry entry:NativeReservations.store(server).snapshot()) out.add(new Reservation(entry.dimension().toString(),entry.box()));
        for (AuxiliaryReservations.Entry entry:AuxiliaryReservations.store(server).snapshot()) out.add(new Reservation(entry.dimension(),entry.box()));
        return List.copyOf(out);
    }

    /** Replaces each published scope with a copy carrying the current reservation snapshot, unless it changed meanwhile. */
    public static void publishReservations(MinecraftServer server) {
        // Replacements are built outside the publication monitor; the second phase only installs
        // them where nothing changed meanwhile.
        main(server); List<Reservation> reservations=reservationSnapshot(server);
        LinkedHashMap<ChunkGeneratorStructureState,Published> expected=new LinkedHashMap<>();
        LinkedHashMap<ChunkGeneratorStructureState,Published> replacement=new LinkedHashMap<>();
        for (ServerLevel level:server.getAllLevels()) {
            ChunkGeneratorStructureState state=level.getChunkSource().getGeneratorState(); Published old;
            // The scope object read here is remembered by identity; it is the expected value for
            // the compare-and-set below.
            synchronized(SCOPES){old=SCOPES.get(state);}
            // Levels with no scope stay without one; reservations alone never create a scope.
            if (old!=null){expected.put(state,old);replacement.put(state,new Published(old,reservations));}
        }
        // Taking the publication monitor first, then `SCOPES`, installs each copy only if the
        // entry is still the same object read above. A concurrent `publish`, removal or
        // invalidation therefore wins.
        synchronized(PublicationGate.monitor(server)){synchronized(SCOPES){for (var e:replacement.entrySet()) if(SCOPES.get(e.getKey())==expected.get(e.getKey())) SCOPES.put(e.getKey(),e.getValue());}}
    }

    /**
     * Immutable snapshot of one level's audit plus a mutable prediction cache;
     * `SCOPES.get(state)==p` checks throughout the class detect when it has been replaced.
     */
    static final class Published {
        /**
         * The resource manager is kept only as an object to compare by identity in `current`,
         * which detects a resource reload.
         */
        final ServerLevel level; final Catalog catalog; final ChunkGeneratorStructureState state; final ChunkGenerator generator; final Object resources;
        final List<Planned> planned; final List<Reservation> fnar; final String liveConfig; final long epoch;
        final TowerSafety.Snapshot certificate; final List<String> errors;
        /**
         * Maps a start key to its predicted final write volume, or empty when the structure does
         * not generate there. Capped at 16384 entries by the writers.
         */
        final ConcurrentMap<Key,Optional<BoundingBox>> starts=new ConcurrentHashMap<>();

        /**
         * The `hash` argument receives the hash-plus-epoch token from `publish`.
         */
        Published(ServerLevel level,Catalog catalog,List<Planned> planned,List<Reservation> fnar,String hash,List<String> errors) {
            this.level=level; this.catalog=catalog; state=level.getChunkSource().getGeneratorState(); generator=level.getChunkSource().getGenerator(); resources=level.getServer().getResourceManager();
            this.planned=List.copyOf(planned);this.fnar=List.copyOf(fnar);this.errors=List.copyOf(errors);
            // Config fingerprint and epoch are captured at construction; the checks in `valid` and
            // `current` compare against these.
            liveConfig=configFingerprint();epoch=EPOCH.get();
            // The certificate is complete only when no errors were found.
            certificate=new TowerSafety.Snapshot(level.getSeed(),level.dimension().identifier().toString(),hash,errors.isEmpty());
        }
        /**
         * Copy constructor used by `publishReservations`. Everything but reservations is shared
         * with the old scope, including its epoch and certificate. Predictions are copied, so the
         * new scope keeps the old one's cache.
         */
        Published(Published old,List<Reservation> fnar) {
            level=old.level;catalog=old.catalog;state=old.state;generator=old.generator;resources=old.resources;planned=old.planned;this.fnar=List.copyOf(fnar);
            errors=old.errors;certificate=old.certificate;liveConfig=old.liveConfig;epoch=old.epoch;starts.putAll(old.starts);
        }
    }

    /**
     * Returns the certificate only while the scope is current. Any mismatch yields an incomplete
     * snapshot with hash "unknown".
     */
    public static TowerSafety.Snapshot current(ServerLevel level) {
        Published p=SCOPES.get(level.getChunkSource().getGeneratorState());
        // Beyond the `valid` checks, this also requires the same resource manager and generator
        // instances, so a reload or generator swap invalidates snapshots even before republishing.
        if (p==null||p.epoch!=EPOCH.get()||p.resources!=level.getServer().getResourceManager()||p.generator!=level.getChunkSource().getGenerator()||!p.liveConfig.equals(configFingerprint())) return new TowerSafety.Snapshot(level.getSeed(),level.dimension().identifier().toString(),"unknown",false);
        return p.certificate;
    }
    /**
     * A snapshot taken earlier stays usable only if it was complete and still equals what
     * `current` returns now. An intervening invalidate, reload or config change breaks the
     * equality through the epoch in the token.
     */
    public static boolean stillMatches(ServerLevel level,TowerSafety.Snapshot old) { return old!=null&&old.complete()&&old.equals(current(level)); }
    /**
     * Returns the scope only if it is present, from the current epoch, error-free and built under
     * the current config; callers treat null as "conflict".
     */
    private static Published valid(ChunkGeneratorStructureState state) {
        Published p=SCOPES.get(state); if(p==null||p.epoch!=EPOCH.get()||!p.certificate.complete()||!p.liveConfig.equals(configFingerprint())) return null; return p;
    }
    /**
     * Joins the slime-island and magma-island settings and the natural tower policy. Any change to
     * them makes every published scope invalid.
     */
    static String configFingerprint() {
        String blacklist=((List<?>)ForgeweaveConfig.read(ForgeweaveConfig.SLIME_ISLAND_BLACKLIST)).toString();
        return List.of(ForgeweaveConfig.read(ForgeweaveConfig.GEN_SLIME_ISLANDS),ForgeweaveConfig.read(ForgeweaveConfig.GEN_ISLANDS_IN_SUPERFLAT),
                ForgeweaveConfig.read(ForgeweaveConfig.SLIME_ISLANDS_ONLY_IN_SURFACE_WORLDS),blacklist,ForgeweaveConfig.read(ForgeweaveConfig.SLIME_ISLAND_RATE),ForgeweaveConfig.read(ForgeweaveConfig.MAGMA_ISLAND_RATE)).toString()+"|natural_tower_policy="+NaturalTowerPolicy.fingerprint();
    }

    /**
     * Answers true when there is no valid scope or the scope belongs to another dimension, so a
     * mismatch is always treated as a conflict.
     */
    public static boolean reservationConflict(ChunkGeneratorStructureState state,Identifier dimension,BoundingBox box) {
        Published p=valid(state); if (p==null||!p.certificate.dimension().equals(dimension.toString())) return true;
        // Reservations are matched by dimension string and box intersection; the tower ledger is
        // consulted as well.
        return p.fnar.stream().anyMatch(x->x.dimension.equals(dimension.toString())&&x.box.intersects(box))||TowerLedger.conflicts(state,dimension,box);
    }

    /**
     * Predicts future starts using the level's own live generator, biome source, random state and
     * a newly built caching climate sampler.
     */
    public static boolean conflicts(ServerLevel level,BoundingBox box) {
        ServerChunkCache cache=level.getChunkSource(); ChunkGeneratorStructureState state=cache.getGeneratorState();
        Published p=valid(state); if(p==null) return true;
        return future(p,box,null,level.dimension(),level.registryAccess(),cache.getGenerator(),cache.getGenerator().getBiomeSource(),
                state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build()),state.randomState(),
                level.getStructureTemplateManager(),state.getLevelSeed(),level);
    }

    /**
     * Overload for callers that are already in worldgen and supply their own context;
     * `matchesContext` must prove it is the same world the scope was published for.
     */
    public static boolean conflicts(BoundingBox box,ChunkGeneratorStructureState state,ResourceKey<Level> levelKey,RegistryAccess access,ChunkGenerator generator,
            BiomeSource biomes,Climate.Sampler sampler,RandomState random,StructureTemplateManager templates,long seed,LevelHeightAccessor height) {
        Published p=valid(state); if(!matchesContext(p,state,levelKey,generator,biomes,random,seed,height)) return true;
        // Reservations are checked first, since that check uses only the snapshot and does not run
        // any prediction.
        return reservationConflict(state,levelKey.identifier(),box)||future(p,box,null,levelKey,access,generator,biomes,sampler,random,templates,seed,height);
    }

    /**
     * Decides whether a modded start may be placed. Only ids in the "cqrepoured" and "forgeweave"
     * namespaces are gated; invalid starts and every other id pass.
     */
    public static boolean allowCqr(StructureStart start,Holder<Structure> holder,ChunkGeneratorStructureState state,ResourceKey<Level> levelKey,RegistryAccess access,ChunkGenerator generator,
            BiomeSource biomes,Climate.Sampler sampler,RandomState random,StructureTemplateManager templates,long seed,LevelHeightAccessor height) {
        if (!start.isValid()) return true; String id=holder.unwrapKey().map(k->k.identifier().toString()).orElse("<inline>");
        // Returns true during prediction, so that the `generate` calls made by `future` are never
        // vetoed by this check.
        if (!id.startsWith("cqrepoured:")&&!id.startsWith("forgeweave:")) return true; if (predictionInProgress()) return true;
        // From here on every refusal returns false; a missing or mismatched scope refuses
        // placement.
        Published p=state==null?null:valid(state); if(!matchesContext(p,state,levelKey,generator,biomes,random,seed,height)) return false;
        try {
            Catalog.Rule rule=p.catalog.rules.get(id);
            // The start must belong to exactly the structure instance passed in.
            if(start.getStructure()!=holder.value()) return false;
            // A rule-less or oversized start means the audited bounds no longer hold. The scope is
            // removed, so every later query for this state answers "conflict" until the next
            // publish.
            if(rule==null||!fits(rule,start)) {
                SCOPES.remove(state);return false;
            }
            // The claim covers the final writes, widened by the rule's fringe and padded by 8
            // blocks.
            BoundingBox writes=Volumes.pad(Volumes.finalWrites(start.getBoundingBox(),height,rule.writeFringe()),8);
            if (reservationConflict(state,levelKey.identifier(),writes)) return false;
            // The start's own key is excluded, so the prediction does not conflict with itself,
            // and only modded keys ordered before it are considered.
            return !future(p,writes,new Key(id,start.getChunkPos().x(),start.getChunkPos().z()),levelKey,access,generator,biomes,sampler,random,templates,seed,height);
        } catch (RuntimeException exception) { return false; }
    }

    /**
     * Generator, biome source and random state must be the very instances of the scope. Seed,
     * dimension and height range must equal the scope's values.
     */
    private static boolean matchesContext(Published p,ChunkGeneratorStructureState state,ResourceKey<Level> levelKey,ChunkGenerator generator,
            BiomeSource biomeSource,RandomState random,long seed,LevelHeightAccessor height) {
        return p!=null&&p.generator==generator&&generator.getBiomeSource()==biomeSource&&state.randomState()==random&&seed==p.certificate.seed()&&
                levelKey.identifier().toString().equals(p.certificate.dimension())&&height.getMinY()==p.level.getMinY()&&height.getMaxY()==p.level.getMaxY();
    }

    /**
     * Checks that the box stays within `pieceRadius` blocks of the start chunk's minimum corner.
     * Example: chunk (2,-1) gives origin x=32, z=-16; with radius 48 the box must lie in x −16..80
     * and z −64..32. Longs keep the ± radius from overflowing.
     */
    static boolean fits(Catalog.Rule rule,StructureStart start) {
        BoundingBox b=start.getBoundingBox(); long originX=start.getChunkPos().getMinBlockX(); long originZ=start.getChunkPos().getMinBlockZ();
        long radius=rule.pieceRadius();
        return b.minX()>=originX-radius&&b.maxX()<=originX+radius&&b.minZ()>=originZ-radius&&b.maxZ()<=originZ+radius;
    }

    /**
     * Last check before a start writes blocks. It returns false to refuse the write, so every
     * unknown or failing case refuses.
     */
    public static boolean beforeNativeWrite(WorldGenLevel level,StructureStart start) {
        ServerLevel server=level.getLevel();
        Identifier id=server.registryAccess().lookupOrThrow(Registries.STRUCTURE).getKey(start.getStructure());
        // A structure not in the registry is refused outright.
        if (id==null) return false;
        // Namespaces other than these, and ids other than "abyssalcraft:aby_stronghold", are not
        // gated here.
        if (!id.getNamespace().equals("cqrepoured")&&!id.getNamespace().equals("forgeweave")&&!id.toString().equals("abyssalcraft:aby_stronghold")) return true;
        ChunkGeneratorStructureState state=server.getChunkSource().getGeneratorState();
        Published p=valid(state); if(p==null) return false;
        Catalog.Rule rule=p.catalog.rules.get(id.toString());
        // Oversize or rule-less starts are refused here without removing the scope, unlike in
        // `allowCqr` and `future`.
        if(rule==null||!fits(rule,start)) return false;
        BoundingBox writes=Volumes.pad(Volumes.finalWrites(start.getBoundingBox(),server,rule.writeFringe()),8);
        if (reservationConflict(state,server.dimension().identifier(),writes)) return false;
        // For the gated modded namespaces, the reservation check is the only one here; only
        // "abyssalcraft:aby_stronghold" goes on to the full prediction.
        if(!id.toString().equals("abyssalcraft:aby_stronghold")) return true;
        // That stronghold is only accepted in its own dimension, under a certificate that still
        // matches, and with the exact rule `AbyssalNativeSource` expects.
        if(!server.dimension().identifier().toString().equals("abyssalcraft:abyssal_wasteland")||!stillMatches(server,p.certificate)||!AbyssalNativeSource.exactRule(rule)) return false;
        return !future(p,writes,new Key(id.toString(),start.getChunkPos().x(),start.getChunkPos().z()),server.dimension(),server.registryAccess(),
                p.generator,p.generator.getBiomeSource(),
                state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build()),
                state.randomState(),server.getStructureTemplateManager(),state.getLevelSeed(),server);
    }

    /**
     * Returns true (blocked) when the feature box, padded by 8 blocks, could meet a reservation or
     * predicted start. Any runtime failure also blocks.
     */
    public static boolean abyssalFeatureConflict(WorldGenLevel level,BoundingBox box) {
        try {
            ServerLevel server=level.getLevel(); ServerChunkCache cache=server.getChunkSource();
            ChunkGeneratorStructureState state=cache.getGeneratorState();
            Published p=valid(state);
            // Requires both a valid scope and a still-matching certificate, which also checks
            // resource manager and generator identity.
            if(p==null||!stillMatches(server,p.certificate)) return true;
            return conflicts(Volumes.pad(box,8),state,server.dimension(),server.registryAccess(),cache.getGenerator(),
                    cache.getGenerator().getBiomeSource(),
                    state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build()),
                    state.randomState(),server.getStructureTemplateManager(),state.getLevelSeed(),server);
        } catch (RuntimeException exception) { return true; }
    }

    /**
     * Generates a start directly from the level's live generator. The prediction depth is raised,
     * so `allowCqr` lets the result through.
     */
    static StructureStart rawForQa(ServerLevel level,Holder<Structure> holder,ChunkPos pos) {
        ServerChunkCache cache=level.getChunkSource(); ChunkGeneratorStructureState state=cache.getGeneratorState();
        // The depth is a counter rather than a flag, so nested predictions restore the outer
        // level; the finally block removes the thread-local once it returns to zero.
        ChunkGenerator generator=cache.getGenerator(); PREDICTING.set(PREDICTING.get()+1);
        try { return holder.value().generate(holder,level.dimension(),level.registryAccess(),generator,generator.getBiomeSource(),
                state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build()),
                state.randomState(),level.getStructureTemplateManager(),state.getLevelSeed(),pos,0,level,holder.value().biomes()::contains);
        } finally { int depth=PREDICTING.get()-1; if(depth==0) PREDICTING.remove(); else PREDICTING.set(depth); }
    }

    /**
     * True when the planned structure cannot appear at the excluded start's chunk. That holds when
     * both ids are distinct cqrepoured ids that share one structure set with the same placement
     * instance, so only one of them takes the chunk.
     */
    private static boolean exclusiveSibling(Published p,Planned planned,ChunkPos pos,Key exclude) {
        // Only applies at exactly the excluded start's chunk, and only between two different
        // cqrepoured ids.
        if(exclude==null||pos.x()!=exclude.x||pos.z()!=exclude.z||!exclude.id.startsWith("cqrepoured:")||!planned.rule.id().startsWith("cqrepoured:")||planned.rule.id().equals(exclude.id)) return false;
        StructureSet owner=null;
        for(Holder<StructureSet> set:p.state.possibleStructureSets()) {
            boolean present=false; for(StructureSet.StructureSelectionEntry entry:set.value().structures())
                if(entry.structure().unwrapKey().isPresent()&&entry.structure().unwrapKey().get().identifier().toString().equals(exclude.id)) present=true;
            // If the excluded id appears in more than one set, exclusivity cannot be shown and the
            // sibling is not skipped.
            if(present) { if(owner!=null) return false; owner=set.value(); }
        }
        // The owning set must hold at least two structures and use the very placement object the
        // planned entry was audited with.
        if(owner==null||owner.structures().size()<2||owner.placement()!=planned.placement) return false;
        for(StructureSet.StructureSelectionEntry entry:owner.structures()) if(entry.structure().equals(planned.holder)) return true;
        return false;
    }

    /**
     * True when a predicted cqrepoured volume overlaps the start of a vanilla protected structure
     * that is certain to generate there. `future` then ignores that cqrepoured start. Every
     * doubtful case throws, and `future` turns the exception into a conflict.
     */
    private static boolean impossibleCqrAgainstVanilla(Published p,BoundingBox claim,ResourceKey<Level> levelKey,RegistryAccess access,
            ChunkGenerator generator,BiomeSource biomes,Climate.Sampler sampler,RandomState random,StructureTemplateManager templates,long seed,LevelHeightAccessor height) {
        // The scope must still be installed and current before the proof starts; it is checked
        // again before returning true.
        if(SCOPES.get(p.state)!=p||p.epoch!=EPOCH.get()||!p.liveConfig.equals(configFingerprint())) throw new IllegalStateException("Changed scope during vanilla proof");
        // Padded by 8 blocks, the same margin `allowCqr` adds to its claims.
        BoundingBox b=Volumes.pad(claim,8);
        for(Planned planned:p.planned) {
            String id=planned.rule.id(); if(!VANILLA.contains(id)) continue;
            int radius=planned.rule.searchRadius();
            // Search window in chunks: the padded claim widened by the rule's search radius on
            // each side, then divided by 16 with `floorDiv`. The exact arithmetic throws on int
            // overflow.
            int minX=Math.floorDiv(Math.subtractExact(b.minX(),radius),16),maxX=Math.floorDiv(Math.addExact(b.maxX(),radius),16);
            int minZ=Math.floorDiv(Math.subtractExact(b.minZ(),radius),16),maxZ=Math.floorDiv(Math.addExact(b.maxZ(),radius),16);
            // A window wider than 256 chunks on either axis aborts the proof instead of scanning
            // it.
            if((long)maxX-minX>256||(long)maxZ-minZ>256) throw new IllegalStateException("Vanilla proof work limit");
            LinkedHashSet<ChunkPos> positions=new LinkedHashSet<>();
            // Ring placements supply their fixed list of positions; the window filter below drops
            // those outside it.
            if(planned.placement instanceof ConcentricRingsStructurePlacement rings) {
                List<ChunkPos> raw=p.state.getRingPositionsFor(rings);if(raw==null) throw new IllegalStateException("Missing vanilla ring positions");positions.addAll(raw);
            } else if(planned.placement instanceof RandomSpreadStructurePlacement random0) {
                // Each spacing-sized region of chunks has one candidate. Example: spacing 32 and a
                // window of chunk x −5..40 gives regions −1..1, whose origins −32, 0 and 32 are
                // passed to `getPotentialStructureChunk`.
                int spacing=random0.spacing();
                for(int x=Math.floorDiv(minX,spacing);x<=Math.floorDiv(maxX,spacing);x++)
                    for(int z=Math.floorDiv(minZ,spacing);z<=Math.floorDiv(maxZ,spacing);z++)
                        positions.add(random0.getPotentialStructureChunk(seed,Math.multiplyExact(x,spacing),Math.multiplyExact(z,spacing)));
            } else throw new IllegalStateException("Unknown vanilla placement");
            for(ChunkPos pos:positions) {
                // The placement must also accept the chunk, which applies its frequency and
                // exclusion rules beyond the candidate position.
                if(pos.x()<minX||pos.x()>maxX||pos.z()<minZ||pos.z()>maxZ||!planned.placement.isStructureChunk(p.state,pos.x(),pos.z())) continue;
                Key key=new Key(id,pos.x(),pos.z()); Optional<BoundingBox> predicted=p.starts.get(key);
                // Results are cached in the same `starts` map as `future`, so proofs and
                // predictions reuse each other's work.
                if(predicted==null) {
                    PREDICTING.set(PREDICTING.get()+1); StructureStart raw;
                    try { raw=planned.holder.value().generate(planned.holder,levelKey,access,generator,biomes,sampler,random,templates,seed,pos,0,height,planned.holder.value().biomes()::contains);}
                    finally{int d=PREDICTING.get()-1; if(d==0)PREDICTING.remove(); else PREDICTING.set(d);}
                    // An audited vanilla start outside its bounds is not treated as certain,
                    // because the proof would no longer be trustworthy.
                    if(raw.isValid()){ if(!fits(planned.rule,raw)) throw new IllegalStateException("Vanilla volume outside audited bound");
                        predicted=Optional.of(Volumes.finalWrites(raw.getBoundingBox(),height,planned.rule.writeFringe()));
                    } else predicted=Optional.empty(); if(p.starts.size()<16384) p.starts.putIfAbsent(key,predicted);
                }
                // Vanilla starts that are absent or do not reach the padded claim prove nothing.
                if(predicted.isEmpty()||!predicted.get().intersects(b)) continue;
                // Finds the single set containing this vanilla structure with the same placement
                // object; a second match throws, since the proof assumes one owner.
                StructureSet mutuallyExclusive=null;
                for(Holder<StructureSet> set:p.state.possibleStructureSets()) {
                    if(set.value().placement()!=planned.placement) continue;
                    for(StructureSet.StructureSelectionEntry entry:set.value().structures())
                        if(entry.structure().equals(planned.holder)){if(mutuallyExclusive!=null)throw new IllegalStateException("Duplicate vanilla membership");mutuallyExclusive=set.value();}
                }
                if(mutuallyExclusive==null) throw new IllegalStateException("Missing vanilla owner");
                // If another member of that set yields a valid start at the same chunk, the set
                // might pick it instead, so the vanilla start is not certain.
                boolean alternative=false;
                for(StructureSet.StructureSelectionEntry entry:mutuallyExclusive.structures()) { if(entry.structure().equals(planned.holder)) continue;
                    PREDICTING.set(PREDICTING.get()+1); StructureStart other;
                    try { other=entry.structure().value().generate(entry.structure(),levelKey,access,generator,biomes,sampler,random,templates,seed,pos,0,height,entry.structure().value().biomes()::contains);}
                    finally{int d=PREDICTING.get()-1; if(d==0)PREDICTING.remove(); else PREDICTING.set(d);}
                    // The first valid alternative is enough to give up on this position.
                    if(other.isValid()){alternative=true;break;}
                }
                // The scope is rechecked before returning true, because the `generate` calls above
                // may have run while it was replaced or invalidated.
                if(!alternative) { if(SCOPES.get(p.state)==p&&p.epoch==EPOCH.get()&&p.liveConfig.equals(configFingerprint())) return true;
                    throw new IllegalStateException("Changed vanilla proof scope");
                }
            }
        }
        return false;
    }

    /**
     * Plain prediction, with no cqrepoured entries skipped.
     */
    private static boolean future(Published p,BoundingBox georaphyedClaim,Key exclude,ResourceKey<Level> levelKey,RegistryAccess access,
            ChunkGenerator generator,BiomeSource biomes,Climate.Sampler sampler,RandomState random,StructureTemplateManager templates,long seed,LevelHeightAccessor height) {
        return future(p,georaphyedClaim,exclude,levelKey,access,generator,biomes,sampler,random,templates,seed,height,false);
    }
    /** True when a planned structure may still generate over the claim, or when the scope can no longer be trusted. */
    private static boolean future(Published p,BoundingBox georaphyedClaim,Key exclude,ResourceKey<Level> levelKey,RegistryAccess access,
            ChunkGenerator generator,BiomeSource biomes,Climate.Sampler sampler,RandomState random,StructureTemplateManager templates,long seed,LevelHeightAccessor height,
            boolean persistedGeneration) {
        // Every runtime failure, including overflow from the exact arithmetic and exceptions from
        // the vanilla proof, ends in the catch and reports a conflict.
        try {
            for (Planned p0:p.planned) {
                // When the flag is set, cqrepoured structures are not predicted at all.
                String id=p0.rule.id(); if(persistedGeneration&&id.startsWith("cqrepoured:")) continue;
                int radius=p0.rule.searchRadius();
                // Chunk window for this structure. Example: claim x 100..120 with search radius 64
                // gives blocks 36..184, so chunks 2..11.
                int minX=Math.floorDiv(Math.subtractExact(georaphyedClaim.minX(),radius),16),maxX=Math.floorDiv(Math.addExact(georaphyedClaim.maxX(),radius),16);
                int minZ=Math.floorDiv(Math.subtractExact(georaphyedClaim.minZ(),radius),16),maxZ=Math.floorDiv(Math.addExact(georaphyedClaim.maxZ(),radius),16);
                // Windows over 256 chunks are not scanned; they count as a conflict.
                if((long)maxX-minX>256||(long)maxZ-minZ>256) return true;
                LinkedHashSet<ChunkPos> positions=new LinkedHashSet<>();
                if(p0.placement instanceof ConcentricRingsStructurePlacement rings) {
                    // Missing ring positions, or a placement no source recognises, count as a
                    // conflict rather than as "nothing there".
                    List<ChunkPos> raw=p.state.getRingPositionsFor(rings); if(raw==null) return true; positions.addAll(raw);
                } else if(p0.placement instanceof RandomSpreadStructurePlacement random0) {
                    int spacing=random0.spacing();
                    for(int x=Math.floorDiv(minX,spacing);x<=Math.floorDiv(maxX,spacing);x++)
                        for(int z=Math.floorDiv(minZ,spacing);z<=Math.floorDiv(maxZ,spacing);z++)
                            positions.add(random0.getPotentialStructureChunk(seed,Math.multiplyExact(x,spacing),Math.multiplyExact(z,spacing)));
                } else if(AbyssalNativeSource.placement(p0.placement,id)) positions.addAll(AbyssalNativeSource.positions(seed));
                else return true;
                for(ChunkPos pos:positions) {
                    // Ring and abyssal positions are not limited to the window, so each one is
                    // filtered here.
                    if(pos.x()<minX||pos.x()>maxX||pos.z()<minZ||pos.z()>maxZ) continue;
                    Key key=new Key(id,pos.x(),pos.z());
                    // A sibling in the excluded start's exclusive set cannot share its chunk, so
                    // it is skipped.
                    if(exclusiveSibling(p,p0,pos,exclude)) continue;
                    // Modded starts whose key sorts at or after the excluded key are skipped.
                    // Vanilla starts are always checked.
                    if(exclude!=null&&!id.startsWith("minecraft:")&&key.compareTo(exclude)>=0) continue;
                    // The placement check comes after the cheaper key tests, since it evaluates
                    // placement rules for the chunk.
                    if(!p0.placement.isStructureChunk(p.state,pos.x(),pos.z())) continue;
                    Optional<BoundingBox> value=p.starts.get(key);
                    // Not cached yet, so the start is generated now. The prediction depth is
                    // raised, so `allowCqr` lets nested checks pass.
                    if(value==null) {
                        PREDICTING.set(PREDICTING.get()+1); StructureStart start;
                        try {
                            start=p0.holder.value().generate(p0.holder,levelKey,access,generator,biomes,sampler,random,templates,seed,pos,0,height,p0.holder.value().biomes()::contains);
                        } finally { int depth=PREDICTING.get()-1; if(depth==0) PREDICTING.remove(); else PREDICTING.set(depth); }
                        if(start.isValid()) {
                            // A start outside its audited bound breaks the scope's premise. The
                            // scope is removed, so every later query conflicts until republishing.
                            if(!fits(p0.rule,start)) { SCOPES.remove(p.state);return true; }
                            value=Optional.of(Volumes.finalWrites(start.getBoundingBox(),height,p0.rule.writeFringe()));
                        } else value=Optional.empty();
                        // `putIfAbsent` keeps the first result when threads race, and the size cap
                        // stops new entries once 16384 are stored; uncached keys are simply
                        // recomputed later.
                        if(p.starts.size()<16384) p.starts.putIfAbsent(key,value);
                    }
                    // Cached volumes are unpadded final writes; the claim carries whatever padding
                    // its caller added.
                    if(value.isPresent()&&value.get().intersects(georaphyedClaim)) {
                        // Only an unexcluded claim may dismiss a cqrepoured start that a certain
                        // vanilla start rules out; every other overlap is a conflict.
                        if(exclude==null&&id.startsWith("cqrepoured:")&&impossibleCqrAgainstVanilla(p,value.get(),levelKey,access,generator,biomes,sampler,random,templates,seed,height)) continue;
                        return true;
                    }
                }
            }
            // No overlap was found, but a scope that was replaced or went stale during prediction
            // still counts as a conflict.
            return SCOPES.get(p.state)!=p||p.epoch!=EPOCH.get()||!p.liveConfig.equals(configFingerprint());
        } catch (RuntimeException exception) { return true; }
    }

    /**
     * True only if every chunk touching the box is loaded right now; `getChunkNow` does not load
     * chunks.
     */
    public static boolean allLoaded(ServerLevel level,BoundingBox box) {
        int minX=Math.floorDiv(box.minX(),16),maxX=Math.floorDiv(box.maxX(),16),minZ=Math.floorDiv(box.minZ(),16),maxZ=Math.floorDiv(box.maxZ(),16);
        // Spans over 256 chunks on either axis are reported as not loaded rather than scanned.
        if((long)maxX-minX>256||(long)maxZ-minZ>256) return false;
        for(int x=minX;x<=maxX;x++) for(int z=minZ;z<=maxZ;z++) if(level.getChunkSource().getChunkNow(x,z)==null) return false; return true;
    }
    /** True when loaded chunks hold a protected structure whose writes may reach the box, or when the scope is not valid. */
    public static boolean knownExistingConflict(ServerLevel level,BoundingBox box) {
        // Unlike `existingConflict`, unloaded chunks are skipped rather than failing the whole
        // check, so only what is in memory is examined.
        main(level.getServer()); Published p=valid(level.getChunkSource().getGeneratorState());
        if(p==null) return true;
        Registry<Structure> registry=level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // The starts are gathered into a set, so a start found both directly and through a
        // reference is evaluated once.
        HashSet<StructureStart> starts=new HashSet<>();
        for(int x=Math.floorDiv(box.minX(),16),maxX=Math.floorDiv(box.maxX(),16);x<=maxX;x++)
            for(int z=Math.floorDiv(box.minZ(),16),maxZ=Math.floorDiv(box.maxZ(),16);z<=maxZ;z++) {
                LevelChunk chunk=level.getChunkSource().getChunkNow(x,z); if(chunk==null)continue;
                // Starts of every structure are taken from each loaded chunk; the unprotected ones
                // are filtered out below.
                starts.addAll(chunk.getAllStarts().values());
                // References point at starts in other chunks whose pieces reach this one. Only
                // protected ones are followed, and only when their source chunk is loaded.
                for(var entry:chunk.getAllReferences().entrySet()) {
                    Identifier id=registry.getKey(entry.getKey()); if(id==null||!isProtected(id.toString()))continue;
                    var it=entry.getValue().iterator();
                    // Each reference is a packed chunk position; the source chunk's start for the
                    // same structure is looked up there.
                    while(it.hasNext()){ChunkPos source=ChunkPos.unpack(it.next());LevelChunk sourceChunk=level.getChunkSource().getChunkNow(source.x(),source.z());if(sourceChunk==null)continue;StructureStart start=sourceChunk.getStartForStructure(entry.getKey());if(start!=null)starts.add(start);}
                }
            }
        for(StructureStart start:starts) {
            if(!start.isValid())continue;
            Identifier id=registry.getKey(start.getStructure());
            // A start whose structure is not in the registry cannot be audited, so it counts as a
            // conflict.
            if(id==null)return true;
            if (!isProtected(id.toString())) continue;
            Catalog.Rule rule=p.catalog.rules.get(id.toString());
            // A rule-less or out-of-bounds protected start counts as a conflict, but here the
            // scope is not removed.
            if(rule==null||!fits(rule,start))return true;
            // The start's bounds are widened by the rule's write fringe before testing against the
            // box.
            if(Volumes.finalWrites(start.getBoundingBox(),level,rule.writeFringe()).intersects(box))return true;
        }
        return false;
    }

    /**
     * Requires every chunk touching the box to be loaded, then checks every valid protected start
     * recorded in those chunks.
     */
    public static boolean existingConflict(ServerLevel level,BoundingBox box) {
        main(level.getServer()); if(!allLoaded(level,box)) return true;
        Registry<Structure> registry=level.registryAccess().lookupOrThrow(Registries.STRUCTURE); HashSet<Structure> structures=new HashSet<>();
        // The protected structure set is built from the whole registry, so `startsForStructure`
        // only returns protected starts.
        registry.listElements().forEach(r->{if(isProtected(r.key().identifier().toString()))structures.add(r.value());});
        for (int x=Math.floorDiv(box.minX(),16);x<=Math.floorDiv(box.maxX(),16);x++)
            for (int z=Math.floorDiv(box.minZ(),16);z<=Math.floorDiv(box.maxZ(),16);z++)
                for (StructureStart start:level.structureManager().startsForStructure(x,z,structures::contains)) if(start.isValid()) {
                    // The scope is looked up only once a valid protected start is found, so a box
                    // with no such starts passes even without a valid scope.
                    Published p=valid(level.getChunkSource().getGeneratorState()); if(p==null)return true;
                    String id=registry.getKey(start.getStructure()).toString(); Catalog.Rule rule=p.catalog.rules.get(id);
                    // A protected start with no catalogue rule is a conflict.
                    if(rule==null)return true;
                    if(Volumes.finalWrites(start.getBoundingBox(),level,rule.writeFringe()).intersects(box))return true;
                }
        return false;
    }

    /**
     * Checks run cheapest first: snapshot, loaded chunks, reservations, existing starts, then
     * prediction. Any failure refuses.
     */
    public static boolean canReserve(ServerLevel level,BoundingBox box,TowerSafety.Snapshot snapshot) {
        main(level.getServer()); if(!stillMatches(level,snapshot)||!allLoaded(level,box))return false;
        if(reservationConflict(level.getChunkSource().getGeneratorState(),level.dimension().identifier(),box))return false;
        if(existingConflict(level,box))return false; if(conflicts(level,box))return false;
        // Checked again at the end, because the predictions in `conflicts` may have removed the
        // scope or run while it was replaced.
        return stillMatches(level,snapshot);
    }
    /**
     * Same as `canReserve` but without predicting future starts, so only reservations and existing
     * protected starts are checked.
     */
    public static boolean canReserveFnarFullyGenerated(ServerLevel level,BoundingBox box,TowerSafety.Snapshot snapshot) {
        main(level.getServer()); if(!stillMatches(level,snapshot)||!allLoaded(level,box))return false;
        if(reservationConflict(level.getChunkSource().getGeneratorState(),level.dimension().identifier(),box))return false;
        // The explicit `valid` check is needed here, because `existingConflict` consults the scope
        // only when it finds a start.
        if(valid(level.getChunkSource().getGeneratorState())==null)return false;if(existingConflict(level,box))return false;
        return stillMatches(level,snapshot);
    }
    /**
     * Guard used by every mutating or full-check entry point: all of them must run on the server
     * thread.
     */
    static void main(MinecraftServer server) {
        if (!server.isSameThread()) throw new IllegalStateException("Structure authority requires server thread");
    }
    private StructureAuthority() {}
}
