/*
 * Runs a scripted, tick-driven walk through the loot bag and machine flows in an integrated
 * singleplayer world, and only when the lootbags.client.qa system property is set. The client tick
 * handler moves through numbered stages. Each stage sends real client packets (item use,
 * quick-move, button click, block use), then queues a server-thread callback through server() that
 * reads the authoritative player and block entity state and writes boolean results into checks.
 * Volatile flags carry completion from the server thread back to the client thread, which waits on
 * them before it advances. Machine frames are captured from the render tick once server and client
 * state agree, and finish() writes everything to a JSON report and stops the client.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes to the client-side Forge event bus so the two static handlers receive client tick and
 * render tick events; the class is never instantiated.
 */
@Mod.EventBusSubscriber(modid = "lootbags", value = Dist.CLIENT)
public final class LootBagsClientChecks {

    /**
     * Check name to pass or fail, kept in insertion order so the report lists checks in the order
     * they ran; written both by client-thread stages and by server-thread callbacks.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Holds the toString of the failure handed to finish; any entry makes the run fail.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Names of every screenshot requested, recorded before the grab completes, so a name appears
     * even if saving later fails.
     */
    private static final List<String> screenshots = new ArrayList<>();
    /**
     * Opener, recycler and storage positions indexed by machine kind 0, 1 and 2; they stand at
     * y=181 on the stone floor that prepare lays at y=180 inside the cleared 60..76 square.
     */
    private static final BlockPos[] MACHINES = {
        new BlockPos(66, 181, 66), new BlockPos(68, 181, 66), new BlockPos(70, 181, 66)
    };
    /**
     * One encoded JSON example per non-vanilla recipe type; putIfAbsent keeps the first recipe met
     * for each type.
     */
    private static final Map<String, JsonObject> recipeExamples = new LinkedHashMap<>();
    /**
     * Set on the server thread at the end of prepare; volatile so the client tick sees it without
     * other synchronisation.
     */
    private static volatile boolean ready;
    /**
     * These flags are each raised by one server callback (captureBag, checkLocked, checkRecovery,
     * prepareMachine, checkMachine) and polled by the matching client stage.
     */
    private static volatile boolean bagCaptured;
    private static volatile boolean locked;
    private static volatile boolean bagRecovered;
    private static volatile boolean machineReady;
    private static volatile boolean machineChecked;
    /**
     * Failure text from a server task or from the machine screenshot callback; the next client
     * tick rethrows it and ends the run.
     */
    private static volatile String serverError;
    /**
     * Always replaced as a whole by an immutable copy, so client readers never see a half-updated
     * map.
     */
    private static volatile Map<String, Object> lastServerObservation = Map.of();
    /**
     * Only read and written on the client thread.
     */
    private static Map<String, Object> lastClientObservation = Map.of();
    private static String useResult = "not_attempted";
    /**
     * Copies of the non-empty loot stacks taken from the opened bag; null until captureBag runs,
     * and checkRecovery depends on it being set.
     */
    private static List<ItemStack> expected;
    /**
     * Current step, 0 through 13; each transition resets ticks to 0.
     */
    private static int stage;
    /**
     * Ticks spent in the current stage, counted only after prepare has finished.
     */
    private static int ticks;
    /**
     * Ticks since the script first saw a world, player and integrated server; above 2400 (two
     * minutes at the normal 20 ticks per second) the run fails with the current stage in the
     * message.
     */
    private static int total;
    /**
     * Index into MACHINES; stage 11 increments it after each machine's frame is saved, and stage 7
     * uses it to pick the next machine.
     */
    private static int machine;
    /**
     * Makes sure prepare is queued only once.
     */
    private static boolean scheduled;
    private static boolean finished;
    /**
     * Keeps stage 10 from queueing checkMachine twice for the same machine.
     */
    private static boolean machineChecking;
    /**
     * Credit the server read in checkMachine; the client menu must report the same value before a
     * frame is captured.
     */
    private static volatile long expectedMachineCredit;
    /**
     * -1 means no capture is armed; otherwise it holds the machine kind to capture on the next
     * rendered frame.
     */
    private static int pendingMachineCapture = -1;
    /**
     * Set only after the screenshot callback has verified a fresh, non-empty file on disk.
     */
    private static volatile boolean machineCaptureComplete;
    /**
     * Once true, stage 11 does not arm pendingMachineCapture again while the screenshot is still
     * being written.
     */
    private static boolean machineCaptureRequested;

