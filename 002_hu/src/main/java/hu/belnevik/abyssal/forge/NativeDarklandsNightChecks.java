/*
 * Runs a headless day and night check on a live server. start() clears a grass platform above the
 * located spot, adds a creative player that drops all packets, loads three coal furnaces, speeds
 * up the clock and tick rate, and turns on natural spawning. A spawn listener counts naturally
 * spawned shadow mobs by kind, first in an automatic phase and then in a probe phase that calls
 * the natural spawner directly, while the tick listener moves between phases and removes mobs.
 * finish() scores the counts, the sky-darkness range and the furnace outputs, writes a JSON report
 * and halts the server.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

/**
 * In-process Darklands day/night QA run.  It sets up a headless player and test furnaces, counts
 * natural shadow spawns by kind and time of day, and writes a JSON report before halting the server.
 */
public final class NativeDarklandsNightChecks {
  private NativeDarklandsNightChecks() {}
  /**
   * Non-null only while a run is in progress; both listeners ignore every other server, and
   * finish() clears it.
   */
  private static MinecraftServer active;
  private static ServerPlayer player;
  private static BlockPos origin;
  private static int ticks;
  /**
   * Tick at which the probe phase began, or -1 before it. probing is true only inside the direct
   * spawner loop, and while it is set the spawn listener counts into pipeline instead of
   * automatic.
   */
  private static int probeStart = -1;
  private static boolean probing;
  /**
   * Both arrays are indexed by shadow kind, 0 to 2.
   */
  private static final int[] automatic = new int[3];
  private static final int[] pipeline = new int[3];
  private static int daytimeShadows;
  private static int nighttimeShadows;
  /**
   * Both start outside any darkness value the level can report, so the first tick overwrites them.
   */
  private static int lightMin = 99;
  private static int lightMax = -1;
  private static final List<String> errors = new ArrayList<>();
  private static final Map<String, Object> details = new LinkedHashMap<>();
  private static final List<FurnaceBlockEntity> furnaces = new ArrayList<>();

