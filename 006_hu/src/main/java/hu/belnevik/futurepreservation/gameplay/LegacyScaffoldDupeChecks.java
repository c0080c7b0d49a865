/*
 * Places, supports, ticks and breaks scaffold-family blocks with a fake survival player, and
 * checks that the total count of scaffold items and blocks never grows. run leases the chunk
 * around POS, records the empty witness area, builds a player whose connection drops every
 * outgoing packet, and then calls the productive-cycle, control and hidden-inventory scenarios in
 * a fixed order. Each scenario starts from reset, measures with snapshot and records booleans
 * through check, sharing the restore map, initialItems, the token sets and the trace list. A
 * normal run ends by saving a chunk marker and a fixture file; a restart run reads them back in a
 * new process. A JSON report is always written from run's finally block.
 */
package hu.belnevik.futurepreservation.gameplay;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.trident.NativeFixtureChunks;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Each public entry point builds a fresh instance, so the checks, errors, details and trace
 * gathered here belong to a single run only.
 */
public final class LegacyScaffoldDupeChecks {
    /**
     * The scaffold cell under test; the witness box spans x offsets -3..3, y offsets -2..3 and z
     * offsets -2..4 around it, 7*6*7 = 294 cells.
     */
    private static final BlockPos POS = new BlockPos(152, 240, 152);
    /**
     * Lies 32 blocks away in x and z, outside both the witness box and the 8-block item search
     * around POS, so reset and the final restore never touch the marker.
     */
    private static final BlockPos MARKER = new BlockPos(184, 240, 184);
    /**
     * Written only by prepareRestartMarker in a normal run; the restart run only reads it.
     */
    private static final Path RESTART_FIXTURE = Path.of("qa/legacy-preservation-scaffold-restart.fixture.json");
    /**
     * The first id is also the source item handed to the player; run resolves all five ids into
     * the blocks and items sets that count as tokens.
     */
    private static final List<String> IDS = List.of("scaffolding", "scaffoldingsolid", "scaffoldingunstable", "scaffoldingsolidunstable", "scaffoldingunstablefall");
    /**
     * restore maps every witness cell to its starting state (always air) and is also the cell list
     * scanned by reset, snapshot and cleanup; initialItems holds item entities already present, so
     * they are never counted or discarded; productiveCycles counts rounds in which tokens grew
     * while a scaffold block still stood.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>(); private final List<String> errors = new ArrayList<>(); private final Map<String, Object> details = new LinkedHashMap<>(); private final Map<BlockPos, BlockState> restore = new LinkedHashMap<>(); private final Set<ItemEntity> initialItems = new HashSet<>(); private final List<Map<String, Object>> trace = new ArrayList<>(); private ServerLevel world; private ServerPlayer actor; private EmbeddedChannel channel; private NativeFixtureChunks.Lease lease; private Set<Block> blocks; private Set<Item> items; private int productiveCycles;
    /**
     * Normal run: scenarios first, then the restart marker and fixture, but only if no error was
     * recorded.
     */
    public static void runServer(MinecraftServer server) { new LegacyScaffoldDupeChecks().run(server, false); }
    /**
     * Restart run: validates the marker saved by an earlier normal run before the same scenarios,
     * and never prepares a new marker.
     */
    public static void runServerReload(MinecraftServer server) { new LegacyScaffoldDupeChecks().run(server, true); }
    /**
     * A repeated name overwrites its map entry, but every failure stays in errors, so the report
     * can still fail on an earlier false.
     */
    private void check(String name, boolean ok) { checks.put(name, ok); if (!ok) errors.add(name + ": false"); }
    private Block block(String id) { return FuturePreservation.resolveBlock(id); }
    /**
     * reset seeds the player's slot 0 with this item, and the restart check expects it in the
     * marker's slot 8.
     */
    private Item source() { return FuturePreservation.resolveItem("scaffolding"); }
    private void run(MinecraftServer server, boolean restart) {
        // These detail flags are fixed values written into the report whatever the outcome.
        world = server.overworld(); details.put("source_family_ids", IDS); details.put("procedure_called_directly", false); details.put("natural_witness_dist_or_NBT_injected", false); details.put("collection_only_pickup_delay_bypassed", true); details.put("controls_call_actual_native_phase_tick", true); details.put("trace", trace);
        try {
            // World edits and direct block ticks must happen on the server thread; off-thread the
            // error goes into errors and the finally block still writes the report.
            if (!server.isSameThread()) throw new IllegalStateException("Server thread required");
            // The lease is held for the whole run and closed near the end of the finally block;
            // the token sets must be filled before any snapshot.
            lease = NativeFixtureChunks.acquire(world, POS); blocks = new HashSet<>(); items = new HashSet<>(); for (String id : IDS) { blocks.add(block(id)); items.add(FuturePreservation.resolveItem(id)); }
            // Any non-air cell aborts the run before anything is placed, and storing the air
            // states lets cleanup put the box back exactly.
            for (int dx = -3; dx <= 3; dx++) for (int dy = -2; dy <= 3; dy++) for (int dz = -2; dz <= 4; dz++) { BlockPos pos = POS.offset(dx, dy, dz); BlockState state = world.getBlockState(pos); if (!state.isAir()) throw new IllegalStateException("Witness area must start empty: " + pos); restore.put(pos, state); }
            // Item entities already near POS are recorded before anything can drop; the anonymous
            // Connection returns the embedded channel, and the overridden send discards every
            // packet, so no client is needed.
            initialItems.addAll(world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8.0))); GameProfile profile = new GameProfile(UUID.fromString("176bb15b-d0e6-440c-9974-f6f74ce9ad77"), "Scaffold-Witness"); actor = new ServerPlayer(server, world, profile, ClientInformation.createDefault()); channel = new EmbeddedChannel(); Connection connection = new Connection(PacketFlow.SERVERBOUND) { @Override public Channel channel() { return LegacyScaffoldDupeChecks.this.channel; } }; actor.connection = new ServerGamePacketListenerImpl(server, connection, actor, CommonListenerCookie.createInitial(profile, false)) { @Override public void send(Packet<?> packet) { } };
            // Survival mode makes placing consume items and breaking follow survival rules, which
            // the token counts depend on.
            actor.setPos(POS.getX() + 0.5, POS.getY() + 0.2, POS.getZ() + 3.5); actor.setGameMode(GameType.SURVIVAL); world.addNewPlayer(actor); check("witness_actor_registered", world.getEntity(actor.getUUID()) == actor);
            // Restart validation reads the marker before any scenario touches the world; the
            // marker is prepared only when errors is empty, so a failed normal run writes no new
            // fixture.
            if (restart) validateRestartMarker(server); productiveCycles(); stableFloorControl(); airTickControl(); adjacentSupportControl(); scaffoldBelowBranch(); hiddenInventoryConservation(); if (!restart && errors.isEmpty()) prepareRestartMarker(server);
        } catch (Throwable error) { errors.add(error.toString()); error.printStackTrace(); } finally { if (actor != null) { actor.getInventory().clearContent(); world.removePlayerImmediately(actor, Entity.RemovalReason.DISCARDED); check("witness_actor_removed", world.getEntity(actor.getUUID()) == null); } if (world != null) { for (BlockPos pos : restore.keySet()) if (world.getBlockEntity(pos) instanceof Container container) container.clearContent(); for (BlockPos pos : restore.keySet()) world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS); for (var entry : restore.entrySet()) world.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS); for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8.0))) if (!initialItems.contains(item)) item.discard(); } if (channel != null) channel.finishAndReleaseAll(); if (lease != null) lease.close(); details.put("productive_repeat_cycles", productiveCycles); details.put("repeatable_natural_one_seed_duplication_observed", productiveCycles >= 2); details.put("minecraft_launched_by_child", false); Map<String, Object> report = new LinkedHashMap<>(); report.put("checks", checks); report.put("errors", errors); report.put("details", details); report.put("passed", !checks.isEmpty() && errors.isEmpty()); try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of(restart ? "qa/legacy-preservation-scaffold-restart.json" : "qa/legacy-preservation-scaffold-dupe-witness.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report)); } catch (Exception io) { throw new IllegalStateException(io); } }
    }
    /**
     * Uses its own lease on the marker chunk, closed by try-with-resources, while the POS lease
     * stays open.
     */
    private void prepareRestartMarker(MinecraftServer server) throws Exception { try (var marker = NativeFixtureChunks.acquire(world, MARKER)) {
        // The marker is never removed, so a second normal run on the same world fails here, and
        // run's catch records the error.
        if (!world.isEmptyBlock(MARKER) || !world.isEmptyBlock(MARKER.below()) || !world.isEmptyBlock(MARKER.above())) throw new IllegalStateException("Restart marker positions already occupied");
        // The source token budget is the scaffold block (1) plus three scaffolding items in slot
        // 8, giving 4; the seven diamonds in slot 0 are not tokens. save(true) asks the chunk
        // source to write the chunk so a restart reads real saved data.
        world.setBlock(MARKER.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); world.setBlock(MARKER.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); world.setBlock(MARKER, block("scaffoldingsolid").defaultBlockState(), Block.UPDATE_ALL); LegacyStateEntity entity = (LegacyStateEntity) Objects.requireNonNull(world.getBlockEntity(MARKER)); entity.setItem(0, new ItemStack(Items.DIAMOND, 7)); entity.setItem(8, new ItemStack(source(), 3)); entity.legacyData.putDouble("dist", 0.0); entity.legacyData.putDouble("scaffold_restart_counter", 314.25); entity.legacyData.putString("scaffold_restart_marker", "post-fix-real-chunk"); entity.legacyData.putBoolean("complete", true); entity.setChanged(); world.getChunkSource().save(true);
        // The pid lets the restart prove that it runs in a new process, and the world path and
        // dimension prove that it reads the same world.
        Map<String, Object> fixture = new LinkedHashMap<>(); fixture.put("initial_pid", ProcessHandle.current().pid()); fixture.put("world_path", server.getWorldPath(LevelResource.ROOT).toAbsolutePath().toString()); fixture.put("dimension", world.dimension().identifier().toString()); fixture.put("pos", List.of(MARKER.getX(), MARKER.getY(), MARKER.getZ())); fixture.put("block", "futureminecraf:scaffoldingsolid"); fixture.put("block_entity_type", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()).toString()); fixture.put("slots", 9); fixture.put("slot0_item", "minecraft:diamond"); fixture.put("slot0_count", 7); fixture.put("slot8_item", "futureminecraf:scaffolding"); fixture.put("slot8_count", 3); fixture.put("dist", 0); fixture.put("counter", 314.25); fixture.put("source_token_budget", 4); fixture.put("actual_chunk_save_requested", true); Files.createDirectories(RESTART_FIXTURE.getParent()); Files.writeString(RESTART_FIXTURE, new GsonBuilder().setPrettyPrinting().create().toJson(fixture)); details.put("prepared_actual_chunk_restart_fixture", fixture);
        // Reads back what was just set, confirming the block entity really has nine slots before
        // the fixture is relied on.
        check("actual_supported_scaffold_chunk_marker_saved", entity.getContainerSize() == 9 && entity.getItem(8).getCount() == 3 && world.getBlockState(MARKER).is(block("scaffoldingsolid")));
    } }
    /**
     * The fixture is read before the lease is taken; a missing or malformed file throws, and run
     * records it as an error.
     */
    private void validateRestartMarker(MinecraftServer server) throws Exception { JsonObject fixture = JsonParser.parseString(Files.readString(RESTART_FIXTURE)).getAsJsonObject(); try (var marker = NativeFixtureChunks.acquire(world, MARKER)) {
        // A pid that differs from the stored one shows that the state came back through a chunk
        // load in a new JVM, not from memory.
        BlockState state = world.getBlockState(MARKER); BlockEntity raw = world.getBlockEntity(MARKER); check("restart_is_new_actual_jvm_pid", ProcessHandle.current().pid() != fixture.get("initial_pid").getAsLong()); check("restart_reads_same_world_and_dimension", server.getWorldPath(LevelResource.ROOT).toAbsolutePath().toString().equals(fixture.get("world_path").getAsString()) && world.dimension().identifier().toString().equals(fixture.get("dimension").getAsString())); check("restart_actual_chunk_phase_and_registered_block_entity", state.is(block("scaffoldingsolid")) && raw instanceof LegacyStateEntity && BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(raw.getType()).toString().equals(fixture.get("block_entity_type").getAsString()));
        // The Or defaults (-1.0, empty string, false) make any missing legacy key fail the
        // comparison instead of throwing.
        if (!(raw instanceof LegacyStateEntity entity)) throw new IllegalStateException("Missing persisted scaffold block entity"); check("restart_scaffold_nine_slots_and_source_dist_data", entity.getContainerSize() == 9 && entity.getItem(0).is(Items.DIAMOND) && entity.getItem(0).getCount() == 7 && entity.getItem(8).is(source()) && entity.getItem(8).getCount() == 3 && entity.legacyData.getDoubleOr("dist", -1.0) == 0.0 && entity.legacyData.getDoubleOr("scaffold_restart_counter", -1.0) == 314.25 && entity.legacyData.getStringOr("scaffold_restart_marker", "").equals("post-fix-real-chunk") && entity.legacyData.getBooleanOr("complete", false));
        // Recounts tokens: 1 if the marker cell holds a family block, plus family items in its
        // slots, plus family item entities within 3 blocks. The untouched marker gives 1 + 3 = 4;
        // a count that has grown fails the check.
        int tokens = blocks.contains(state.getBlock()) ? 1 : 0; for (int slot = 0; slot < entity.getContainerSize(); slot++) if (items.contains(entity.getItem(slot).getItem())) tokens += entity.getItem(slot).getCount(); for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, new AABB(MARKER).inflate(3.0))) if (items.contains(item.getItem().getItem())) tokens += item.getItem().getCount(); check("restart_source_token_budget_has_not_grown", tokens == fixture.get("source_token_budget").getAsInt()); details.put("restart_marker_source_tokens", tokens); details.put("restart_marker_block", state.toString()); details.put("restart_marker_block_entity_type", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()).toString()); details.put("restart_fixture_read_without_rewrite", true);
    } }
    /**
     * Containers are emptied before their blocks are set to air, so any contents a removed block
     * would drop are already gone. Then the stone column at POS.west() and below is built as the
     * click target, and the hotbar is seeded: `seed` source items, 32 stone, an axe and a pickaxe.
     */
    private void reset(int seed) { actor.getInventory().clearContent(); for (BlockPos pos : restore.keySet()) if (world.getBlockEntity(pos) instanceof Container container) container.clearContent(); for (BlockPos pos : restore.keySet()) world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS); for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8.0))) if (!initialItems.contains(item)) item.discard(); world.setBlock(POS.west(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); world.setBlock(POS.west().below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); actor.getInventory().setItem(0, new ItemStack(source(), seed)); actor.getInventory().setItem(1, new ItemStack(Items.STONE, 32)); actor.getInventory().setItem(2, new ItemStack(Items.DIAMOND_AXE)); actor.getInventory().setItem(3, new ItemStack(Items.DIAMOND_PICKAXE)); actor.getInventory().setSelectedSlot(0); }
    /**
     * Simulates clicking a face of anchor: the hit point is anchor's center moved half a block
     * toward direction. For example, anchor POS.west() with EAST hits its east face, so the placed
     * block lands at POS; the call goes through gameMode.useItemOn as a real click would.
     */
    private InteractionResult place(int slot, BlockPos anchor, Direction direction) { actor.getInventory().setSelectedSlot(slot); BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(anchor).add(direction.getStepX() * .5, direction.getStepY() * .5, direction.getStepZ() * .5), direction, anchor, false); return actor.gameMode.useItemOn(actor, world, actor.getMainHandItem(), InteractionHand.MAIN_HAND, hit); }
    /**
     * Counts tokens in five places: family items in the player inventory, family blocks in the
     * witness cells, family items inside their containers, new family item entities within 8
     * blocks, and falling family blocks. One item held gives 1 + 0 + 0 + 0 + 0 = 1. Each call
     * appends a trace record with POS's block, the block below and its dist value.
     */
    private int snapshot(String stage) { int inventory = 0, world_blocks = 0, hidden = 0, entities = 0, falling = 0; List<Map<String, Object>> itemEntries = new ArrayList<>(); for (int slot = 0; slot < actor.getInventory().getContainerSize(); slot++) { ItemStack stack = actor.getInventory().getItem(slot); if (items.contains(stack.getItem())) inventory += stack.getCount(); } for (BlockPos pos : restore.keySet()) { if (blocks.contains(world.getBlockState(pos).getBlock())) world_blocks++; if (world.getBlockEntity(pos) instanceof Container container) for (int slot = 0; slot < container.getContainerSize(); slot++) if (items.contains(container.getItem(slot).getItem())) hidden += container.getItem(slot).getCount(); } for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8.0))) if (!initialItems.contains(item) && items.contains(item.getItem().getItem())) { entities += item.getItem().getCount(); itemEntries.add(Map.of("uuid", item.getUUID().toString(), "item", item.getItem().toString(), "x", item.getX(), "y", item.getY(), "z", item.getZ())); } for (FallingBlockEntity down : world.getEntitiesOfClass(FallingBlockEntity.class, new AABB(POS).inflate(8.0))) if (blocks.contains(down.getBlockState().getBlock())) falling++; BlockState pos = world.getBlockState(POS); BlockEntity tile = world.getBlockEntity(POS); int total = inventory + world_blocks + hidden + entities + falling; Map<String, Object> record = new LinkedHashMap<>(); record.put("stage", stage); record.put("inventory_tokens", inventory); record.put("world_block_tokens", world_blocks); record.put("hidden_inventory_tokens", hidden); record.put("item_entity_tokens", entities); record.put("falling_entity_tokens", falling); record.put("total_source_tokens", total); record.put("actual_block", BuiltInRegistries.BLOCK.getKey(pos.getBlock()).toString()); record.put("actual_block_class", pos.getBlock().getClass().getName()); record.put("below", world.getBlockState(POS.below()).toString()); record.put("block_entity_class", tile == null ? "none" : tile.getClass().getName()); record.put("natural_dist", tile instanceof LegacyStateEntity le ? le.legacyData.getDoubleOr("dist", 0.0) : "no tile"); record.put("item_entities", itemEntries); trace.add(record); return total; }
    /**
     * Iterates over a copy because pickup can remove entities. The player is moved onto each new
     * family item, its pickup delay is zeroed and playerTouch runs; the finally block always
     * restores the player's position. Other drops are left in place.
     */
    private void collect() { Vec3 old = actor.position(); try { for (ItemEntity item : new ArrayList<>(world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8.0)))) if (!initialItems.contains(item) && items.contains(item.getItem().getItem())) { actor.setPos(item.getX(), item.getY(), item.getZ()); item.setPickUpDelay(0); item.playerTouch(actor); } } finally { actor.setPos(old.x, old.y, old.z); } }
    /**
     * True only for the two unstable variants at POS, which is how the floating state after
     * placement is recognised.
     */
    private boolean unstable() { Block block = world.getBlockState(POS).getBlock(); return block == block("scaffoldingunstable") || block == block("scaffoldingsolidunstable"); }
    /**
     * Runs the Phase block's tick directly with the world's random instead of waiting for a
     * scheduled tick; anything else at POS, including air, throws.
     */
    private void nativeTick() { BlockState state = world.getBlockState(POS); if (state.getBlock() instanceof LegacyGameplayBlocks.Phase phase) phase.tick(state, world, POS, world.getRandom()); else throw new IllegalStateException("No phase for native tick"); }
    /**
     * Up to three rounds with a single seed: place the scaffold floating at POS, then place stone
     * under it from the west column, expecting plain scaffolding and an unchanged total. A round
     * where after exceeds before (for example 1 to 2) while a family block stands counts toward
     * productiveCycles. The scaffold is then broken with the axe, drops are collected, and the
     * stone is removed with the pickaxe so the next round starts from the same layout.
     */
    private void productiveCycles() {
        // Confirms that reset left exactly one token, which all later round totals are compared
        // against.
        reset(1); check("one_source_token_initial_budget", snapshot("productive/start_one_seed") == 1);
        for (int cycle = 1; cycle <= 3; cycle++) {
            // If the floating unstable state is not reached the loop stops, since later rounds
            // would not test the same path; the inventory count must then equal the snapshot
            // total, which shows that nothing was left outside the player's reach.
            int before = snapshot("productive/round" + cycle + "/before_place"); InteractionResult floating = place(0, POS.west(), Direction.EAST); int floatingTotal = snapshot("productive/round" + cycle + "/actual_place_floating"); boolean ok = floating.consumesAction() && unstable() && world.getBlockState(POS.below()).isAir() && floatingTotal == before; check("natural_floating_unstable_reachable_round" + cycle, ok); if (!ok) break; InteractionResult support = place(1, POS.west().below(), Direction.EAST); int after = snapshot("productive/round" + cycle + "/actual_stone_support_neighbor_callback"); check("actual_stone_support_placed_round" + cycle, support.consumesAction() && world.getBlockState(POS.below()).is(Blocks.STONE) && world.getBlockState(POS).is(block("scaffolding"))); check("source_token_conservation_round" + cycle, after == before); if (after > before && blocks.contains(world.getBlockState(POS).getBlock())) productiveCycles++; collect(); snapshot("productive/round" + cycle + "/native_item_pickup"); actor.getInventory().setSelectedSlot(2); check("survival_harvest_surviving_scaffold_round" + cycle, actor.gameMode.destroyBlock(POS)); collect(); int total = snapshot("productive/round" + cycle + "/harvest_and_pickup"); check("all_scaffold_tokens_collected_for_repeat_round" + cycle, actor.getInventory().countItem(source()) == total && world.getBlockState(POS).isAir()); actor.getInventory().setSelectedSlot(3); check("survival_remove_support_for_repeat_round" + cycle, actor.gameMode.destroyBlock(POS.below()));
        }
    }
    /**
     * For each mode a floating scaffold is placed and its block entity is filled with nine diamond
     * stacks of counts 1..9, each carrying custom data and a custom name unique to its slot and
     * mode. stone_rescue then places stone below POS, source_under_dist0_rescue places a second
     * scaffold below onto stone at POS.below(2), and air_collapse runs one native tick.
     */
    private void hiddenInventoryConservation() {
        // Afterwards every stack in the inventory, containers and new item entities is matched by
        // exact item and components. Each slot's stack must total slot+1 (slot 4 must total 5, not
        // 10 from a copy left behind), no unmatched diamond may appear, and the token total must
        // be 2 for the two-seed mode and 1 otherwise.
        details.put("separate_hidden_payload_fixture_seeded", true);
        // air_collapse expects POS to end as air; both rescue modes expect plain scaffolding to
        // remain.
        for (String mode : List.of("stone_rescue", "source_under_dist0_rescue", "air_collapse")) {
            reset(mode.equals("source_under_dist0_rescue") ? 2 : 1); if (mode.equals("source_under_dist0_rescue")) world.setBlock(POS.below(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); place(0, POS.west(), Direction.EAST); LegacyStateEntity tile = (LegacyStateEntity) Objects.requireNonNull(world.getBlockEntity(POS)); List<ItemStack> expected = new ArrayList<>(); for (int slot = 0; slot < 9; slot++) { ItemStack stack = new ItemStack(Items.DIAMOND, slot + 1); CompoundTag data = new CompoundTag(); data.putInt("source_scaffold_slot", slot); data.putString("fixture", mode); stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data)); stack.set(DataComponents.CUSTOM_NAME, Component.literal("Scaffold sentinel " + mode + "/" + slot)); tile.setItem(slot, stack.copy()); expected.add(stack); } snapshot("hidden_payload/" + mode + "/before_callback"); if (mode.equals("air_collapse")) nativeTick(); else place(mode.equals("stone_rescue") ? 1 : 0, POS.west().below(), Direction.EAST); int tokens = snapshot("hidden_payload/" + mode + "/after_callback"); List<ItemStack> found = new ArrayList<>(); for (int slot = 0; slot < actor.getInventory().getContainerSize(); slot++) found.add(actor.getInventory().getItem(slot)); for (BlockPos pos : restore.keySet()) if (world.getBlockEntity(pos) instanceof Container container) for (int slot = 0; slot < container.getContainerSize(); slot++) found.add(container.getItem(slot)); for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8.0))) if (!initialItems.contains(item)) found.add(item.getItem()); List<Integer> counts = new ArrayList<>(); for (ItemStack stack : expected) counts.add(found.stream().filter(candidate -> ItemStack.isSameItemSameComponents(stack, candidate)).mapToInt(ItemStack::getCount).sum()); int wrong = found.stream().filter(stack -> stack.is(Items.DIAMOND) && expected.stream().noneMatch(exact -> ItemStack.isSameItemSameComponents(exact, stack))).mapToInt(ItemStack::getCount).sum(); boolean exact = true; for (int slot = 0; slot < 9; slot++) exact &= counts.get(slot) == slot + 1; details.put("hidden_payload/" + mode, Map.of("per_slot_component_exact_counts", counts, "unmatched_diamonds", wrong, "source_tokens", tokens)); boolean expectedBlock = mode.equals("air_collapse") ? world.getBlockState(POS).isAir() : world.getBlockState(POS).is(block("scaffolding")); check("hidden_nine_slot_payload_conserved_" + mode, exact && wrong == 0 && expectedBlock && tokens == (mode.equals("source_under_dist0_rescue") ? 2 : 1));
        }
    }
    /**
     * With stone directly under POS from the start, three direct ticks must leave the total at
     * exactly 1.
     */
    private void stableFloorControl() { reset(1); world.setBlock(POS.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); place(0, POS.west(), Direction.EAST); snapshot("control/stable_floor/placed"); for (int ignored = 0; ignored < 3; ignored++) nativeTick(); check("control_supported_stable_scaffold_conserves_one_token", snapshot("control/stable_floor/three_native_ticks") == 1); }
    /**
     * With air below, one tick must remove the block while the total stays 1, so the token must
     * survive only as a drop, never as both a drop and a block.
     */
    private void airTickControl() { reset(1); place(0, POS.west(), Direction.EAST); check("control_air_floating_phase_reached", unstable()); snapshot("control/air_below/before_tick"); nativeTick(); check("control_air_below_dist0_tick_drops_without_restoring_block", snapshot("control/air_below/after_native_tick") == 1 && world.getBlockState(POS).isAir()); }
    /**
     * The first scaffold is placed on top of stone at POS.east().below(), landing at POS.east()
     * beside the floating one; after stone goes under POS, both tokens must still total 2.
     */
    private void adjacentSupportControl() { reset(2); world.setBlock(POS.east().below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); place(0, POS.east().below(), Direction.UP); place(0, POS.west(), Direction.EAST); snapshot("control/adjacent_source_support/floating"); place(1, POS.west().below(), Direction.EAST); check("control_adjacent_source_nonzero_dist_conserves_two_tokens", snapshot("control/adjacent_source_support/solid_below") == 2); }
    /**
     * Stone at POS.below(2) lets a second scaffold, placed from the west column, land at
     * POS.below() under the floating one; the total must remain 2, with scaffolding at POS and a
     * family block below it.
     */
    private void scaffoldBelowBranch() { reset(2); world.setBlock(POS.below(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); place(0, POS.west(), Direction.EAST); snapshot("support_branch/two_seed/floating_upper"); place(0, POS.west().below(), Direction.EAST); int total = snapshot("support_branch/two_seed/source_scaffold_below_dist0"); check("source_support_branch_token_conservation", total == 2 && world.getBlockState(POS).is(block("scaffolding")) && blocks.contains(world.getBlockState(POS.below()).getBlock())); details.put("source_scaffold_below_branch_extra_token_observed", total > 2); }
}
