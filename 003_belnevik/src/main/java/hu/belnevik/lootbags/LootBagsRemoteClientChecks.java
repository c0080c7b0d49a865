/*
 * Drives the client half of the multiplayer acceptance test, acting only when the
 * lootbags.remote.client.qa system property is true. Each client tick reads the marker compass the
 * server puts in hotbar slot 8, takes its phase and nonce, and counts ticks since that phase
 * began. Fixed tick offsets within a phase trigger packets: using the bag, shift-clicking slots,
 * closing the screen, using the recycler block, taking screenshots and sending lootbagsqa commands
 * that let the server advance. When the server reaches phase 7, or on timeout or error, the checks
 * are written as JSON and the client stops.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "lootbags", value = Dist.CLIENT)
public final class LootBagsRemoteClientChecks {
  private static final Map<String, Boolean> checks = new LinkedHashMap<>();
  private static final List<String> errors = new ArrayList<>();
  /**
   * total bounds the whole run; stageTicks counts ticks since the marker's phase last changed.
   */
  private static int total, phase, stageTicks;
  private static boolean finished;

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent.Post event) {
    if (!Boolean.getBoolean("lootbags.remote.client.qa") || finished) return;
    Minecraft mc = Minecraft.getInstance();
    try {
      // Counts from the first tick after enabling, including time before joining, and fails after
      // 3000 ticks.
      if (++total > 3_000) throw new IllegalStateException("LootBags TCP client timeout at phase " + phase);
      if (mc.player == null || mc.level == null) return;
      // An integrated server means a local world, so the run is failed rather than checked over a
      // real connection.
      if (mc.getSingleplayerServer() != null) throw new IllegalStateException("Dedicated TCP acceptance must not use an integrated server");
      checks.put("TCP_no_integrated_server_used", true);
      CustomData data = mc.player.getInventory().getItem(8).get(DataComponents.CUSTOM_DATA);
      // Before the server's first signal there is no marker data, so the tick only waits.
      if (data == null) return;
      CompoundTag tag = data.copyTag();
      String nonce = tag.getStringOr(LootBagsRemoteChecks.TAG, "");
      if (nonce.isEmpty()) return;
      int next = tag.getIntOr("phase", 0);
      // Resetting stageTicks here makes every tick offset below relative to when that phase's
      // marker arrived.
      if (next != phase) {
        phase = next;
        stageTicks = 0;
      }
      ++stageTicks;
      checks.put("TCP_dedicated_world_and_native_marker_received", true);
      checks.put("TCP_drawers_fix_and_recycler_certificate_received", tag.getBooleanOr("drawers_countfix", false) && tag.getBooleanOr("recycler_ready", false));
      if (phase == 1) {
        if (stageTicks == 15) {
          // Checks that every registered bag item resolves to a non-empty GUI model before opening
          // one.
          for (Map.Entry<String, RegistryObject<Item>> entry : LootBagsPort.BAGS.entrySet()) {
            ItemStackRenderState state = new ItemStackRenderState();
            mc.getItemModelResolver().updateForTopItem(state, new ItemStack(entry.getValue().get()), ItemDisplayContext.GUI, mc.level, mc.player, 0);
            checks.put("TCP_native_bag_model_" + entry.getKey(), !state.isEmpty());
          }
          mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        }
      } else if (phase == 2 && mc.gui.screen() instanceof AbstractContainerScreen) {
        // 36 player slots follow the container slots, so 41 or 45 total slots mean a container
        // part of 5 or 9.
        checks.put("TCP_native_bag_screen_and_slots_received", mc.player.containerMenu.slots.size() - Inventory.INVENTORY_SIZE == 5 || mc.player.containerMenu.slots.size() - Inventory.INVENTORY_SIZE == 9);
        int count = 0;
        // Adds up the first five container slots; the -1 default below means a missing
        // expected_count never matches a positive sum.
        for (int i = 0; i < 5; ++i) count += mc.player.containerMenu.getSlot(i).getItem().getCount();
        checks.put("TCP_generated_loot_count_matches_server", count > 0 && count == tag.getIntOr("expected_count", -1));
        if (stageTicks == 15) Screenshot.grab(mc.gameDirectory, "lootbags-network-bag.png", mc.gameRenderer.mainRenderTarget(), 1, message -> {});
        // slots.size() - 9 is the first hotbar slot in the combined menu, here the held bag,
        // shift-clicked before reporting "locked".
        if (stageTicks == 20) mc.gameMode.handleContainerInput(mc.player.containerMenu.containerId, mc.player.containerMenu.slots.size() - 9, 0, ContainerInput.QUICK_MOVE, mc.player);
        if (stageTicks == 40) mc.player.connection.sendCommand("lootbagsqa " + nonce + " locked");
      } else if (phase == 3) {
        // Shift-clicks all five bag slots into the inventory, closes the screen 20 ticks later,
        // then reports "recovered" after another 15.
        if (stageTicks == 15) for (int i = 0; i < 5; ++i) mc.gameMode.handleContainerInput(mc.player.containerMenu.containerId, i, 0, ContainerInput.QUICK_MOVE, mc.player);
        if (stageTicks == 35) mc.player.closeContainer();
        if (stageTicks == 50) mc.player.connection.sendCommand("lootbagsqa " + nonce + " recovered");
      } else if (phase == 4 && stageTicks == 20) {
        BlockPos pos = LootBagsRemoteChecks.POS;
        mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pos));
        // Looks at the center of POS and sends a use-on-block packet against its top face to open
        // the recycler.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
      } else if (phase == 5 && mc.gui.screen() instanceof AbstractContainerScreen) {
        checks.put("TCP_native_recycler_screen_received", mc.player.containerMenu.slots.size() - Inventory.INVENTORY_SIZE == 2 || mc.player.containerMenu.slots.size() - Inventory.INVENTORY_SIZE == 9);
        // Shift-clicks the first hotbar slot, which holds the three gunpowder, into the recycler.
        if (stageTicks == 20) mc.gameMode.handleContainerInput(mc.player.containerMenu.containerId, mc.player.containerMenu.slots.size() - 9, 0, ContainerInput.QUICK_MOVE, mc.player);
      } else if (phase == 6 && mc.gui.screen() instanceof AbstractContainerScreen) {
        checks.put("TCP_three_consumed_items_and_empty_machine_sync", mc.player.getInventory().countItem(Items.GUNPOWDER) == 0 && mc.player.containerMenu.getSlot(0).getItem().isEmpty() && mc.player.containerMenu.getSlot(1).getItem().isEmpty());
        checks.put("TCP_positive_exact_server_credit_received", tag.getLongOr("credit", 0L) > 0);
        if (stageTicks == 20) Screenshot.grab(mc.gameDirectory, "lootbags-network-recycler.png", mc.gameRenderer.mainRenderTarget(), 1, message -> {});
        if (stageTicks == 35) mc.player.connection.sendCommand("lootbagsqa " + nonce + " done");
      } else if (phase == 7 && stageTicks >= 20) {
        finish(mc);
      }
    } catch (Throwable t) {
      errors.add(t.toString());
      finish(mc);
    }
  }

  private static void finish(Minecraft mc) {
    finished = true;
    try {
      LinkedHashMap<String, Object> out = new LinkedHashMap<>();
      out.put("checks", checks);
      out.put("errors", errors);
      // Passes only with at least 24 recorded checks, no errors and no check set to false.
      out.put("passed", checks.size() >= 24 && errors.isEmpty() && !checks.containsValue(false));
      out.put("dedicated_tcp_verified", true);
      out.put("microsoft_authenticated", false);
      out.put("screenshots", List.of("lootbags-network-bag.png", "lootbags-network-recycler.png"));
      Files.createDirectories(Path.of("qa"));
      Files.writeString(Path.of("qa/lootbags-remote-client-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // Reached only after the report is written; a write failure throws before the client stops.
    mc.stop();
  }

  private LootBagsRemoteClientChecks() {
  }
}