  public static void register() {
    MobSpawnEvent.FinalizeSpawn.BUS.addListener(event -> {
      // Counts only natural spawns of shadow mobs on the active server; a sky darkness of 4 or
      // more is scored as night.
      if (active == null || event.getSpawnReason() != EntitySpawnReason.NATURAL
          || !(event.getEntity() instanceof NativeShadowMob shadow)
          || shadow.level().getServer() != active) return;
      (probing ? pipeline : automatic)[shadow.kind()]++;
      if (shadow.level().getSkyDarken() >= 4) nighttimeShadows++; else daytimeShadows++;
    });
    TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
      if (event.server() == active) tick();
    });
  }

  public static void start(MinecraftServer server, BlockPos located) {
    active = server;
    try {
      ServerLevel level = server.overworld();
      // Centre of the located spot's chunk, at Y 301; for x = -5 that is (-5 >> 4) * 16 + 8 = -8.
      origin = new BlockPos((located.getX() >> 4) * 16 + 8, 301, (located.getZ() >> 4) * 16 + 8);
      // Covers x -24 to +56 and z -24 to +24 around the origin for Y 300 to 304, leaving a single
      // grass floor at Y 300 with four layers of air above it.
      for (BlockPos p : BlockPos.betweenClosed(origin.offset(-24, -1, -24),
          origin.offset(56, 3, 24))) {
        level.setBlock(p, p.getY() == 300 ? Blocks.GRASS_BLOCK.defaultBlockState()
            : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
      }
      GameProfile profile = new GameProfile(UUID.randomUUID(), "Darklands-QA");
      player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
      // The connection is never opened, so send() is overridden to drop every packet addressed to
      // this player.
      Connection connection = new Connection(PacketFlow.SERVERBOUND);
      player.connection = new ServerGamePacketListenerImpl(
          server, connection, player, CommonListenerCookie.createInitial(profile, false)) {
        @Override public void send(Packet<?> packet) {}
      };
      player.absSnapTo(origin.getX() + 40.5, 301, origin.getZ() + 0.5);
      player.setGameMode(GameType.CREATIVE);
      // Adding the player to the level lets the natural spawner find a player near the platform;
      // the player stands 40.5 blocks east of the origin.
      level.addNewPlayer(player);
      // Forces a 6 by 5 area of chunks: two either side of the origin's chunk, plus a third in +x
      // that covers the furnaces at +50.
      for (int x = (origin.getX() >> 4) - 2; x <= (origin.getX() >> 4) + 3; x++) {
        for (int z = (origin.getZ() >> 4) - 2; z <= (origin.getZ() >> 4) + 2; z++) {
          level.setChunkForced(x, z, true);
        }
      }
      // One furnace per input, fuelled with coal; the outputs are checked in finish().
      List<Block> inputs = List.of(NativeDarklands.ABYSSALNITE.get(), NativeDarklands.LOG2.get(),
          NativeAbyssalPort.DARKSTONE_COBBLE.get());
      // The furnaces sit at x +50 and z +16, +18 and +20; index i is paired with outputs.get(i) in
      // finish().
      for (int i = 0; i < inputs.size(); i++) {
        BlockPos p = origin.offset(50, 0, 16 + i * 2);
        level.setBlock(p, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.getBlockEntity(p);
        furnace.setItem(0, new ItemStack(inputs.get(i)));
        furnace.setItem(1, new ItemStack(Items.COAL));
        furnaces.add(furnace);
      }
      // Enable natural spawning.
      level.setSpawnSettings(true);
      level.getChunkSource().setSpawnSettings(true);
      // The clock starts at 6,000 ticks and runs 40 times faster, with the server at 100 ticks a
      // second, so the automatic phase passes through both day and night.
      Holder<WorldClock> clock = level.dimensionType().defaultClock().orElseThrow();
      server.clockManager().setTotalTicks(clock, 6_000L);
      server.clockManager().setRate(clock, 40.0F);
      server.tickRateManager().setTickRate(100.0F);
      details.put("fixture", "original generated mountain climate with its original "
          + "100/80/40 weights; grass platform Y300 above terrain; non-spectator headless "
          + "ServerPlayer; 40x native clock rate");
      details.put("spawn_biome", level.getBiome(origin).unwrapKey().orElseThrow().identifier().toString());
      details.put("player_in_world_list", level.players().contains(player));
      details.put("headless_server_tickrate", 100);
      details.put("maximum_automatic_observation_ticks", 12_001);
      System.out.println("DARKLANDS_NIGHT_START " + origin);
    } catch (Throwable failure) {
      // Any setup failure is recorded and ends the run at once through finish(), which still
      // writes the report and halts the server.
      failure.printStackTrace(); errors.add(failure.toString()); finish();
    }
  }

  private static void tick() {
    try {
      ServerLevel level = active.overworld();
      ticks++;
      // Tracks the darkest and brightest sky seen; finish() requires a low of at most 1 and a high
      // of at least 10.
      lightMin = Math.min(lightMin, level.getSkyDarken());
      lightMax = Math.max(lightMax, level.getSkyDarken());
      // Snapshot counts at tick 1201; start probing once every kind appeared or at tick 12001.
      if (ticks == 1_201) details.put("automatic_two_cycle_counts", automatic.clone());
      // probeStart is set only once, because it stops being negative. For example, if the last
      // missing kind first appears at tick 4,000, probing covers ticks 4,001 to 4,200.
      if (probeStart < 0 && ticks >= 1_201
          && ((automatic[0] > 0 && automatic[1] > 0 && automatic[2] > 0) || ticks >= 12_001)) {
        probeStart = ticks;
        details.put("automatic_phase_elapsed_ticks", ticks);
        details.put("native_chunk_spawner_state_present",
            level.getChunkSource().getLastSpawnState() != null);
        // For the probe phase the clock jumps to 18,000 ticks and returns to normal rate.
        active.clockManager().setTotalTicks(level.dimensionType().defaultClock().orElseThrow(), 18_000L);
        active.clockManager().setRate(level.dimensionType().defaultClock().orElseThrow(), 1.0F);
      }
      // Exactly 200 probe ticks, each making eight monster spawn attempts at the origin in its own
      // chunk.
      if (probeStart >= 0 && ticks > probeStart && ticks <= probeStart + 200) {
        // Drive the vanilla natural spawner directly, accepting every candidate.
        probing = true;
        for (int cycle = 0; cycle < 8; cycle++) {
          NaturalSpawner.spawnCategoryForPosition(MobCategory.MONSTER, level,
              level.getChunk(origin), origin, (type, w, p, c) -> true, (m, c) -> {});
        }
        // Cleared straight after the loop, so any later natural spawns count as automatic again.
        probing = false;
      }
      // Mobs are gathered first and discarded afterwards, so the entity list is not changed while
      // it is being walked; every mob, shadow or not, leaves the level each tick.
      List<Entity> removals = new ArrayList<>();
      for (Entity entity : level.getAllEntities()) {
        if (entity instanceof Mob) removals.add(entity);
      }
      for (Entity entity : removals) entity.discard();
      // The report is written on the last probe tick, after that tick's spawns have been counted.
      if (probeStart >= 0 && ticks >= probeStart + 200) finish();
    } catch (Throwable failure) {
      failure.printStackTrace(); probing = false; errors.add(failure.toString()); finish();
    }
  }

  private static void finish() {
    MinecraftServer server = active;
    // Returns at once when no run is active, so the report is written and the server halted only
    // once.
    if (server == null) return;
    LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
    checks.put("native_clock_crossed_day_and_night", lightMin <= 1 && lightMax >= 10);
    for (int i = 0; i < 3; i++) {
      checks.put("automatic_natural_kind_" + i, automatic[i] > 0);
      checks.put("native_natural_pipeline_kind_" + i, pipeline[i] > 0);
    }
    List<Item> outputs = List.of(NativeDarklands.INGOT.get(),
        Items.CHARCOAL, NativeAbyssalPort.DARKSTONE.get().asItem());
    for (int i = 0; i < furnaces.size(); i++) {
      // A furnace passes when its input slot is empty and slot 2 holds exactly one of the paired
      // output item.
      checks.put("actual_furnace_output_" + i, furnaces.get(i).getItem(0).isEmpty()
          && furnaces.get(i).getItem(2).is(outputs.get(i))
          && furnaces.get(i).getItem(2).getCount() == 1);
    }
    details.put("automatic_counts", automatic);
    details.put("explicit_natural_pipeline_counts", pipeline);
    details.put("light_range", List.of(lightMin, lightMax));
    details.put("daytime_shadow_events", daytimeShadows);
    details.put("nighttime_shadow_events", nighttimeShadows);
    details.put("elapsed_ticks", ticks);
    LinkedHashMap<String, Object> out = new LinkedHashMap<>();
    out.put("checks", checks); out.put("details", details); out.put("errors", errors);
    // passed requires that no errors were recorded and every check is true.
    out.put("passed", errors.isEmpty() && !checks.containsValue(false));
    out.put("connected_real_player_test", false);
    try {
      // The path is relative to the working directory. A write failure is rethrown, yet the
      // finally block still clears active and halts the server.
      Files.writeString(Path.of("qa/abyssal-darklands-night.json"),
          new GsonBuilder().setPrettyPrinting().create().toJson(out));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      active = null; server.halt(false);
    }
  }
}
