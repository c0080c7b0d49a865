/*
 * Tracks per-level overworld events and feeds the hunter mobs into vanilla monster spawning for as
 * long as their event is active. Each server level gets a lazily created Events record of which
 * events are running and the last clock value seen. The post-tick handler compares that stored
 * clock with the current one to end events at fixed times and to roll new ones at the start of
 * creep time or night. Spawn-list injection and the per-mob check both consult active. All state
 * is dropped when the server stops.
 */
package hu.belnevik.aoa.hunter;

import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Forge-compatible vanilla monster-category spawn integration. */
public final class OriginalHunterSpawns {
    /**
     * Length of one clock day in ticks; every "clock" value below is a time of day in the range 0
     * to 23999.
     */
    private static final int DAY = 24000;
    /**
     * Time of day at which CREEP_DAY is rolled.
     */
    private static final int CREEP_START = 480;
    /**
     * Time of day at which the night events are rolled.
     */
    private static final int NIGHT_START = 12600;
    /**
     * One record per level, created on first use. Weak keys let unloaded levels be collected, and
     * the map is also cleared when the server stops.
     */
    private static final Map<ServerLevel, Events> STATES = new WeakHashMap<>();

    /**
     * Mutable event state for one level; clock is the last overworld clock time seen by startup or
     * tick.
     */
    private static final class Events {
        final EnumSet<OriginalHunters.Event> active = EnumSet.noneOf(OriginalHunters.Event.class);
        long clock;

        /**
         * The announcement goes out only when the set actually changes, so repeated starts or
         * stops of the same event announce nothing.
         */
        void change(ServerLevel level, OriginalHunters.Event event, boolean start) {
            if (start ? active.add(event) : active.remove(event)) OverworldEventMessages.announce(level, event, start);
        }

        /**
         * Ends every night event while leaving CREEP_DAY untouched.
         */
        void endNight(ServerLevel level) {
            change(level, OriginalHunters.Event.BLOOD_HUNT, false);
            change(level, OriginalHunters.Event.FULL_MOON, false);
            change(level, OriginalHunters.Event.LUNAR_INVASION, false);
        }
    }

    private static Events events(ServerLevel level) {
        return STATES.computeIfAbsent(level, OriginalHunterSpawns::startup);
    }

    /**
     * Rebuilds the state for a level seen for the first time partway through a day, so restarting
     * during a night or creep period can bring back the events a roll would have started.
     */
    private static Events startup(ServerLevel level) {
        Events state = new Events();
        // Storing the clock here gives the first tick a previous value to compare against.
        long now = state.clock = level.getOverworldClockTime();
        // In the first ten ticks, or with events turned off, the level starts with no events.
        if (now <= 10L || !OriginalHunters.EVENTS.get()) return state;
        int clock = (int) (now % DAY);
        if (clock >= NIGHT_START && clock < 23_000) {
            // Subtracting the ticks elapsed since NIGHT_START moves the seed back to the game time
            // of the night-start roll, as long as game time and clock have advanced together.
            Random random = new Random(level.getSeed() + level.getGameTime() - (clock - NIGHT_START));
            // This draw is discarded so that the following rolls come from the same positions in
            // the sequence.
            random.nextInt(15);
            if (random.nextInt(18) == 0) state.active.add(OriginalHunters.Event.BLOOD_HUNT);
            if (random.nextInt(22) == 0) state.active.add(OriginalHunters.Event.LUNAR_INVASION);
            if (OriginalHunters.FULL_MOON.get() && fullMoon(now)) state.active.add(OriginalHunters.Event.FULL_MOON);
        } else if (clock >= CREEP_START && clock < 12_000) {
            // Same rewind as above, measured from CREEP_START.
            Random random = new Random(level.getSeed() + level.getGameTime() - (clock - CREEP_START));
            random.nextInt(26);
            if (random.nextInt(30) == 0) state.active.add(OriginalHunters.Event.CREEP_DAY);
            random.nextInt(25);
        }
        return state;
    }

    private static boolean fullMoon(long now) {
        // Example: now 192000 gives day 8, a multiple of 8, so it is a full moon.
        long day = now / DAY;
        return Math.floorMod(day, 8) == 0;
    }

    /**
     * NONE is always active. Every other event also needs the events setting, FULL_MOON
     * additionally needs its own setting, and the event must be in the level's set.
     */
    static boolean active(ServerLevel level, OriginalHunters.Event event) {
        return event == OriginalHunters.Event.NONE
                || OriginalHunters.EVENTS.get()
                && (event != OriginalHunters.Event.FULL_MOON || OriginalHunters.FULL_MOON.get())
                && events(level).active.contains(event);
    }