    private static void observeServer(ServerPlayer player) {
        // Runs on the server thread; Map.copyOf rejects null keys and values, so such an entry
        // would fail the queued task and be stored in serverError.
        lastServerObservation = Map.copyOf(InteractionTrace.player(player));
    }

    // Все read-only доступы к клиентскому состоянию выполняются только на client thread.
    private static Map<String, Object> clientObservation(Minecraft mc) {
        // Starts from the client player's trace and adds UI, catalog and script-progress fields,
        // in a fixed order for the report.
        LinkedHashMap<String, Object> out = new LinkedHashMap<>(InteractionTrace.player(mc.player));
        out.put("screen", mc.gui.screen() == null ? "none"
            : mc.gui.screen().getClass().getName());
        out.put("keyboard_shift", mc.hasShiftDown());
        out.put("screens_registered", LootBagsClient.screensRegistered);
        out.put("catalog_revision", SnapshotCache.revision);
        out.put("catalog_rows", SnapshotCache.rows.size());
        out.put("qa_stage", stage);
        out.put("qa_ticks", ticks);
        out.put("machine_capture_requested", machineCaptureRequested);
        out.put("machine_png_saved", machineCaptureComplete);
        // JEI is reached by reflection, so this class holds no direct reference to JEI types; any
        // failure, including a missing class, is recorded as a field instead of propagating.
        if (ModList.isLoaded("jei")) {
            try {
                Class<?> bridge = Class.forName("hu.belnevik.lootbags.LootBagsJei");
                out.put("jei", bridge.getMethod("diagnostics").invoke(null));
            } catch (Throwable t) {
                out.put("jei_diagnostic_error", t.toString());
            }
        }
        return out;
    }

    // Диагностика не должна маскировать исходную причину отказа вторичной
    // ошибкой чтения клиентского состояния в неудобный момент перехода.
    private static Map<String, Object> safeClientObservation(Minecraft mc) {
        try {
            // With no player there is nothing to trace, so only the screen is reported.
            if (mc.player == null) {
                return Map.of(
                    "player", "absent",
                    "screen", mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getName()
                );
            }
            return clientObservation(mc);
        } catch (Throwable diagnosticFailure) {
            return Map.of("diagnostic_error", diagnosticFailure.toString());
        }
    }

    // Ванильный отказ use-пакета должен выявляться до вызова клиента, иначе
    // ожидание экрана маскируется десятками тиков таймаута.
    private static boolean readyForUse(Minecraft mc) {
        // Needs the server and client views to agree: the server reports the client as loaded,
        // holding lootbags:common and not sneaking; the client has no screen, no shift key held,
        // no crouch, and exactly one common bag in the main hand. Server fields come from
        // lastServerObservation, which is refreshed every 20 ticks, so they can lag the live
        // state.
        return Boolean.TRUE.equals(lastServerObservation.get("client_loaded"))
            && "lootbags:common".equals(lastServerObservation.get("held_item"))
            && !Boolean.TRUE.equals(lastServerObservation.get("shift"))
            && mc.gui.screen() == null
            && !mc.hasShiftDown()
            && !mc.player.isShiftKeyDown()
            && mc.player.getMainHandItem().is(LootBagsPort.BAGS.get("common").get())
            && mc.player.getMainHandItem().getCount() == 1;
    }

