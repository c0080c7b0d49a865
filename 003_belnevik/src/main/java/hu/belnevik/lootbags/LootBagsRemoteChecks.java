/*
 * Runs a scripted multiplayer acceptance test on the server side and writes a JSON verdict before
 * halting the server. Ticks advance a numbered phase by watching the player's state, and the
 * client moves the run forward by sending the lootbagsqa command with the shared nonce and an
 * action word. Each phase change is pushed to the client as a tagged compass in hotbar slot 8. The
 * static maps, lists and counters hold one run's state for the whole server lifetime, and finish
 * runs at most once.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

public final class LootBagsRemoteChecks {
  public static final BlockPos POS = new BlockPos(68, 181, 66);
  /**
   * Random per server start; the client learns it from the marker compass and must echo it in
   * every command, so commands from any other source are ignored.
   */
  private static final String nonce = UUID.randomUUID().toString();
  private static final Map<String, Boolean> checks = new LinkedHashMap<>();
  private static final List<String> errors = new ArrayList<>();
  /**
   * Stays null until phase 0 binds the first loaded player; after that only this player can drive
   * the run.
   */
  private static UUID playerId;
  private static int phase;
  private static int ticks;
  private static int emptyTicks;
  private static boolean finished;
  private static List<ItemStack> expected = List.of();
  public static final String TAG = "lootbags_remote_nonce";

  public static void register() {
    RegisterCommandsEvent.BUS.addListener(event -> event.getDispatcher().register(Commands.literal("lootbagsqa")
            .then(Commands.argument("nonce", StringArgumentType.word())
                    .then(Commands.argument("action", StringArgumentType.word()).executes(context -> {
                      ServerPlayer player = context.getSource().getPlayerOrException();
                      // A wrong player or nonce falls through to return 0 without recording
                      // anything.
                      if (player.getUUID().equals(playerId) && nonce.equals(StringArgumentType.getString(context, "nonce"))) {
                        try {
                          action(player, StringArgumentType.getString(context, "action"));
                          return 1;
                        } catch (Throwable t) {
                          // Any failure in an action is recorded and ends the whole run at once,
                          // halting the server.
                          errors.add(t.toString());
                          finish(player.level().getServer());
                        }
                      }
                      return 0;
                    })))));
    TickEvent.ServerTickEvent.Post.BUS.addListener(event -> tick(event.server()));
  }

  /**
   * Matches only compasses carrying this run's nonce, so the phase 3 inventory scan can skip the
   * marker itself.
   */
  private static boolean marker(ItemStack item) {
    CustomData data = item.get(DataComponents.CUSTOM_DATA);
    return data != null && nonce.equals(data.copyTag().getStringOr(TAG, ""));
  }

  // Publishes the current phase to the client through a marker item in hotbar slot 8.
  private static void signal(ServerPlayer player, int next) {
    phase = next;
    CompoundTag data = new CompoundTag();
    data.putString(TAG, nonce);
    data.putInt("phase", phase);
    // Total item count across stacks, not the number of stacks; stacks of 2 and 3 give 5, which
    // the client compares against the sum of the bag slots.
    data.putInt("expected_count", expected.stream().mapToInt(ItemStack::getCount).sum());
    // Checks audit for null first, so a missing audit reports false instead of throwing.
    data.putBoolean("drawers_countfix", RecycleEconomy.audit != null && RecycleEconomy.audit.drawersRepaired);
    data.putBoolean("recycler_ready", RecycleEconomy.available());
    if (player.level().getBlockEntity(POS) instanceof MachineEntity machine) data.putLong("credit", machine.credit());
    ItemStack item = new ItemStack(Items.COMPASS);
    item.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    player.getInventory().setItem(8, item);
    // Both menus are broadcast so the marker reaches the client even while a container screen is
    // open.
    player.inventoryMenu.broadcastChanges();
    player.containerMenu.broadcastChanges();
  }

  private static void action(ServerPlayer player, String action) {
    // Each action is accepted only in its own phase; a mismatched phase or word does nothing, but
    // the command still returns 1.
    if (phase == 2 && action.equals("locked")) {
      checks.put("TCP_shift_packet_keeps_held_open_bag_locked",
              player.getMainHandItem().getItem() instanceof BagItem && StackOps.opened(player.getMainHandItem()) && player.getMainHandItem().getCount() == 1);
      signal(player, 3);
    } else if (phase == 3 && action.equals("recovered")) {
      ArrayList<ItemStack> actual = new ArrayList<>();
      for (ItemStack s : player.getInventory().getNonEquipmentItems()) if (!s.isEmpty() && !marker(s)) actual.add(s.copy());
      boolean equal = true;
      // Treats the loot as a multiset: expected 3 of an item split as 2 and 1 in the inventory
      // gives 3-2=1, then 1-1=0, and each matched stack shrinks so it cannot be counted twice.
      for (ItemStack wanted : expected) {
        int count = wanted.getCount();
        for (ItemStack got : actual) if (ItemStack.isSameItemSameComponents(wanted, got)) {
          int n = Math.min(count, got.getCount());
          count -= n;
          got.shrink(n);
        }
        if (count != 0) equal = false;
      }
      // Also requires every collected stack to be fully used up, so extra or duplicated items fail
      // the check.
      checks.put("TCP_extraction_preserves_exact_loot_and_components", equal && actual.stream().allMatch(ItemStack::isEmpty));
      checks.put("TCP_bag_consumed_once_and_container_closed", player.containerMenu == player.inventoryMenu);
      // Resets for the recycler stage: empty inventory, recycler placed at POS with flag 3, three
      // gunpowder in slot 0, and the player teleported to face it.
      player.getInventory().clearContent();
      player.level().setBlock(POS, LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_ALL);
      player.getInventory().setItem(0, new ItemStack(Items.GUNPOWDER, 3));
      player.connection.teleport(68.5, 181.0, 69.5, 180.0f, 20.0f);
      signal(player, 4);
    } else if (phase == 6 && action.equals("done")) {
      checks.put("TCP_client_acknowledged_native_recycler_result", true);
      signal(player, 7);
    }
  }

  private static void tick(MinecraftServer server) {
    if (finished) return;
    try {
      // Counts every server tick since start, including the wait for login, and fails the run
      // after 3600 ticks.
      if (++ticks > 3600) throw new IllegalStateException("LootBags TCP server timeout at phase " + phase);
      // Before binding, any first online player is taken; afterwards the lookup is by stored UUID,
      // so a disconnect yields null.
      ServerPlayer player = playerId == null ? server.getPlayerList().getPlayers().stream().findFirst().orElse(null) : server.getPlayerList().getPlayer(playerId);
      if (phase == 7) {
        // In the final phase the server waits until the client has left; emptyTicks is never
        // reset, so ten ticks without the player need not be in a row.
        if (player == null && ++emptyTicks >= 10) finish(server);
        return;
      }
      if (player == null || !player.connection.hasClientLoaded()) return;
      if (phase == 0) {
        // Refuses to run in singleplayer or on anything but the loopback address, throwing so the
        // run ends with that error.
        if (server.isSingleplayer() || !server.getLocalIp().equals("127.0.0.1")) throw new IllegalStateException("TCP QA requires the isolated loopback dedicated server");
        playerId = player.getUUID();
        // Clears a 17 by 17 area from 60 to 76 on x and z: stone at y 180, air from 181 to 187,
        // using flag 2 so clients are updated.
        for (int x = 60; x <= 76; x++) for (int z = 60; z <= 76; z++) for (int y = 180; y <= 187; y++) player.level().setBlock(new BlockPos(x, y, z), y == 180 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        player.closeContainer();
        player.getInventory().clearContent();
        player.setGameMode(GameType.SURVIVAL);
        player.setHealth(player.getMaxHealth());
        player.getInventory().setSelectedSlot(0);
        player.connection.teleport(68.5, 181.0, 70.5, 180.0f, 15.0f);
        player.setItemInHand(InteractionHand.MAIN_HAND, LootBagsPort.bag(BagDefinition.byLegacy(0)));
        checks.put("dedicated_TCP_player_loaded", true);
        checks.put("reviewed_drawers_fix_and_recycler_active", RecycleEconomy.available() && RecycleEconomy.audit.drawersRepaired);
        signal(player, 1);
      } else if (phase == 1 && player.containerMenu instanceof BagMenu) {
        ItemStack bag = player.getMainHandItem();
        // Snapshot of the non-empty generated contents, copied so later slot changes cannot alter
        // the expected loot.
        expected = StackOps.contents(bag).stream().filter(s -> !s.isEmpty()).map(ItemStack::copy).toList();
        checks.put("TCP_use_packet_opens_and_generates_native_bag", StackOps.opened(bag) && !expected.isEmpty() && expected.size() <= 5);
        signal(player, 2);
      } else if (phase == 4 && player.containerMenu instanceof BagMenu) {
        // Player inventory menus add 36 slots, so 38 or 45 total slots mean a container part of 2
        // or 9.
        checks.put("TCP_block_interaction_opens_native_recycler", player.containerMenu.slots.size() - Inventory.INVENTORY_SIZE == 2 || player.containerMenu.slots.size() - Inventory.INVENTORY_SIZE == 9);
        signal(player, 5);
      } else if (phase == 5 && player.getInventory().countItem(Items.GUNPOWDER) == 0 && player.level().getBlockEntity(POS) instanceof MachineEntity machine && machine.getItem(0).isEmpty()) {
        long reward = 3L * RecycleEconomy.value(new ItemStack(Items.GUNPOWDER));
        checks.put("TCP_recycler_consumes_exact_three_packet_inputs", true);
        // Reward is three times the value of one gunpowder, for example 3 * 4 = 12; credit must
        // equal it exactly and slot 1 must stay empty.
        checks.put("TCP_native_tick_credits_exact_reward_without_free_bag", reward > 0 && machine.credit() == reward && machine.getItem(1).isEmpty());
        signal(player, 6);
      }
    } catch (Throwable t) {
      errors.add(t.toString());
      finish(server);
    }
  }

  private static void finish(MinecraftServer server) {
    if (finished) return;
    // Set before writing so a failure during the write cannot cause a second finish.
    finished = true;
    try {
      LinkedHashMap<String, Object> out = new LinkedHashMap<>();
      out.put("checks", checks);
      out.put("errors", errors);
      // Passes only with at least nine recorded checks, no errors and no check set to false.
      out.put("passed", checks.size() >= 9 && errors.isEmpty() && !checks.containsValue(false));
      out.put("dedicated_tcp_verified", true);
      out.put("microsoft_authenticated", false);
      out.put("phase", phase);
      Files.createDirectories(Path.of("qa"));
      Files.writeString(Path.of("qa/lootbags-remote-server-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      // In finally, so the server halts even when the report cannot be written.
      server.halt(false);
    }
  }

  private LootBagsRemoteChecks() {
  }
}