    /**
     * True when now lands exactly on point or steps over it. Example: previous 23050, now 23070
     * and point 23060 give true. A wrap from 23990 to 10 crosses nothing.
     */
    private static boolean reached(int previous, int now, int point) {
        return now == point || previous < point && now > point;
    }

    /**
     * Runs once per overworld post-tick: it updates the stored clock, ends events at fixed points
     * and then rolls new events at exact times of day.
     */
    private static void tick(ServerLevel level) {
        Events state = events(level);
        long previousTime = state.clock;
        long now = state.clock = level.getOverworldClockTime();
        // With events disabled, every event is ended and no roll happens.
        if (!OriginalHunters.EVENTS.get()) {
            state.endNight(level);
            state.change(level, OriginalHunters.Event.CREEP_DAY, false);
            return;
        }
        if (!OriginalHunters.FULL_MOON.get()) state.change(level, OriginalHunters.Event.FULL_MOON, false);
        // During the first day of game time nothing is ended or rolled.
        if (level.getGameTime() <= DAY) return;
        int clock = (int) (now % DAY);
        int previous = (int) (previousTime % DAY);
        // True when the clock has moved into a different day, including a jump made by changing
        // the time.
        boolean newDay = now / DAY != previousTime / DAY;
        // Night events end during the day, on a day change, or as the clock passes any of the
        // late-night points. Each of those points can fire at most once per pass.
        if (newDay || clock < NIGHT_START
                || reached(previous, clock, 23_060) || reached(previous, clock, 23_080)
                || reached(previous, clock, 23_100)) {
            state.endNight(level);
        }
        // CREEP_DAY ends before CREEP_START, on a day change, or on crossing any of the listed
        // points.
        if (newDay || clock < CREEP_START
                || reached(previous, clock, 12_000) || reached(previous, clock, 12_020)
                || reached(previous, clock, 12_040) || reached(previous, clock, 13_005)) {
            state.change(level, OriginalHunters.Event.CREEP_DAY, false);
        }
        // Exact equality means a tick that skips this value rolls nothing that day.
        if (clock == CREEP_START) {
            // The seed comes from the world seed plus game time, so the same world and time always
            // give the same rolls. The discarded draws keep positions in the sequence for the
            // other configured chances, and a chance of 0 turns its roll off.
            Random random = new Random(level.getSeed() + level.getGameTime());
            int bigDay = OriginalHunters.BIG_DAY.get();
            if (bigDay > 0) random.nextInt(bigDay);
            int creepDay = OriginalHunters.CREEP_DAY.get();
            if (creepDay > 0 && random.nextInt(creepDay) == 0)
                state.change(level, OriginalHunters.Event.CREEP_DAY, true);
            int deathDay = OriginalHunters.DEATH_DAY.get();
            if (deathDay > 0) random.nextInt(deathDay);
        }
        // Night rolls: each configured value N gives a 1-in-N chance. The full moon comes from the
        // day number, not from the random sequence.
        if (clock == NIGHT_START) {
            Random random = new Random(level.getSeed() + level.getGameTime());
            int soulScurry = OriginalHunters.SOUL_SCURRY.get();
            if (soulScurry > 0) random.nextInt(soulScurry);
            int bloodHunt = OriginalHunters.BLOOD_HUNT.get();
            if (bloodHunt > 0 && random.nextInt(bloodHunt) == 0)
                state.change(level, OriginalHunters.Event.BLOOD_HUNT, true);
            int lunar = OriginalHunters.LUNAR_INVASION.get();
            if (lunar > 0 && random.nextInt(lunar) == 0)
                state.change(level, OriginalHunters.Event.LUNAR_INVASION, true);
            if (OriginalHunters.FULL_MOON.get() && fullMoon(now))
                state.change(level, OriginalHunters.Event.FULL_MOON, true);
        }
    }

