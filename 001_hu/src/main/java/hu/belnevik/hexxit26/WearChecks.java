/*
 * Runs a server-side QA script for a worn backpack, one step per server tick, only when the
 * hexxit26.qa system property is true and qa/loot-runtime.json exists. Steps advance through phase
 * 0, then 10, then 1 to 6. Each step sets request for the client tick handler and waits until that
 * handler echoes an agreed word in observed, so the two sides alternate. The first failed check or
 * thrown error stops the run, and finish writes the recorded results to qa/wear-runtime.json and
 * sets done so later ticks do nothing.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26")
public final class WearChecks {
    /**
     * Insertion order is kept so the written report lists checks in the order they ran.
     */
    private static final Map<String, Object> checks = new LinkedHashMap<>();
    private static boolean done;
    private static int phase;
    private static int ticks;
    private static ServerPlayer player;

    /**
     * Records the outcome before throwing, so a failed check still appears in the report as false.
     */
    private static void check(String name, boolean value) {
        checks.put(name, value);
        if (!value) throw new AssertionError(name);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent.Post event) {
        if (!Boolean.getBoolean("hexxit26.qa") || done || !Files.exists(Path.of("qa/loot-runtime.json"))) return;
        MinecraftServer server = event.server();
        try {
            // With no player online yet the tick returns, and the next tick tries again.
            if (phase == 0 && server.getPlayerList().getPlayers().isEmpty()) return;
            ticks++;
            // ticks is reset on every phase change, so each phase gets 600 server ticks to see the
            // client's reply.
            if (ticks > 600) throw new AssertionError("Worn backpack QA timeout at phase " + phase + "; client=" + observed);
            if (phase == 0) {
                // Uses the first connected player, who is kept in the player field for every later
                // phase.
                player = server.getPlayerList().getPlayers().getFirst();
                player.closeContainer();
                player.setGameMode(GameType.SURVIVAL);
                player.getInventory().clearContent();
                player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
                ArrayList<ItemStack> contents = new ArrayList<>();
                // Counts cycle 1..64: slot 0 holds 1 ingot, slot 63 holds 64, slot 64 holds 1
                // again, and slot 89 holds 89 % 64 + 1 = 26, which phase 4 relies on.
                for (int i = 0; i < Hexxit26.SIZE; i++) contents.add(new ItemStack(Items.COPPER_INGOT, i % 64 + 1));
                expected = new ItemStack(Hexxit26.BAG_ITEMS.get(10).get());
                expected.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
                // A copy goes into the inventory so that expected stays an unchanged reference for
                // ItemStack.matches.
                player.getInventory().setItem(0, expected.copy());
                player.getInventory().setSelectedSlot(0);
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "hexxit backpack equip");
                check("equip_command_uses_native_body_slot",
                        ItemStack.matches(BackpackWear.get(player), expected) && player.getMainHandItem().isEmpty());
                check("worn_bag_leaves_chest_armor_free", player.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
                check("worn_bag_uses_no_main_inventory_slot", IntStream.range(0, Inventory.INVENTORY_SIZE).noneMatch(i -> player.getInventory()
                        .getItem(i).getItem() instanceof Hexxit26.BagItem));
                // Slot 0 of the wear menu is the equipment slot, and a stone stack must be
                // rejected there.
                check("only_backpacks_fit_equipment_slot", !new BackpackWear.WearMenu(0, player.getInventory()).getSlot(0)
                        .mayPlace(new ItemStack(Items.STONE)));
                // Going to phase 10 first runs the client-sync and disk-save checks before the
                // menu-driven ones.
                request = "sync";
                phase = 10;
                ticks = 0;
                return;
            }

            if (phase == 10 && observed.equals("sync")) {
                check("owner_equipment_sync_works_with_menu_closed", clientBodyMatches);
                check("default_backpack_key_has_no_active_binding_collision", clientKeyUnique);
                server.getPlayerList().saveAll();
                // Reads the player's own save file written by saveAll and decodes its equipment
                // compound, to confirm the body slot holds the bag with its contents.
                Path path = server.getWorldPath(LevelResource.ROOT).resolve("players/data/" + player.getUUID() + ".dat");
                CompoundTag saved = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
                EntityEquipment equipment = EntityEquipment.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE,
                        server.registryAccess()), saved.getCompoundOrEmpty("equipment")).getOrThrow();
                check("native_player_disk_save_preserves_worn_contents", ItemStack.matches(equipment.get(EquipmentSlot.BODY), expected));
                BackpackWear.openEquipment(player);
                // One equipment slot plus the 36 main-inventory slots.
                check("equipment_menu_has_one_plus_thirty_six_slots", player.containerMenu.slots.size() == 37);
                request = "wear";
                // Clearing observed stops the previous echo from satisfying the next phase's
                // condition.
                observed = "";
                phase = 1;
                ticks = 0;
                return;
            }

            // The phase only advances once the client's shift-click has emptied the worn slot,
            // which is why the next check can record true directly.
            if (phase == 1 && observed.equals("wear") && BackpackWear.get(player).isEmpty()) {
                check("client_receives_native_body_equipment", clientBodyMatches);
                check("native_client_shift_click_unequips", true);
                AbstractContainerMenu menu = player.containerMenu;
                int index = -1;
                // Starts at 1 to skip the equipment slot. The found index is handed to the client
                // as clickSlot for the shift-click back.
                for (int i = 1; i < menu.slots.size(); i++) {
                    if (ItemStack.matches(menu.getSlot(i).getItem(), expected)) {
                        index = i;
                        break;
                    }
                }
                check("unequip_transfers_exactly_one_filled_bag", index >= 1);
                clickSlot = index;
                request = "equip";
                observed = "";
                phase = 2;
                ticks = 0;
            } else if (phase == 2 && observed.equals("equip")
                    && ItemStack.matches(BackpackWear.get(player), expected)) {
                check("native_client_shift_click_equips", true);
                // Confirms that re-equipping moved the bag rather than leaving a copy in the main
                // inventory.
                check("shift_equip_does_not_duplicate_bag", IntStream.range(0, Inventory.INVENTORY_SIZE).noneMatch(i -> player.getInventory()
                        .getItem(i).getItem() instanceof Hexxit26.BagItem));
                request = "open";
                observed = "";
                phase = 3;
                ticks = 0;
            } else if (phase == 3 && observed.equals("bag")) {
                // 90 bag slots followed by 36 player slots.
                check("command_opens_worn_ninety_slot_bag", player.containerMenu instanceof Hexxit26.BagMenu
                        && player.containerMenu.slots.size() == Hexxit26.SIZE + Inventory.INVENTORY_SIZE && player.containerMenu.stillValid(player));
                request = "edit";
                observed = "";
                phase = 4;
                ticks = 0;
            } else if (phase == 4 && observed.equals("edited") && player.containerMenu == player.inventoryMenu) {
                NonNullList<ItemStack> contents = NonNullList.withSize(Hexxit26.SIZE, ItemStack.EMPTY);
                BackpackWear.get(player).getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(contents);
                // The client picked up slot 0's single ingot and dropped it into menu slot 90, the
                // first player slot. So the bag's first slot is empty, slot 89 still holds 26, and
                // the player holds exactly one copper ingot.
                check("native_client_edit_updates_worn_item", contents.getFirst().isEmpty()
                        && contents.get(89).getCount() == 26 && player.getInventory().countItem(Items.COPPER_INGOT) == 1);
                // The edited bag becomes the new reference for the unequip checks.
                expected = BackpackWear.get(player).copy();
                request = "model";
                observed = "";
                phase = 5;
                ticks = 0;
            } else if (phase == 5 && observed.equals("model")) {
                player.setGameMode(GameType.CREATIVE);
                for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
                // With all 36 slots full, unequip must return false and leave the bag worn rather
                // than dropping or deleting it.
                check("creative_full_inventory_cannot_void_worn_bag", !BackpackWear.unequip(player)
                        && ItemStack.matches(BackpackWear.get(player), expected));
                player.getInventory().setItem(0, ItemStack.EMPTY);
                // Freeing slot 0 lets unequip succeed, and the bag must land there unchanged.
                check("unequip_preserves_edited_contents", BackpackWear.unequip(player)
                        && BackpackWear.get(player).isEmpty() && ItemStack.matches(player.getInventory().getItem(0), expected));
                check("chest_armor_unchanged_after_all_operations", player.getItemBySlot(EquipmentSlot.CHEST)
                        .is(Items.IRON_CHESTPLATE));
                request = "finish";
                observed = "";
                phase = 6;
                ticks = 0;
            } else if (phase == 6 && observed.equals("finish")) {
                checks.put("passed", true);
                finish();
            }
        } catch (Throwable throwable) {
            // Any failure ends the run with the error recorded. request is set to finish so the
            // client handler restores its camera.
            checks.put("passed", false);
            checks.put("error", throwable.toString());
            request = "finish";
            LogUtils.getLogger().error("HEXXIT26_WEAR_QA_FAIL", throwable);
            finish();
        }
    }

    private static void finish() {
        done = true;
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/wear-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(checks));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        LogUtils.getLogger().info("HEXXIT26_WEAR_QA_RESULT {}", checks);
    }

    /**
     * These fields are shared with the client tick handler on another thread, so they are
     * volatile. The server sets request, expected and clickSlot, and the client sets observed and
     * the two flags.
     */
    public static volatile String request = "";
    public static volatile String observed = "";
    public static volatile int clickSlot;
    public static volatile ItemStack expected = ItemStack.EMPTY;
    public static volatile boolean clientBodyMatches;
    public static volatile boolean clientKeyUnique;

    private WearChecks() {}
}
