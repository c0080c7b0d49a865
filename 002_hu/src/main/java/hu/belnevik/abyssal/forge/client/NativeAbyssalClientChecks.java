/*
 * Drives a scripted in-game check run on the client and writes a JSON report of the results. Each
 * client tick, tick advances a numbered stage machine. Each stage performs real client actions
 * such as using items, clicking blocks, attacking, opening screens or taking screenshots, or posts
 * setup and verification work to the integrated server thread. Server-side helper classes talk
 * back only through their static fields (ready flags, result maps, error strings), which the
 * client polls on later ticks. Resource, layout and model checks run once before the first stage.
 * finish collects every check into the report file and then stops the client.
 */
package hu.belnevik.abyssal.forge.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeAltarLiveChecks;
import hu.belnevik.abyssal.forge.NativeBasicPowerLiveChecks;
import hu.belnevik.abyssal.forge.NativeDarklandsRegion;
import hu.belnevik.abyssal.forge.NativeEnergyBankMenu;
import hu.belnevik.abyssal.forge.NativeEnergyBlockItem;
import hu.belnevik.abyssal.forge.NativeEnergyNodeEntity;
import hu.belnevik.abyssal.forge.NativeEnergyRelayBlock;
import hu.belnevik.abyssal.forge.NativeEnergyRelayEntity;
import hu.belnevik.abyssal.forge.NativeLesserShoggoth;
import hu.belnevik.abyssal.forge.NativeNecronomiconGuide;
import hu.belnevik.abyssal.forge.NativeNecronomiconItem;
import hu.belnevik.abyssal.forge.NativeOfferingEntity;
import hu.belnevik.abyssal.forge.NativePotentialEnergy;
import hu.belnevik.abyssal.forge.NativeRiskLoot;
import hu.belnevik.abyssal.forge.NativeRiskSceneChecks;
import hu.belnevik.abyssal.forge.NativeShadowLiveChecks;
import hu.belnevik.abyssal.forge.NativeShadowMob;
import hu.belnevik.abyssal.forge.NativeShoggothPower;
import hu.belnevik.abyssal.forge.NativeShoggoths;
import hu.belnevik.abyssal.forge.NativeWorldLiveChecks;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.model.pipeline.BakedQuadBuilder;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * Subscribes the static tick handler on the client distribution only, so the class does nothing on
 * a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeAbyssalClientChecks {
    /**
     * Check name to pass/fail, kept in insertion order so the report lists checks in the order
     * they ran. Writing an existing key keeps its position but replaces the value, and finish
     * fails the run if any value is false.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Holds the toString of the throwable that ended the run. Only finish adds to it, and finish
     * runs once in normal flow.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Wrapped pixel height of each book string, keyed "language:key", filled by layout and copied
     * into the report as page_heights.
     */
    private static final Map<String, Integer> heights = new LinkedHashMap<>();
    /**
     * Counts qualifying ticks across the whole run. It is incremented before any gate, so the 7200
     * limit (about six minutes at the normal 20 ticks per second) covers waiting on the server as
     * well as client steps.
     */
    private static int total;
    /**
     * Current step of the state machine. The numbers are labels rather than a strict sequence: 33
     * jumps to 37, then 34, 35, 36, 38 and on to 44–47. Follow the assignments, not the numeric
     * order, when inserting a step.
     */
    private static int stage;
    /**
     * Ticks spent in the current stage. Every transition resets it to 0, and it only advances once
     * the altar-ready and held-book gates above it pass.
     */
    private static int ticks;
    /**
     * Becomes true on the tick the one-off client checks run and the first server setup is posted,
     * so that block runs exactly once.
     */
    private static boolean scheduled;
    /**
     * Set by finish. Once true, tick returns immediately, so a report is written at most once.
     */
    private static boolean finished;

    /**
     * Runs on every client tick, but only while the system property is set and a single-player
     * world with a player is loaded. Any exception or error thrown inside, including the timeout,
     * ends the run through finish. Stages normally wait a fixed number of ticks so server changes
     * can reach the client before the client checks them.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        // Boolean.getBoolean is true only when the JVM system property exists and equals "true",
        // ignoring case. Otherwise the handler is a no-op.
        if (!Boolean.getBoolean("hexxit26.abyssal.client.qa") || finished) return;
        Minecraft mc = Minecraft.getInstance();
        // The integrated server is required because later stages schedule work on it. When
        // connected to a remote server, or before a world loads, nothing counts and the timeout
        // does not advance.
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        try {
            // The timeout message carries the stage number, so the report shows where the run
            // stalled.
            if (++total > 7200) throw new IllegalStateException("Abyssal client QA timed out at stage " + stage);
            if (!scheduled) {
                // Waits 40 ticks after the world becomes usable, then runs the static resource
                // checks on the client thread and asks the server to build the altar scene. The
                // return means stage logic starts on the next tick.
                if (total < 40) return;
                scheduled = true;
                layout(mc);
                itemModels(mc);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // The player is looked up on the server by UUID because the client player object
                // is not the server's. execute only queues the task, and completion is seen later
                // through NativeAltarLiveChecks.ready.
                server.execute(() -> NativeAltarLiveChecks.prepare(server.getPlayerList().getPlayer(id)));
                return;
            }
            // Any server helper that records an error aborts the whole run on the next tick via
            // the catch below, whatever stage is active.
            if (NativeBasicPowerLiveChecks.error != null) throw new IllegalStateException(NativeBasicPowerLiveChecks.error);
            if (NativeWorldLiveChecks.error != null) throw new IllegalStateException(NativeWorldLiveChecks.error);
            if (NativeShadowLiveChecks.error != null) throw new IllegalStateException(NativeShadowLiveChecks.error);
            if (NativeAltarLiveChecks.error != null) throw new IllegalStateException(NativeAltarLiveChecks.error);
            // Every later stage is behind this gate, so the altar helper's ready flag must stay
            // true for the rest of the run.
            if (!NativeAltarLiveChecks.ready) return;
            // Stages 0–3 click with the held Necronomicon. Until the main hand holds one, neither
            // ticks nor the stage advance.
            if (stage < 4 && !(mc.player.getMainHandItem().getItem() instanceof NativeNecronomiconItem)) return;
            ticks++;
            // Stage 0: after 30 ticks, a right-click in the air sends the use-item packet that
            // should open the book screen on the client.
            if (stage == 0 && ticks >= 30) {
                mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                stage = 1;
                ticks = 0;
            } else if (stage == 1 && mc.gui.screen() instanceof BookViewScreen) {
                WrittenBookContent book = mc.player.getMainHandItem().get(DataComponents.WRITTEN_BOOK_CONTENT);
                checks.put("native_use_item_packet_opens_necronomicon", true);
                // Passes only when the written-book component reached the client with exactly the
                // guide's page count and generation 3.
                checks.put("native_handbook_synced_to_client",
                        book != null && book.pages().size() == NativeNecronomiconGuide.pageCount() &&
                                book.generation() == 3);
                // Exact float comparison: opening the book must leave the held item's energy at
                // 100.
                checks.put("reading_preserves_book_energy",
                        NativePotentialEnergy.get(mc.player.getMainHandItem()) == 100.0F);
                stage = 2;
                ticks = 0;
            } else if (stage == 2) {
                // Stage 2 timeline: at tick 20 it captures the first page, at 30 it jumps to the
                // last page, at 50 it captures again, and at 65 it closes the book. The screenshot
                // callbacks ignore their message.
                if (ticks == 20)
                    Screenshot.grab(mc.gameDirectory, "abyssal-necronomicon-overview.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> {
                            });
                // The last page index is pageCount() - 1 because pages are zero-based.
                if (ticks == 30 && mc.gui.screen() instanceof BookViewScreen screen)
                    screen.setPage(NativeNecronomiconGuide.pageCount() - 1);
                if (ticks == 50)
                    Screenshot.grab(mc.gameDirectory, "abyssal-necronomicon-changes.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> {
                            });
                // Holding the sneak key turns the stage 3 click into a sneak-click. Stage 4
                // releases it after 15 ticks.
                if (ticks >= 65) {
                    mc.gui.setScreen(null);
                    mc.options.keyShift.setDown(true);
                    stage = 3;
                    ticks = 0;
                }
            } else if (stage == 3 && ticks >= 15) {
                // Clicks the top face of the altar. This hit vector is a literal, not derived from
                // NativeAltarLiveChecks.POS, so moving POS also means updating it and the lookAt
                // target in stage 5.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(
                        new Vec3(40.5D, 181.9D, 40.5D), Direction.UP, NativeAltarLiveChecks.POS, false));
                stage = 4;
                ticks = 0;
            } else if (stage == 4) {
                if (ticks == 15) mc.options.keyShift.setDown(false);
                // Stage 4 stays until the server publishes the altar result map, which is merged
                // into the client checks.
                if (NativeAltarLiveChecks.result != null) {
                    checks.putAll(NativeAltarLiveChecks.result);
                    stage = 5;
                    ticks = 0;
                }
            } else if (stage == 5) {
                // At tick 20 the player turns toward the altar and a screenshot is taken. At tick
                // 40 the client-side block entity and renderer counters are read.
                if (ticks == 20) {
                    mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(40.5D, 181.9D, 40.5D));
                    Screenshot.grab(mc.gameDirectory, "abyssal-native-altar.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> {
                            });
                }
                if (ticks >= 40) {
                    BlockEntity entity = mc.level.getBlockEntity(NativeAltarLiveChecks.POS);
                    checks.put("altar_output_stack_synchronized_to_client",
                            entity instanceof NativeOfferingEntity node &&
                                    node.getItem(0).is(NativeAbyssalPort.TRANSMUTATION_GEM.get()));
                    // These read static counters on NativeOfferingRenderer and pass when they are
                    // positive.
                    checks.put("native_offering_item_render_state_extracted",
                            NativeOfferingRenderer.extractedItems > 0);
                    checks.put("native_offering_item_submitted_to_real_renderer",
                            NativeOfferingRenderer.submittedItems > 0);
                    UUID id = mc.player.getUUID();
                    IntegratedServer server = mc.getSingleplayerServer();
                    // Asks the server to set up the energy bank. Stage 6 then waits for bankReady
                    // plus more than 20 ticks.
                    server.execute(() -> NativeAltarLiveChecks.prepareBank(
                            server.getPlayerList().getPlayer(id)));
                    stage = 6;
                    ticks = 0;
                }
            } else if (stage == 6 && NativeAltarLiveChecks.bankReady && ticks > 20) {
                // Clicks the centre of the bank block, which should open NativeEnergyBankScreen
                // with a NativeEnergyBankMenu.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(NativeAltarLiveChecks.BANK_POS), Direction.UP,
                                NativeAltarLiveChecks.BANK_POS, false));
                stage = 7;
                ticks = 0;
            } else if (stage == 7 && mc.gui.screen() instanceof NativeEnergyBankScreen &&
                    mc.player.containerMenu instanceof NativeEnergyBankMenu energy) {
                // A capacity of 0 means the menu data has not arrived yet. The stage waits for a
                // nonzero capacity and more than 10 ticks before comparing exact values.
                if (energy.capacity() > 0 && ticks > 10) {
                    checks.put("native_block_interaction_opens_energy_screen", true);
                    checks.put("native_energy_menu_has_two_slots_and_player_inventory",
                            energy.slots.size() == 38);
                    checks.put("native_menu_syncs_full_1200000_capacity",
                            energy.capacity() == 1_200_000);
                    checks.put("native_menu_syncs_fractional_energy_above_short_range",
                            energy.energy() == 123456.75F);
                    checks.put("native_energy_slots_reject_unrelated_items",
                            !energy.getSlot(0).mayPlace(new ItemStack(Items.STONE)) &&
                                    !energy.getSlot(1).mayPlace(new ItemStack(
                                            Items.STONE)));
                    // Indices 29 and 30 lie in the player-inventory range 2–37. QUICK_MOVE
                    // shift-clicks those stacks toward the bank, and stage 8 expects a
                    // Necronomicon in each of bank slots 0 and 1.
                    mc.gameMode.handleContainerInput(energy.containerId, 29, 0,
                            ContainerInput.QUICK_MOVE, mc.player);
                    mc.gameMode.handleContainerInput(energy.containerId, 30, 0,
                            ContainerInput.QUICK_MOVE, mc.player);
                    stage = 8;
                    ticks = 0;
                }
            } else if (stage == 8 && ticks >= 40) {
                // If the menu is no longer open after 40 ticks, neither of these two checks is
                // recorded at all.
                if (mc.player.containerMenu instanceof NativeEnergyBankMenu energy) {
                    checks.put("energy_slot_books_synchronized_to_client",
                            energy.getSlot(0).getItem().getItem() instanceof NativeNecronomiconItem &&
                                    energy.getSlot(1).getItem().getItem() instanceof NativeNecronomiconItem);
                    checks.put("energy_display_updates_while_charging",
                            energy.energy() < 123456.75F && energy.energy() > 120000.0F &&
                                    NativePotentialEnergy.get(energy.getSlot(1).getItem()) > 802.0F);
                }
                Screenshot.grab(mc.gameDirectory, "abyssal-native-energy-menu.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // Server-side bank verification. Stage 9 waits for bankResult and at least 20
                // ticks, merges it, then closes the menu.
                server.execute(() ->
                        NativeAltarLiveChecks.checkBank(server.getPlayerList().getPlayer(id)));
                stage = 9;
                ticks = 0;
            } else if (stage == 9 && NativeAltarLiveChecks.bankResult != null && ticks >= 20) {
                checks.putAll(NativeAltarLiveChecks.bankResult);
                mc.player.closeContainer();
                stage = 10;
                ticks = 0;
            } else if (stage == 10 && ticks >= 20) {
                // Twenty ticks after the menu closes, the server is asked to set up the energy
                // pedestal.
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeAltarLiveChecks.prepareNode(server.getPlayerList().getPlayer(id)));
                stage = 11;
                ticks = 0;
            } else if (stage == 11 && NativeAltarLiveChecks.nodeReady && ticks >= 20 &&
                    NativePotentialEnergy.get(mc.player.getMainHandItem()) == 4999.0F) {
                mc.player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        Vec3.atCenterOf(NativeAltarLiveChecks.NODE_POS));
                // Clicks the pedestal with the book in the main hand, which should place the book
                // on it.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(NativeAltarLiveChecks.NODE_POS), Direction.UP,
                                NativeAltarLiveChecks.NODE_POS, false));
                stage = 12;
                ticks = 0;
            } else if (stage == 12 && ticks >= 40) {
                BlockEntity entity = mc.level.getBlockEntity(NativeAltarLiveChecks.NODE_POS);
                checks.put("native_click_places_book_on_energy_pedestal",
                        mc.player.getMainHandItem().isEmpty() && entity instanceof NativeEnergyNodeEntity node &&
                                NativePotentialEnergy.get(node.getItem(0)) == 5000.0F);
                checks.put("native_pedestal_energy_sync_preserves_remainder",
                        entity instanceof NativeEnergyNodeEntity node && node.getContainedEnergy() == 99.0F);
                checks.put("native_energy_pedestal_item_reaches_renderer",
                        NativeOfferingRenderer.extractedNodeItems > 0 &&
                                NativeOfferingRenderer.submittedNodeItems > 0);
                Screenshot.grab(mc.gameDirectory, "abyssal-native-energy-pedestal.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                // A second click on the same pedestal with an empty hand should take the book
                // back. Stage 13 checks the result 20 ticks later.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(NativeAltarLiveChecks.NODE_POS), Direction.UP,
                                NativeAltarLiveChecks.NODE_POS, false));
                stage = 13;
                ticks = 0;
            } else if (stage == 13 && ticks >= 20) {
                checks.put("native_pedestal_return_syncs_to_client",
                        NativePotentialEnergy.get(mc.player.getMainHandItem()) == 5000.0F &&
                                mc.level.getBlockEntity(NativeAltarLiveChecks.NODE_POS)
                                        instanceof NativeEnergyNodeEntity node && node.isEmpty());
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeAltarLiveChecks.checkNode(server.getPlayerList().getPlayer(id)));
                stage = 14;
                ticks = 0;
            } else if (stage == 14 && NativeAltarLiveChecks.nodeResult != null && ticks >= 10) {
                checks.putAll(NativeAltarLiveChecks.nodeResult);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // After the node results are merged, the server builds the relay scene. Stage 15
                // waits for relayReady and 20 ticks.
                server.execute(() ->
                        NativeAltarLiveChecks.prepareRelay(server.getPlayerList().getPlayer(id)));
                stage = 15;
                ticks = 0;
            } else if (stage == 15 && NativeAltarLiveChecks.relayReady && ticks >= 20) {
                mc.player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        Vec3.atCenterOf(NativeAltarLiveChecks.RELAY_POS));
                // Clicking the relay is expected to rotate it. Stage 16 looks for FACING == EAST
                // on the client.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(NativeAltarLiveChecks.RELAY_POS), Direction.UP,
                                NativeAltarLiveChecks.RELAY_POS, false));
                stage = 16;
                ticks = 0;
            } else if (stage == 16 && ticks >= 20) {
                BlockEntity relay = mc.level.getBlockEntity(NativeAltarLiveChecks.RELAY_POS);
                checks.put("native_relay_rotation_packet_syncs_facing",
                        relay instanceof NativeEnergyRelayEntity r &&
                                r.getBlockState().getValue(NativeEnergyRelayBlock.FACING) ==
                                        Direction.EAST);
                checks.put("powered_relay_preserves_fractional_energy_and_tier",
                        relay instanceof NativeEnergyRelayEntity r &&
                                r.getContainedEnergy() == 75.25F && r.getMaxEnergy() == 900);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // releaseRelay lets the relay start moving energy. Stage 17 waits 100 ticks for
                // the transfer to sync.
                server.execute(() ->
                        NativeAltarLiveChecks.releaseRelay(server.getPlayerList().getPlayer(id)));
                stage = 17;
                ticks = 0;
            } else if (stage == 17 && ticks >= 100) {
                checks.put("native_relay_balance_updates_reach_client",
                        mc.level.getBlockEntity(NativeAltarLiveChecks.RELAY_POS)
                                instanceof NativeEnergyRelayEntity r && r.getContainedEnergy() != 75.25F);
                checks.put("native_collector_balances_sync_after_relay_transfer",
                        mc.level.getBlockEntity(NativeAltarLiveChecks.RELAY_POS.west())
                                instanceof NativeEnergyNodeEntity source &&
                                source.getContainedEnergy() < 100.0F &&
                                mc.level.getBlockEntity(NativeAltarLiveChecks.RELAY_POS.east())
                                        instanceof NativeEnergyNodeEntity target &&
                                target.getContainedEnergy() > 0.0F);
                Screenshot.grab(mc.gameDirectory, "abyssal-native-energy-relay.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeAltarLiveChecks.checkRelay(server.getPlayerList().getPlayer(id)));
                stage = 18;
                ticks = 0;
            } else if (stage == 18 && NativeAltarLiveChecks.relayResult != null && ticks >= 10) {
                checks.putAll(NativeAltarLiveChecks.relayResult);
                CreativeModeTab tab = NativeAbyssalPort.TAB.get();
                // Rebuilds creative tab contents for the connection's enabled features and
                // registries, so getDisplayItems reflects the current registry before comparing it
                // with creativeItems().
                CreativeModeTabs.tryRebuildTabContents(mc.player.connection.enabledFeatures(), false,
                        mc.level.registryAccess());
                List<ItemStack> creative = NativeAbyssalPort.creativeItems();
                checks.put("native_creative_tab_exposes_every_registered_item",
                        creative.stream().allMatch(tab::contains) &&
                                tab.getDisplayItems().size() == creative.size());
                checks.put("all_four_tiers_of_each_energy_device_in_creative_tab",
                        creative.stream().filter(s -> s.getItem() instanceof NativeEnergyBlockItem &&
                                BuiltInRegistries.ITEM.getKey(
                                                s.getItem()).getPath().startsWith("tiered"))
                                .count() == 16L);
                // Sets the private static selectedTab by reflection so the creative screen opens
                // on the mod's tab. If no field with that name exists, getDeclaredField throws
                // NoSuchFieldException and the run ends through the catch.
                var field =
                        CreativeModeInventoryScreen.class.getDeclaredField("selectedTab");
                field.setAccessible(true);
                field.set(null, tab);
                mc.gui.setScreen(new CreativeModeInventoryScreen(mc.player,
                        mc.player.connection.enabledFeatures(), false));
                stage = 19;
                ticks = 0;
            } else if (stage == 19 && ticks >= 30) {
                checks.put("native_creative_inventory_screen_opens",
                        mc.gui.screen() instanceof CreativeModeInventoryScreen);
                Screenshot.grab(mc.gameDirectory, "abyssal-native-creative-items.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                // Closes the creative menu and clears the screen so stage 20 starts from the plain
                // world view.
                mc.player.closeContainer();
                mc.gui.setScreen(null);
                stage = 20;
                ticks = 0;
            } else if (stage == 20 && ticks >= 20) {
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // The server spawns the three shadow mobs. Stage 21 waits for
                // NativeShadowLiveChecks.ready plus 40 ticks.
                server.execute(() ->
                        NativeShadowLiveChecks.prepare(server.getPlayerList().getPlayer(id)));
                stage = 21;
                ticks = 0;
            } else if (stage == 21 && NativeShadowLiveChecks.ready && ticks >= 40) {
                // Index i is both the position in ids/health and the expected kind() value. The
                // expected model part counts are 13, 21 and 35 for kinds 0, 1 and 2.
                for (int i = 0; i < 3; i++) {
                    Entity entity =
                            mc.level.getEntity(NativeShadowLiveChecks.ids[i]);
                    checks.put("native_shadow_entity_packet_type_" + i,
                            entity instanceof NativeShadowMob shadow &&
                                    shadow.kind() == i);
                    checks.put("native_shadow_health_synced_" + i,
                            entity instanceof NativeShadowMob shadow &&
                                    shadow.getHealth() == NativeShadowLiveChecks.health[i]);
                    checks.put("native_shadow_original_mesh_part_count_" + i,
                            new NativeShadowModel(i).originalPartCount() ==
                                    (new int[]{13, 21, 35})[i]);
                    checks.put("native_shadow_mesh_reaches_world_renderer_" + i,
                            NativeShadowRenderer.extractedFrames[i] > 0 &&
                                    NativeShadowModel.animatedFrames[i] > 0);
                }
                Screenshot.grab(mc.gameDirectory, "abyssal-native-shadow-mobs.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                IntegratedServer server = mc.getSingleplayerServer();
                // moveForAttack takes no player, so it is passed as a method reference.
                server.execute(NativeShadowLiveChecks::moveForAttack);
                stage = 22;
                ticks = 0;
            } else if (stage == 22 && ticks >= 20) {
                Entity target =
                        mc.level.getEntity(NativeShadowLiveChecks.ids[0]);
                // 16 is 4 squared: the stage keeps returning (while ticks keep growing) until
                // shadow 0 exists on the client and is within 4 blocks, then attacks once.
                if (target == null || mc.player.distanceToSqr(target) > 16D) return;
                mc.gameMode.attack(mc.player, target);
                stage = 23;
                ticks = 0;
            } else if (stage == 23 && ticks >= 20) {
                Entity target =
                        mc.level.getEntity(NativeShadowLiveChecks.ids[0]);
                checks.put("native_player_attack_result_synced_to_shadow_client",
                        target instanceof NativeShadowMob shadow &&
                                shadow.getHealth() < NativeShadowLiveChecks.health[0]);
                mc.getSingleplayerServer().execute(NativeShadowLiveChecks::checkAttack);
                stage = 24;
                ticks = 0;
            } else if (stage == 24 && NativeShadowLiveChecks.result != null && ticks >= 10) {
                checks.putAll(NativeShadowLiveChecks.result);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // The server arranges the player's death by shadow damage. Stage 25 waits for
                // deathReady, a DeathScreen, and 30 ticks.
                server.execute(() ->
                        NativeShadowLiveChecks.prepareDeath(server.getPlayerList().getPlayer(id)));
                stage = 25;
                ticks = 0;
            } else if (stage == 25 && NativeShadowLiveChecks.deathReady &&
                    mc.gui.screen() instanceof DeathScreen && ticks >= 30) {
                // Records whether the client considers the player dead, then requests a respawn
                // and clears the death screen.
                checks.put("native_shadow_damage_opens_death_screen", mc.player.isDeadOrDying());
                mc.player.respawn();
                mc.gui.setScreen(null);
                stage = 26;
                ticks = 0;
            } else if (stage == 26 && mc.player.isAlive() && ticks >= 40) {
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeShadowLiveChecks.afterRespawn(server.getPlayerList().getPlayer(id)));
                stage = 27;
                ticks = 0;
            } else if (stage == 27 && NativeShadowLiveChecks.respawnReady && ticks >= 40) {
                BlockPos grave = NativeShadowLiveChecks.gravePos;
                // The block at gravePos on the client must be hexxit26:grave. This check is
                // recorded before the null throw below, so a missing grave shows up as a false
                // check as well as an error.
                checks.put("shadow_death_grave_block_syncs_to_client",
                        grave != null && BuiltInRegistries.BLOCK
                                .getKey(mc.level.getBlockState(grave).getBlock())
                                .equals(Identifier.parse(
                                        "hexxit26:grave")));
                if (grave == null) throw new IllegalStateException("No shadow death grave");
                mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(grave));
                Screenshot.grab(mc.gameDirectory, "abyssal-shadow-player-grave.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                // Clicking the grave should restore the player's items. Stage 28 checks the client
                // inventory 30 ticks later.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(grave), Direction.UP, grave, false));
                stage = 28;
                ticks = 0;
            } else if (stage == 28 && ticks >= 30) {
                checks.put("shadow_grave_recovery_inventory_syncs_to_client",
                        mc.player.getInventory()
                                .countItem(Items.DIAMOND) == 3 &&
                                mc.player.getInventory().getNonEquipmentItems().stream().anyMatch(
                                        s -> s.is(NativeAbyssalPort.BOOKS.get(0).get()) &&
                                                NativePotentialEnergy.get(s) == 321.25F));
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeShadowLiveChecks.checkGraveRecovery(server.getPlayerList().getPlayer(id)));
                stage = 29;
                ticks = 0;
            } else if (stage == 29 && NativeShadowLiveChecks.graveResult != null && ticks >= 10) {
                checks.putAll(NativeShadowLiveChecks.graveResult);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // After the grave results are merged, the server builds the world scene with the
                // shoggoth and statues. Stage 30 waits for ready plus 80 ticks.
                server.execute(() ->
                        NativeWorldLiveChecks.prepare(server.getPlayerList().getPlayer(id)));
                stage = 30;
                ticks = 0;
            } else if (stage == 30 && NativeWorldLiveChecks.ready && ticks >= 80) {
                Entity shoggoth =
                        mc.level.getEntity(NativeWorldLiveChecks.shoggothId);
                checks.put("native_shoggoth_spawn_and_two_parts_sync_to_client",
                        shoggoth instanceof NativeLesserShoggoth parent && parent.getParts().length == 2 &&
                                parent.getParts()[0].getId() == parent.getId() + 1 &&
                                parent.getParts()[1].getId() == parent.getId() + 2);
                checks.put("original_150_part_shoggoth_mesh_reaches_world_renderer",
                        new NativeShoggothModel(0).originalPartCount() == 150 &&
                                NativeShoggothModel.animatedFrames[0] > 0);
                // Statue i is expected at x = 91 + 3i, y 181, z 35. For example, i = 6 gives x =
                // 109 and must match NativeShoggoths.STATUES.get(6).
                for (int i = 0; i < 7; i++)
                    checks.put("native_statue_world_block_syncs_" + i,
                            mc.level.getBlockState(new BlockPos(91 + i * 3, 181, 35))
                                    .is(NativeShoggoths.STATUES.get(i).get()));
                for (String name : NativeDarklandsRegion.NAMES) {
                    Biome biome =
                            mc.level.registryAccess().lookupOrThrow(Registries.BIOME)
                                    .get(NativeDarklandsRegion.key(name)).orElseThrow().value();
                    checks.put("darklands_biome_colors_available_in_connected_client_" + name,
                            (biome.getFoliageColor() & 0xFFFFFF) == 0x17375C &&
                                    (biome.getGrassColor(0, 0) & 0xFFFFFF) == 0x17375C);
                }
                Screenshot.grab(mc.gameDirectory, "abyssal-native-shoggoth-statues.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(NativeWorldLiveChecks::moveForAttack);
                stage = 31;
                ticks = 0;
            } else if (stage == 31 && ticks >= 30) {
                // The cast is unchecked. If the shoggoth is missing, the dereference below throws
                // and the run ends through the catch.
                NativeLesserShoggoth shoggoth =
                        (NativeLesserShoggoth) mc.level.getEntity(NativeWorldLiveChecks.shoggothId);
                // Attacks part 0 rather than the parent. Stage 32 expects the parent's health to
                // drop while it stays alive.
                mc.gameMode.attack(mc.player, shoggoth.getParts()[0]);
                stage = 32;
                ticks = 0;
            } else if (stage == 32 && ticks >= 30) {
                NativeLesserShoggoth shoggoth =
                        (NativeLesserShoggoth) mc.level.getEntity(NativeWorldLiveChecks.shoggothId);
                checks.put("multipart_attack_parent_health_syncs_to_client",
                        shoggoth.getHealth() < NativeWorldLiveChecks.initialHealth && shoggoth.isAlive());
                mc.getSingleplayerServer().execute(NativeWorldLiveChecks::checkAttack);
                stage = 33;
                ticks = 0;
            } else if (stage == 33 && NativeWorldLiveChecks.result != null && ticks >= 10) {
                checks.putAll(NativeWorldLiveChecks.result);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // The statue-view stage is numbered 37 but runs before 34.
                server.execute(() ->
                        NativeWorldLiveChecks.prepareStatueView(server.getPlayerList().getPlayer(id)));
                stage = 37;
                ticks = 0;
            } else if (stage == 37 && ticks >= 40) {
                // For each deity, the statue sprite must be listed in the block atlas and must not
                // resolve to the atlas's missing sprite.
                var atlas = mc.getAtlasManager().getAtlasOrThrow(
                        AtlasIds.BLOCKS);
                for (String deity : NativeShoggoths.DEITIES) {
                    var sprite = Identifier.parse(
                            "abyssalcraft:model/blocks/" + deity + "statue");
                    checks.put("original_statue_texture_stitched_into_real_block_atlas_" + deity,
                            atlas.getTextureLocations().contains(sprite) &&
                                    atlas.getSprite(sprite) != atlas.missingSprite());
                }
                Screenshot.grab(mc.gameDirectory, "abyssal-native-seven-statues.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeWorldLiveChecks.prepareTreeView(server.getPlayerList().getPlayer(id)));
                // Continues with stage 34, the tree screenshot, after asking the server to move
                // the view.
                stage = 34;
                ticks = 0;
            } else if (stage == 34 && ticks >= 45) {
                Screenshot.grab(mc.gameDirectory, "abyssal-native-darklands-tree.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeWorldLiveChecks.prepareForest(server.getPlayerList().getPlayer(id)));
                stage = 35;
                ticks = 0;
            } else if (stage == 35 && NativeWorldLiveChecks.forestReady && ticks >= 120 &&
                    mc.player.blockPosition().distSqr(NativeWorldLiveChecks.forestPos) < 400.0D) {
                checks.put("actual_darklands_forest_biome_synced_to_connected_client",
                        mc.level.getBiome(mc.player.blockPosition()).unwrapKey().orElseThrow()
                                .identifier().toString().equals(
                                        "abyssalcraft:darklands_forest"));
                Screenshot.grab(mc.gameDirectory, "abyssal-native-darklands-forest.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                stage = 36;
                ticks = 0;
            } else if (stage == 36 && ticks >= 20) {
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeBasicPowerLiveChecks.prepare(server.getPlayerList().getPlayer(id)));
                stage = 38;
                ticks = 0;
            } else if (stage == 38 && NativeBasicPowerLiveChecks.ready && ticks >= 40) {
                // Sneak is held from stage 38 through 40 so the click in stage 39 is a
                // sneak-click. Stage 40 releases it.
                mc.options.keyShift.setDown(true);
                stage = 39;
                ticks = 0;
            } else if (stage == 39 && ticks >= 20) {
                BlockPos base = NativeBasicPowerLiveChecks.BASE;
                mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(base));
                // Clicks the basic shrine base. Stage 40 checks 30 ticks later that the base block
                // state reached the client.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
                stage = 40;
                ticks = 0;
            } else if (stage == 40 && ticks >= 30) {
                checks.put("native_basic_shrine_controller_syncs_to_connected_client",
                        mc.level.getBlockState(NativeBasicPowerLiveChecks.BASE)
                                .is(NativeShoggothPower.BASE.get()));
                mc.options.keyShift.setDown(false);
                stage = 41;
                ticks = 0;
            } else if (stage == 41 && ticks >= 150 &&
                    NativePotentialEnergy.get(mc.player.getMainHandItem()) >= 20.0F) {
                checks.put("native_basic_shrine_energy_syncs_to_both_client_hands",
                        NativePotentialEnergy.get(mc.player.getMainHandItem()) ==
                                NativePotentialEnergy.get(mc.player.getOffhandItem()));
                Screenshot.grab(mc.gameDirectory, "abyssal-native-basic-power.png",
                        mc.gameRenderer.mainRenderTarget(), 1, m -> {
                        });
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // The server checks the shrine and breaks it. It records beforeBreak and sets
                // broken.
                server.execute(() ->
                        NativeBasicPowerLiveChecks.checkAndBreak(server.getPlayerList().getPlayer(id)));
                stage = 42;
                ticks = 0;
            } else if (stage == 42 && NativeBasicPowerLiveChecks.broken && ticks >= 160) {
                checks.put("broken_basic_shrine_book_balance_syncs_to_client",
                        NativePotentialEnergy.get(mc.player.getMainHandItem()) ==
                                NativeBasicPowerLiveChecks.beforeBreak &&
                                NativePotentialEnergy.get(mc.player.getOffhandItem()) ==
                                        NativeBasicPowerLiveChecks.beforeBreak);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                server.execute(() ->
                        NativeBasicPowerLiveChecks.checkStopped(server.getPlayerList().getPlayer(id)));
                stage = 43;
                ticks = 0;
            } else if (stage == 43 && NativeBasicPowerLiveChecks.result != null && ticks >= 10) {
                checks.putAll(NativeBasicPowerLiveChecks.result);
                UUID id = mc.player.getUUID();
                IntegratedServer server = mc.getSingleplayerServer();
                // Starts the four risk scenes. Scene n runs in stage 44 + n, so scene 0 is stage
                // 44 and scene 3 is stage 47.
                server.execute(() ->
                        NativeRiskSceneChecks.prepare(server.getPlayerList().getPlayer(id), 0));
                stage = 44;
                ticks = 0;
            } else if (stage >= 44 && stage <= 47) {
                // Scene preparation errors are checked every tick of these stages, on top of the
                // helper errors checked at the top.
                if (NativeRiskSceneChecks.error != null)
                    throw new IllegalStateException(NativeRiskSceneChecks.error);
                int scene = stage - 44;
                // Waits until the server reports that this exact scene is prepared and 80 ticks
                // have passed. Until then ticks keep counting.
                if (NativeRiskSceneChecks.prepared != scene || ticks < 80) return;
                for (var entry : NativeRiskSceneChecks.entities.entrySet()) {
                    // For each named scene entity, the client must hold a Mob with that id, and
                    // the render dispatcher must pick NativeRiskRenderer for it.
                    var entity = mc.level.getEntity(entry.getValue());
                    checks.put("phase3_real_client_entity_" + entry.getKey(), entity instanceof Mob);
                    checks.put("phase3_native_renderer_selected_" + entry.getKey(),
                            entity != null && mc.getEntityRenderDispatcher().getRenderer(entity) instanceof NativeRiskRenderer);
                }
                if (scene == 3) {
                    // The last scene also expects four head block entities at x = 222, 226, 230
                    // and 234 (step 4), y 181, z 44.
                    for (int i = 0; i < 4; i++)
                        checks.put("phase3_ghoul_head_block_entity_sync_" + i,
                                mc.level.getBlockEntity(new BlockPos(222 + i * 4, 181, 44)) instanceof NativeRiskLoot.HeadEntity);
                }
                Screenshot.grab(mc.gameDirectory, "abyssal-native-phase3-" + scene + ".png", mc.gameRenderer.mainRenderTarget(), 1, m -> {});
                // Scenes 0–2 request the next scene and advance the stage. Scene 3 ends the run
                // with no error.
                if (scene != 3) {
                    UUID id = mc.player.getUUID();
                    IntegratedServer server = mc.getSingleplayerServer();
                    server.execute(() -> NativeRiskSceneChecks.prepare(server.getPlayerList().getPlayer(id), scene + 1));
                    stage++;
                    ticks = 0;
                } else finish(mc, null);
            }
        } catch (Throwable t) {
            finish(mc, t);
        }
    }

    /**
     * Reads a manifest of asset paths to expected SHA-256 hex strings and hashes each asset as
     * served by the resource manager under the abyssalcraft namespace. A missing asset gives
     * false. A missing manifest makes requireNonNull throw, which ends the run. HexFormat.of()
     * produces lowercase hex, so manifest values must be lowercase to match.
     */
    private static void originalAssets(Minecraft mc) throws Exception {
        try (InputStream in = NativeAbyssalClientChecks.class.getResourceAsStream(
                "/META-INF/abyssal-shadow-original-assets.json")) {
            JsonObject assets = JsonParser.parseReader(
                    new InputStreamReader(Objects.requireNonNull(in),
                            StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("assets");
            for (var entry : assets.entrySet()) {
                boolean matches = false;
                var resource = mc.getResourceManager().getResource(
                        Identifier.parse(
                                "abyssalcraft:" + entry.getKey()));
                if (resource.isPresent())
                    try (InputStream stream = resource.get().open()) {
                        matches = HexFormat.of().formatHex(
                                MessageDigest.getInstance("SHA-256")
                                        .digest(stream.readAllBytes()))
                                .equals(entry.getValue().getAsString());
                    }
                checks.put("original_asset_bytes_" + entry.getKey(), matches);
            }
        }
        // Each listed sound event must be known to the sound manager, checked by a non-null
        // lookup.
        for (String event : List.of("shadow.hit", "shadow.death"))
            checks.put("original_sound_event_loaded_" + event,
                    mc.getSoundManager().getSoundEvent(
                            Identifier.parse(
                                    "abyssalcraft:" + event)) != null);
    }

    /**
     * Exercises Forge's BakedQuadBuilder.Single. Vertex i is placed at (i+1, i+2, i+3) with UV
     * (i/4, i/8); for example, vertex 3 is (4, 5, 6) with UV (0.75, 0.375). Then eight vertices at
     * x = 10 to 17 are fed in without an intervening build. The checks expect the first four (x
     * 10..13) to form a quad on their own, the final build to yield x 14..17, and the original
     * quad to still start at x 1.
     */
    private static void quadBuffer() {
        BakedQuadBuilder.Single builder = new BakedQuadBuilder.Single();
        for (int i = 0; i < 4; i++)
            builder.addVertex(i + 1, i + 2, i + 3).setUv(i / 4F, i / 8F);
        builder.build();
        BakedQuad quad = builder.getQuad();
        boolean exact = true;
        for (int i = 0; i < 4; i++)
            exact &= quad.position(i).equals(new Vector3f(i + 1, i + 2, i + 3)) &&
                    quad.packedUV(i) ==
                            UVPair.pack(i / 4F, i / 8F);
        checks.put("forge_obj_quad_keeps_all_four_positions_and_uvs", exact);
        for (int i = 0; i < 8; i++)
            builder.addVertex(i + 10F, 0F, 0F).setUv(0F, 0F);
        BakedQuad first = builder.getQuad();
        builder.build();
        BakedQuad second = builder.getQuad();
        checks.put("forge_quad_buffer_flushes_before_fifth_vertex",
                first.position0().x() == 10F && first.position3().x() == 13F);
        checks.put("forge_quad_buffer_reuses_without_mutating_previous_quad",
                quad.position0().x() == 1F && first.position0().x() == 10F &&
                        second.position0().x() == 14F && second.position3().x() == 17F);
    }

    /**
     * Runs the quad and asset checks, then measures every book string in hu_hu and en_us. Up to
     * three %s placeholders are filled in order with 0, 100.00 and 5000. Each string is wrapped at
     * 114 pixels and its height is lines times the font's line height, which must not exceed 128.
     * With a 9-pixel line height, 14 lines give 126 and pass, while 15 give 135 and fail.
     */
    private static void layout(Minecraft mc) throws Exception {
        quadBuffer();
        originalAssets(mc);
        for (String language : List.of("hu_hu", "en_us")) {
            try (InputStream in = NativeAbyssalClientChecks.class
                    .getResourceAsStream("/assets/abyssalcraft/lang/" + language + ".json")) {
                JsonObject strings = JsonParser.parseReader(
                        new InputStreamReader(Objects.requireNonNull(in),
                                StandardCharsets.UTF_8)).getAsJsonObject();
                for (var entry : strings.entrySet()) {
                    // Only Necronomicon page strings are measured. Other language keys are
                    // skipped.
                    if (!entry.getKey().startsWith("book.abyssalcraft.")) continue;
                    // replaceFirst takes a regex, but "%s" has no special characters, so it
                    // matches literally. Strings with fewer placeholders just keep the remaining
                    // replacements unused.
                    String text = entry.getValue().getAsString()
                            .replaceFirst("%s", "0")
                            .replaceFirst("%s", "100.00")
                            .replaceFirst("%s", "5000");
                    int height = mc.font.split(Component.literal(text), 114).size()
                            * mc.font.lineHeight;
                    heights.put(language + ":" + entry.getKey(), height);
                    checks.put("page_fits_" + language + "_" + entry.getKey(), height <= 128);
                }
            }
        }
        // Each listed item id must have an item definition JSON under abyssalcraft:items/.
        for (String id : List.of(
                "necronomicon", "energycontainer", "tieredenergycontainer", "ritualaltar",
                "ritualpedestal", "energycollector", "tieredenergycollector",
                "energypedestal", "tieredenergypedestal", "energyrelay", "tieredenergyrelay"))
            checks.put("native_item_model_resource_" + id,
                    mc.getResourceManager().getResource(
                            Identifier.parse(
                                    "abyssalcraft:items/" + id + ".json")).isPresent());
    }

    /**
     * For every item registered through NativeAbyssalPort.ITEMS, it checks that the definition
     * JSON exists and that resolving a default stack in the GUI context fills the render state.
     * Keys use the full namespaced id.
     */
    private static void itemModels(Minecraft mc) {
        for (RegistryObject<Item> registered :
                NativeAbyssalPort.ITEMS.getEntries()) {
            Item item = registered.get();
            Identifier id =
                    BuiltInRegistries.ITEM.getKey(item);
            checks.put("native_registered_item_has_model_" + id,
                    mc.getResourceManager().getResource(
                            Identifier.parse(
                                    "abyssalcraft:items/" + id.getPath() + ".json")).isPresent());
            ItemStackRenderState state = new ItemStackRenderState();
            mc.getItemModelResolver().updateForTopItem(state, new ItemStack(item),
                    ItemDisplayContext.GUI, mc.level, mc.player, 0);
            checks.put("native_registered_item_model_resolves_" + id, !state.isEmpty());
        }
    }

    /**
     * Ends the run and writes qa/abyssal-client-runtime.json relative to the working directory.
     * finished is set first so later ticks skip even if writing fails.
     */
    private static void finish(Minecraft mc, Throwable error) {
        finished = true;
        // Releases sneak in case the run ended while a stage was holding it.
        mc.options.keyShift.setDown(false);
        if (error != null) errors.add(error.toString());
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("checked_at", Instant.now().toString());
        result.put("checks", checks);
        result.put("errors", errors);
        // The run passes only with no errors, at least one check recorded, and no check false.
        result.put("passed", errors.isEmpty() && !checks.isEmpty() && !checks.containsValue(false));
        result.put("page_heights", heights);
        // Fixed descriptive flags written as constants on every run.
        result.put("connected_native_player", true);
        result.put("dedicated_tcp_verified", false);
        result.put("full_abyssalcraft_port_complete", false);
        // The screenshot list is fixed, so it names every expected file even when the run ended
        // before some were taken.
        result.put("screenshots", List.of(
                "abyssal-necronomicon-overview.png", "abyssal-necronomicon-changes.png",
                "abyssal-native-altar.png", "abyssal-native-energy-menu.png",
                "abyssal-native-energy-pedestal.png", "abyssal-native-energy-relay.png",
                "abyssal-native-creative-items.png", "abyssal-native-shadow-mobs.png",
                "abyssal-shadow-player-grave.png",
                "abyssal-native-shoggoth-statues.png", "abyssal-native-darklands-tree.png",
                "abyssal-native-darklands-forest.png", "abyssal-native-seven-statues.png",
                "abyssal-native-basic-power.png",
                "abyssal-native-phase3-0.png", "abyssal-native-phase3-1.png",
                "abyssal-native-phase3-2.png", "abyssal-native-phase3-3.png"));
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-client-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
        } catch (Exception e) {
            // A write failure is rethrown, so mc.stop below is not reached.
            throw new IllegalStateException(e);
        }
        mc.stop();
    }

    /**
     * Holds only static state and the event handler, so it is never instantiated.
     */
    private NativeAbyssalClientChecks() {
    }
}