    /**
     * Per-mob spawn check. It needs an overworld level that is not peaceful and an active event,
     * then a chance based on SPAWN_FACTOR, then a light test and a valid spawn block below.
     */
    static boolean check(OriginalHunterMob mob) {
        // VOID_WALKER spawns only below Y 50.
        if (mob.kind == OriginalHunters.Kind.VOID_WALKER && mob.getY() >= 50.0) return false;
        if (!(mob.level() instanceof ServerLevel level) || level.getDifficulty() == Difficulty.PEACEFUL
                || level.dimension() != Level.OVERWORLD || !active(level, mob.kind.event))
            return false;
        boolean day = mob.kind.daylight();
        RandomSource random = mob.getRandom();
        // The roll passes when it does not exceed SPAWN_FACTOR times the multiplier. Night kinds
        // other than ANEMIA get four times the chance. Example: a factor of 0.1 lets a night kind
        // pass with a draw of up to 0.4.
        if (random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get()
                * (mob.kind == OriginalHunters.Kind.ANEMIA ? 1 : day ? 1 : 4)) return false;
        BlockPos pos = BlockPos.containing(mob.getX(), mob.getBoundingBox().minY, mob.getZ());
        if (day) {
            // Daylight kinds need a sky darkening below 4 and block light no higher than a draw
            // from 0 to 7.
            if (level.getSkyDarken() < 4 && level.getBrightness(LightLayer.BLOCK, mob.blockPosition()) <= random.nextInt(8))
                return level.getBlockState(mob.blockPosition().below())
                        .isValidSpawn(level, mob.blockPosition().below(), mob.getType());
            return false;
        }
        // Night kinds are rejected when sky light beats a draw from 0 to 31, or when the combined
        // light, computed with darkening 10 during thunder, beats a draw from 0 to 7.
        if (level.getBrightness(LightLayer.SKY, pos) > random.nextInt(32)) return false;
        if (level.getLightEngine().getRawBrightness(pos, level.isThundering() ? 10 : level.getSkyDarken()) > random.nextInt(8))
            return false;
        return level.getBlockState(mob.blockPosition().below()).isValidSpawn(level, mob.blockPosition().below(), mob.getType());
    }

    /**
     * RAMMERHEAD is limited to savanna biomes and URKA to coniferous biomes that are not snowy.
     * Every other kind is allowed anywhere.
     */
    private static boolean biomeAllowed(Holder<Biome> biome, OriginalHunters.Kind kind) {
        if (kind == OriginalHunters.Kind.RAMMERHEAD) return biome.is(Tags.Biomes.IS_SAVANNA);
        if (kind == OriginalHunters.Kind.URKA)
            return biome.is(Tags.Biomes.IS_CONIFEROUS_TREE) && !biome.is(Tags.Biomes.IS_SNOWY);
        return true;
    }

    /**
     * Must be called once to attach the spawn-placement, tick, potential-spawn and server-stop
     * listeners.
     */
    public static void register() {
        // Replaces the placement rule for every hunter type with one that only needs the overworld
        // and a difficulty other than peaceful. The detailed tests are left to check.
        SpawnPlacementRegisterEvent.BUS.addListener(event -> OriginalHunters.TYPES.values().forEach(type ->
                event.register(type.get(), SpawnPlacementTypes.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entityType, level, reason, pos, random) ->
                                level.getLevel().dimension() == Level.OVERWORLD
                                        && level.getLevel().getDifficulty() != Difficulty.PEACEFUL,
                        SpawnPlacementRegisterEvent.Operation.REPLACE)));
        TickEvent.LevelTickEvent.Post.BUS.addListener(event -> {
            if (event.level() instanceof ServerLevel level && level.dimension() == Level.OVERWORLD) tick(level);
        });
        // Adds hunter entries only to overworld monster spawn lists. Biomes in the aoa3 namespace,
        // the_void, nether biomes and end biomes are skipped.
        LevelEvent.PotentialSpawns.BUS.addListener(event -> {
            if (event.getMobCategory() != MobCategory.MONSTER
                    || !(event.getLevel() instanceof ServerLevel level)
                    || level.dimension() != Level.OVERWORLD) return;
            Holder<Biome> biome = level.getBiome(event.getPos());
            Identifier id = biome.unwrapKey().orElseThrow().identifier();
            if (id.getNamespace().equals("aoa3") || id.toString().equals("minecraft:the_void")
                    || biome.is(BiomeTags.IS_NETHER) || biome.is(BiomeTags.IS_END)) return;
            // A kind is added only while its event is active and its biome rule passes. A type
            // already in the list is not added twice. Each entry uses the kind's weight and
            // minSpawnGroup.
            for (var entry : OriginalHunters.TYPES.entrySet())
                if (active(level, entry.getKey().event) && biomeAllowed(biome, entry.getKey())) {
                    EntityType<?> type = entry.getValue().get();
                    if (event.getSpawnerDataList().stream().noneMatch(spawn -> spawn.value().type() == type))
                        event.addSpawnerData(new MobSpawnSettings.SpawnerData(type,
                                UniformInt.of(entry.getKey().minSpawnGroup(), 1)), entry.getKey().weight);
                }
        });
        ServerStoppedEvent.BUS.addListener(event -> STATES.clear());
    }

    private OriginalHunterSpawns() {
    }
}