    private static void server(Minecraft mc, Consumer<ServerPlayer> action) {
        // The UUID is read on the client thread; the server-side player object is looked up by
        // that id inside the queued task.
        UUID id = mc.player.getUUID();
        IntegratedServer server = mc.getSingleplayerServer();
        // execute queues the task on the server thread and returns at once, so callers learn the
        // outcome only through the volatile flags or serverError.
        server.execute(() -> {
            try {
                action.accept(server.getPlayerList().getPlayer(id));
            } catch (Throwable t) {
                // Any throw from the action, including from a null or cast failure, is kept as
                // text and rethrown by the next client tick.
                serverError = t.toString();
            }
        });
    }

    private static void prepare(ServerPlayer player) {
        // The server side repeats the property gate; the exception reaches serverError and fails
        // the run.
        if (!Boolean.getBoolean("lootbags.client.qa")) {
            throw new IllegalStateException("QA denied");
        }
        ServerLevel level = player.level();
        // Clears a 17 by 17 square from 60 to 76 inclusive: stone at y=180 and air from 181 to
        // 187. Flag 2 sends the change to clients without neighbour updates.
        for (int x = 60; x <= 76; x++) {
            for (int z = 60; z <= 76; z++) {
                level.setBlock(new BlockPos(x, 180, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 181; y <= 187; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // The box reaches two blocks past the cleared square on each side, so items dropped near
        // its edge are removed as well.
        for (ItemEntity item : level.getEntitiesOfClass(
            ItemEntity.class, new AABB(58, 178, 58, 78, 190, 78))) {
            item.discard();
        }
        // Resets the player to a known state: no open menu, empty inventory, survival mode and
        // full health.
        player.closeContainer();
        player.getInventory().clearContent();
        player.setGameMode(GameType.SURVIVAL);
        player.setHealth(player.getMaxHealth());
        // Places the player inside the pad at z 70.5, behind the machine row at z 66, with yaw 180
        // and pitch 15.
        player.connection.teleport(68.5, 181, 70.5, 180, 15);
        // Selecting slot 0 before setting the main hand puts the bag in hotbar slot 0; later
        // stages address that slot as containerMenu.slots.size() - 9.
        player.getInventory().setSelectedSlot(0);
        player.setItemInHand(
            InteractionHand.MAIN_HAND,
            LootBagsPort.bag(BagDefinition.byLegacy(0))
        );
        // Pushes the new inventory to the client so readyForUse can see the bag in hand.
        player.containerMenu.broadcastChanges();
        // Registry-aware JSON ops let the recipe codec serialise registry references.
        RegistryOps<JsonElement> ops = level.getServer().registryAccess()
            .createSerializationContext(JsonOps.INSTANCE);
        for (RecipeHolder<?> holder : level.getServer().getRecipeManager().getRecipes()) {
            try {
                JsonObject json = Recipe.DIRECT_CODEC.encodeStart(ops, holder.value())
                    .getOrThrow()
                    .getAsJsonObject();
                String type = json.get("type").getAsString();
                if (!type.startsWith("minecraft:")) {
                    recipeExamples.putIfAbsent(type, json.deepCopy());
                }
            } catch (Exception ignored) {
                // Неподдерживаемый serializer не должен скрывать остальные данные.
            }
        }
        // The observation is taken before ready is set, so stage 0 already has server data when it
        // first runs.
        observeServer(player);
        ready = true;
    }

    private static void captureBag(ServerPlayer player) {
        ItemStack bag = player.getMainHandItem();
        // Runs on the server after the bag screen opens; the held stack must still be one opened
        // BagItem.
        checks.put("native_use_packet_generates_original_bag",
            bag.getItem() instanceof BagItem
                && StackOps.opened(bag) && bag.getCount() == 1);
        // Only non-empty loot stacks are kept, copied so later inventory changes do not alter the
        // reference list.
        expected = StackOps.contents(bag).stream()
            .filter(item -> !item.isEmpty()).map(ItemStack::copy).toList();
        // A connected bag must have produced between 1 and 5 loot stacks.
        checks.put("connected_bag_has_original_loot_slot_bounds",
            !expected.isEmpty() && expected.size() <= 5);
        bagCaptured = true;
    }

    private static void checkLocked(ServerPlayer player) {
        // After the client quick-moves the held bag's own slot, the server must still show exactly
        // one opened bag in the main hand.
        checks.put("native_shift_packet_cannot_move_held_bag",
            player.getMainHandItem().getItem() instanceof BagItem
                && StackOps.opened(player.getMainHandItem()) && player.getMainHandItem().getCount() == 1);
        locked = true;
    }

    private static void checkRecovery(ServerPlayer player) {
        // Works on copies so the matching below can shrink stacks without touching the real
        // inventory.
        ArrayList<ItemStack> actual = new ArrayList<>();
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (!stack.isEmpty()) {
                actual.add(stack.copy());
            }
        }
        boolean equal = true;
        // Greedy matching: each expected stack consumes counts from inventory copies with the same
        // item and components. For expected 3 iron against copies of 2 and 1 iron, count goes 3 to
        // 1 to 0 and both copies end empty.
        for (ItemStack want : expected) {
            int count = want.getCount();
            for (ItemStack got : actual) {
                if (ItemStack.isSameItemSameComponents(want, got)) {
                    int n = Math.min(count, got.getCount());
                    count -= n;
                    got.shrink(n);
                }
            }
            // Any expected count left over means loot is missing or its components changed.
            if (count != 0) {
                equal = false;
            }
        }
        // Copies must also be fully used, so any extra item, the bag included, fails the check.
        checks.put("native_shift_packets_recover_exact_component_preserving_loot",
            equal && actual.stream().allMatch(ItemStack::isEmpty));
        // The player's open menu must be back to the inventory menu once the client has closed the
        // bag screen.
        checks.put("empty_opened_bag_consumed_once_after_native_close",
            player.containerMenu == player.inventoryMenu);
        bagRecovered = true;
    }

    private static void prepareMachine(ServerPlayer player, int kind) {
        // Each machine starts from a closed menu and an empty inventory, so earlier loot cannot
        // affect the checks.
        player.closeContainer();
        player.getInventory().clearContent();
        BlockPos pos = MACHINES[kind];
        Block block = kind == 0 ? LootBagsPort.OPENER.get()
            : kind == 1 ? LootBagsPort.RECYCLER.get()
            : LootBagsPort.STORAGE.get();
        // Flag 3 updates both neighbours and clients; the cast below requires the placed block to
        // create a MachineEntity.
        player.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        MachineEntity entity = (MachineEntity) player.level().getBlockEntity(pos);
        // Per-kind fixtures: the opener gets a common bag in slot 0, the recycler test gets 3
        // gunpowder in hotbar slot 0, and storage starts with 10 credit.
        if (kind == 0) {
            entity.setItem(0, LootBagsPort.bag(BagDefinition.byLegacy(0)));
        }
        if (kind == 1) {
            player.getInventory()
                .setItem(0, new ItemStack(Items.GUNPOWDER, 3));
        }
        if (kind == 2) {
            entity.fixtureCredit(10L);
        }
        // Stands the player 3.5 blocks along +z from the machine at pitch 20, the same side of the
        // row as the pad position used in prepare.
        player.connection.teleport(pos.getX() + 0.5D, 181, pos.getZ() + 3.5D, 180, 20);
        player.containerMenu.broadcastChanges();
        // Raised last, after the fixtures are in place, so stage 8 never clicks a half-prepared
        // machine.
        machineReady = true;
    }

    private static void checkMachine(ServerPlayer player, int kind) {
        MachineEntity entity = (MachineEntity) player.level()
            .getBlockEntity(MACHINES[kind]);
        // The server menu must have 72 slots for the opener and 38 for the other two machines.
        checks.put("native_machine_menu_server_slot_count_" + kind,
            player.containerMenu.slots.size() == (kind == 0 ? 72 : 38));
        if (kind == 0) {
            // The opener must have ticked and placed output somewhere in slots 9 to 35.
            checks.put("connected_world_native_opener_ticker_produces_loot",
                entity.ticks() > 0
                    && IntStream.range(9, 36)
                        .anyMatch(i -> !entity.getItem(i).isEmpty()));
        }
        if (kind == 1) {
            checks.put("reviewed_recycler_certificate_active_in_connected_world",
                RecycleEconomy.available());
            // All three gunpowder must be gone from both the inventory and input slot 0.
            checks.put("native_recycler_shift_click_consumes_exact_three_inputs",
                player.getInventory().countItem(Items.GUNPOWDER) == 0
                    && entity.getItem(0).isEmpty());
            // Credit must equal exactly three times the value of one gunpowder, must be positive,
            // and slot 1 must stay empty.
            checks.put("native_recycler_preserves_exact_reward_without_free_bag",
                entity.credit()
                    == 3L * RecycleEconomy.value(new ItemStack(Items.GUNPOWDER))
                    && entity.credit() > 0
                    && entity.getItem(1).isEmpty());
        }
        if (kind == 2) {
            // Starting from the fixture's 10 credit, a paid bag in slot 1 and a lower credit show
            // that a purchase happened.
            checks.put("connected_world_native_storage_produces_paid_bag",
                !entity.getItem(1).isEmpty() && entity.credit() < 10);
            checks.put("native_storage_button_packet_selects_uncommon",
                entity.selection().legacyId() == 1);
        }
        // Stored for machineStateSynchronized, which waits for the client menu to report this
        // credit.
        expectedMachineCredit = entity.credit();
        machineChecked = true;
    }

    private static void screenshot(Minecraft mc, String name) {
        screenshots.add(name);
        // The result callback is ignored, so these captures are never checked for success.
        Screenshot.grab(mc.gameDirectory, name, mc.gameRenderer.mainRenderTarget(), 1, ignored -> { });
    }

    private static void saveMachineScreenshot(Minecraft mc, int kind) {
        String name = "lootbags-native-machine-" + kind + ".png";
        screenshots.add(name);
        // Captures the request time so a file left over from an earlier run fails the freshness
        // test below.
        long requestedAt = System.currentTimeMillis();
        Screenshot.grab(mc.gameDirectory, name, mc.gameRenderer.mainRenderTarget(), 1, message -> {
            try {
                // The file must exist under screenshots, be non-empty and have been modified at or
                // after the request; otherwise the message from the screenshot callback is
                // included in the failure.
                Path path = mc.gameDirectory.toPath().resolve("screenshots").resolve(name);
                if (!Files.isRegularFile(path)
                    || Files.size(path) == 0L
                    || Files.getLastModifiedTime(path).toMillis() < requestedAt) {
                    throw new IllegalStateException("Fresh machine PNG was not saved: "
                        + name + " / " + message.getString());
                }
                InteractionTrace.note("qa.machine.png_saved",
                    Map.of("machine", kind, "file", name));
                // Stage 11 waits for this before it closes the screen and moves on.
                machineCaptureComplete = true;
            } catch (Throwable failure) {
                // Reported through serverError so the next client tick ends the run.
                serverError = "Machine screenshot save failed: " + failure;
            }
        });
    }

    private static boolean machineStateSynchronized(Minecraft mc, int kind) {
        // Common gate: the client menu must be a BagMenu showing the server-read credit, and the
        // screen must be an OriginalScreen.
        if (!(mc.player.containerMenu instanceof BagMenu menu)
            || menu.credit() != expectedMachineCredit
            || !(mc.gui.screen() instanceof LootBagsClient.OriginalScreen)) {
            return false;
        }
        // Per-kind conditions repeat on the client side what checkMachine verified on the server.
        if (kind == 0) {
            return menu.view == BagMenu.View.OPENER
                && IntStream.range(9, 36)
                    .anyMatch(i -> !menu.slots.get(i).getItem().isEmpty());
        }
        if (kind == 1) {
            return menu.view == BagMenu.View.RECYCLER
                && menu.slots.get(0).getItem().isEmpty()
                && menu.slots.get(1).getItem().isEmpty()
                && mc.player.getInventory().countItem(Items.GUNPOWDER) == 0;
        }
        return menu.view == BagMenu.View.STORAGE
            && menu.selectedId() == 1
            && !menu.slots.get(1).getItem().isEmpty();
    }

    @SubscribeEvent
    public static void captureRenderedMachine(
        TickEvent.RenderTickEvent.Post event
    ) {
        // Does nothing unless the script is active, unfinished and a capture is armed.
        if (!Boolean.getBoolean("lootbags.client.qa")
            || finished || pendingMachineCapture < 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        try {
            // Кадр снимается только после серверного подтверждения
            // и синхронизации клиентского menu.
            int kind = pendingMachineCapture;
            if (mc.player == null
                || stage != 11
                || !machineChecked
                || !machineStateSynchronized(mc, kind)) {
                return;
            }
            // The pending kind is cleared before grabbing, so each arming yields at most one
            // capture.
            machineCaptureRequested = true;
            pendingMachineCapture = -1;
            saveMachineScreenshot(mc, kind);
            // Recorded as soon as the capture is requested; success of the file write is tracked
            // separately by machineCaptureComplete.
            checks.put("machine_capture_after_server_ack_and_client_sync_" + kind, true);
            InteractionTrace.note("qa.machine.after_ack_frame_captured",
                Map.of("machine", kind, "credit", expectedMachineCredit));
        } catch (Throwable failure) {
            // A render-thread failure ends the run in the same way as a tick failure.
            finish(mc, failure);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        if (!Boolean.getBoolean("lootbags.client.qa") || finished) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Waits for a world, a player and an integrated server; these ticks do not count towards
        // the timeout.
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) {
            return;
        }
        try {
            if (++total > 2400) {
                throw new IllegalStateException("LootBags client timeout at " + stage);
            }
            // Checked before any stage work, so a server-side failure stops the script on the next
            // tick.
            if (serverError != null) {
                throw new IllegalStateException(serverError);
            }
            // The first active tick only queues prepare; stages start once prepare sets ready.
            if (!scheduled) {
                scheduled = true;
                server(mc, LootBagsClientChecks::prepare);
                return;
            }
            if (!ready) {
                return;
            }
            ticks++;
            // Every 20 ticks both observations are refreshed, the server one asynchronously.
            if (ticks % 20 == 0) {
                lastClientObservation = safeClientObservation(mc);
                server(mc, LootBagsClientChecks::observeServer);
            }
            // Stage 0 waits at least 30 ticks and then until the use preconditions hold; otherwise
            // it retries on every tick until the timeout.
            if (stage == 0 && ticks >= 30 && readyForUse(mc)) {
                checks.put("real_use_precondition_server_client_loaded",
                    Boolean.TRUE.equals(lastServerObservation.get("client_loaded")));
                checks.put("real_use_precondition_expected_bag_and_no_shift", true);
                lastClientObservation = safeClientObservation(mc);
                InteractionTrace.note("qa.use.preconditions", lastClientObservation);
                // После загрузки клиента проверяем резолвер item-model
                // для каждой зарегистрированной сумки.
                for (Map.Entry<String, net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item>> entry
                    : LootBagsPort.BAGS.entrySet()) {
                    net.minecraft.world.item.ItemStack item =
                        new net.minecraft.world.item.ItemStack(entry.getValue().get());
                    net.minecraft.client.renderer.item.ItemStackRenderState state =
                        new net.minecraft.client.renderer.item.ItemStackRenderState();
                    mc.getItemModelResolver().updateForTopItem(
                        state, item, net.minecraft.world.item.ItemDisplayContext.GUI,
                        mc.level, mc.player, 0);
                    checks.put("native_item_model_resolves_" + entry.getKey(),
                        !state.isEmpty());
                }
                // Sends a real use-item packet, as a player right-click would; the result is kept
                // for diagnostics.
                useResult = mc.gameMode.useItem(
                    mc.player,
                    InteractionHand.MAIN_HAND
                ).toString();
                InteractionTrace.note("qa.use.result", Map.of("result", useResult));
                stage = 1;
                ticks = 0;
            } else if (stage == 1 && ticks >= 20
                && mc.gui.screen() instanceof AbstractContainerScreen) {
                // The bag screen must show 41 slots; stage 4 quick-moves the first five, the loot
                // slots.
                checks.put("native_bag_use_opens_connected_screen",
                    mc.player.containerMenu.slots.size() == 41);
                checks.put("original_bag_screen_registered",
                    mc.gui.screen() instanceof LootBagsClient.BagScreen);
                checks.put("server_catalog_received_atomically",
                    SnapshotCache.revision > 0 && !SnapshotCache.rows.isEmpty());
                // The screenshot and captureBag both run while the bag screen is still open.
                screenshot(mc, "lootbags-native-bag.png");
                server(mc, LootBagsClientChecks::captureBag);
                stage = 2;
                ticks = 0;
            } else if (stage == 2 && bagCaptured && ticks >= 10) {
                // Слот size - 9 — первый слот хотбара, где лежит
                // удерживаемая сумка; её перемещение должно быть запрещено.
                mc.gameMode.handleContainerInput(
                    mc.player.containerMenu.containerId,
                    mc.player.containerMenu.slots.size() - 9,
                    0,
                    ContainerInput.QUICK_MOVE,
                    mc.player
                );
                stage = 3;
                ticks = 0;
            } else if (stage == 3 && ticks >= 20) {
                server(mc, LootBagsClientChecks::checkLocked);
                stage = 4;
                ticks = 0;
            } else if (stage == 4 && locked && ticks >= 10) {
                // Обычные container-input пакеты quick_move по слотам добычи.
                for (int i = 0; i < 5; i++) {
                    mc.gameMode.handleContainerInput(
                        mc.player.containerMenu.containerId,
                        i,
                        0,
                        ContainerInput.QUICK_MOVE,
                        mc.player
                    );
                }
                stage = 5;
                ticks = 0;
            } else if (stage == 5 && ticks >= 20) {
                // Closing here lets the server consume the emptied bag before checkRecovery looks.
                mc.player.closeContainer();
                stage = 6;
                ticks = 0;
            } else if (stage == 6 && ticks >= 20) {
                server(mc, LootBagsClientChecks::checkRecovery);
                stage = 7;
                ticks = 0;
            } else if (stage == 7 && bagRecovered) {
                // Resets every per-machine flag before preparing the next machine; stage 11
                // returns here for machines 1 and 2.
                machineReady = false;
                machineChecked = false;
                machineChecking = false;
                machineCaptureComplete = false;
                machineCaptureRequested = false;
                pendingMachineCapture = -1;
                server(mc, player -> prepareMachine(player, machine));
                stage = 8;
                ticks = 0;
            } else if (stage == 8 && machineReady && ticks >= 30) {
                BlockPos pos = MACHINES[machine];
                // Clicks the top face at the block centre with a real use-on packet, as a player
                // would.
                mc.gameMode.useItemOn(
                    mc.player,
                    InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)
                );
                stage = 9;
                ticks = 0;
            } else if (stage == 9 && ticks >= 30
                && mc.gui.screen() instanceof AbstractContainerScreen) {
                // Repeats the slot-count rule of checkMachine on the client menu.
                checks.put("native_machine_click_opens_screen_" + machine,
                    mc.player.containerMenu.slots.size() == (machine == 0 ? 72 : 38));
                checks.put("original_machine_screen_registered_" + machine,
                    mc.gui.screen() instanceof LootBagsClient.OriginalScreen);
                if (machine == 2) {
                    // Кнопка 0 должна выбрать uncommon-сумку.
                    mc.gameMode.handleInventoryButtonClick(
                        mc.player.containerMenu.containerId, 0);
                }
                if (machine == 1) {
                    // Слот size - 9 — первый слот хотбара с порохом,
                    // независимо от количества слотов машины.
                    mc.gameMode.handleContainerInput(
                        mc.player.containerMenu.containerId,
                        mc.player.containerMenu.slots.size() - 9,
                        0,
                        ContainerInput.QUICK_MOVE,
                        mc.player
                    );
                }
                stage = 10;
                ticks = 0;
            } else if (stage == 10 && ticks >= 40 && !machineChecking) {
                machineChecking = true;
                // Pins the machine index at scheduling time for the queued lambda.
                int current = machine;
                server(mc, player -> checkMachine(player, current));
                stage = 11;
                ticks = 0;
            } else if (stage == 11 && machineChecked && ticks >= 10
                && machineStateSynchronized(mc, machine)) {
                // Only after the saved frame is confirmed does the screen close and the script
                // move on; otherwise a capture is armed for the render tick.
                if (machineCaptureComplete) {
                    mc.player.closeContainer();
                    machine++;
                    if (machine < 3) {
                        stage = 7;
                        ticks = 0;
                    } else if (ModList.isLoaded("jei")) {
                        stage = 12;
                        ticks = 0;
                    } else {
                        checks.put("jei_absent_original_gui_fallback",
                            mc.gui.screen() == null);
                        finish(mc, null);
                    }
                } else if (!machineCaptureRequested) {
                    // Захватывается следующий отрисованный кадр.
                    pendingMachineCapture = machine;
                }
            } else if (stage == 12 && ticks >= 20) {
                // Polled every tick after the first 20 until the JEI runtime reports the server
                // catalog; the local ready shadows the field, and the timeout ends an endless
                // wait.
                Class<?> bridge = Class.forName("hu.belnevik.lootbags.LootBagsJei");
                boolean ready = (Boolean) bridge
                    .getMethod("runtimeContainsServerCatalog").invoke(null);
                if (ready) {
                    checks.put("jei_runtime_has_exact_server_catalog", true);
                    checks.put("jei_category_open_action",
                        (Boolean) bridge.getMethod("openRecipePage").invoke(null));
                    stage = 13;
                    ticks = 0;
                }
            } else if (stage == 13 && ticks >= 30) {
                // Only the screen's class name is matched, so JEI stays a reflective dependency.
                checks.put("jei_recipe_screen_visible",
                    mc.gui.screen() != null && mc.gui.screen().getClass().getName()
                        .contains("RecipesGui"));
                screenshot(mc, "lootbags-jei-loot.png");
                finish(mc, null);
            }
        } catch (Throwable t) {
            // Any failure from any stage ends the run with that error recorded.
            finish(mc, t);
        }
    }

    private static void finish(Minecraft mc, Throwable error) {
        // Set first so neither handler does further work once reporting begins.
        finished = true;
        if (error != null) {
            errors.add(error.toString());
        }
        lastClientObservation = safeClientObservation(mc);
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("checks", checks);
        result.put("diagnostics", Map.of(
            "client", lastClientObservation,
            "server", lastServerObservation,
            "use_result", useResult,
            "interaction_trace", InteractionTrace.snapshot()));
        result.put("errors", errors);
        // Passing needs at least one check, no failed check and no error.
        result.put("passed", !checks.isEmpty() && !checks.containsValue(false) && errors.isEmpty());
        result.put("recycler_ready_in_combined_pack", RecycleEconomy.ready);
        result.put("drawers_countfix_active", RecycleEconomy.audit != null
            && RecycleEconomy.audit.drawersRepaired);
        // Distinct recycler messages, at most 30 of them, keep the report small.
        result.put("recycler_diagnostics", RecycleEconomy.diagnostics.stream().distinct().limit(30).toList());
        result.put("mod_recipe_examples", recipeExamples);
        result.put("screenshots", screenshots);
        // These two fields are always written as false.
        result.put("normal_client_installed", false);
        result.put("full_mod_complete", false);
        try {
            // The path is relative to the working directory of the process.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(
                Path.of("qa/lootbags-client-runtime.json"),
                new com.google.gson.GsonBuilder()
                    .setPrettyPrinting()
                    .create()
                    .toJson(result) + "\n"
            );
        } catch (Exception failure) {
            // A failed write is rethrown, but the finally block still stops the client.
            throw new IllegalStateException(failure);
        } finally {
            mc.stop();
        }
    }

    /**
     * Static-only holder; no instances.
     */
    private LootBagsClientChecks() {
    }
}
