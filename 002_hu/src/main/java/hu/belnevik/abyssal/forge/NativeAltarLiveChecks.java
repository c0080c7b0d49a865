/*
 * Builds live test scenes around a connected player and records named pass/fail outcomes from the
 * real block entities and inventories. The ritual path calls prepare once, and then tick, which is
 * polled every server tick, until the altar reports complete; only then are the collected checks
 * frozen into result. Bank, node and relay each pair a prepare method with a check method.
 * Readiness is published through the volatile ready flags and answers through the result maps, and
 * any failure writes the shared error string plus a single false entry. The live block entities
 * stay in static fields between the paired calls, so each check method must run after its prepare
 * method.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class NativeAltarLiveChecks {
    public static final BlockPos POS = new BlockPos(40, 181, 40);
    public static final BlockPos BANK_POS = new BlockPos(42, 181, 44);
    public static final BlockPos NODE_POS = new BlockPos(38, 181, 44);
    /**
     * These flags and maps are volatile so that a thread other than the server thread can poll
     * them and still see the writes; the same holds for the other ready and result fields.
     */
    public static volatile boolean nodeReady;
    public static volatile Map<String, Boolean> nodeResult;
    private static NativeEnergyNodeEntity liveNode;
    public static final BlockPos RELAY_POS = new BlockPos(40, 182, 40);
    public static volatile boolean relayReady;
    public static volatile Map<String, Boolean> relayResult;
    private static NativeEnergyRelayEntity liveRelay;
    private static NativeEnergyNodeEntity relaySource;
    private static NativeEnergyNodeEntity relayTarget;
    public static volatile boolean bankReady;
    public static volatile Map<String, Boolean> bankResult;
    private static NativeEnergyBankEntity liveBank;
    public static volatile boolean ready;
    public static volatile Map<String, Boolean> result;
    /**
     * Shared by every phase, so the last failure overwrites any earlier message.
     */
    public static volatile String error;

    /**
     * Gathers ritual outcomes across prepare and tick, and is copied into result only once the
     * ritual completes.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static UUID playerId;
    private static NativeOfferingEntity altar;
    /**
     * Counts only the ticks in which the player was online after prepare succeeded.
     */
    private static int ticks;

    /**
     * Runs only when the JVM system property hexxit26.abyssal.client.qa is true. Otherwise the
     * thrown exception reaches the catch, which sets error and a false connected_fixture_prepared
     * entry; because result is then non-null, tick also stops.
     */
    public static void prepare(ServerPlayer player) {
        try {
            if (!Boolean.getBoolean("hexxit26.abyssal.client.qa")) {
                throw new IllegalStateException("QA denied");
            }
            playerId = player.getUUID();
            ServerLevel level = player.level();
            player.setGameMode(GameType.CREATIVE);

            // A gem with damage 7 is the input for both menus, and only copies of it are placed,
            // so the original stack never sits in a slot.
            ItemStack worn = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
            worn.setDamageValue(7);
            // The menus are built directly with ids 901 and 902 and are read at slot 2 after each
            // input change, so these checks depend on the menus recomputing their result as slots
            // are set.
            AnvilMenu anvil = new AnvilMenu(901, player.getInventory());
            anvil.getSlot(0).set(worn.copy());
            anvil.getSlot(1).set(worn.copy());
            checks.put("native_anvil_cannot_repair_classic_catalyst",
                    anvil.getSlot(2).getItem().isEmpty());
            // Clearing the second input leaves a single gem, so a gem in slot 2 with damage still
            // at 7 means the rename gave output without repairing it.
            anvil.getSlot(1).set(ItemStack.EMPTY);
            anvil.setItemName("Named ritual gem");
            checks.put("native_anvil_can_rename_without_repair",
                    anvil.getSlot(2).getItem().is(NativeAbyssalPort.TRANSMUTATION_GEM.get())
                            && anvil.getSlot(2).getItem().getDamageValue() == 7);
            GrindstoneMenu grinder = new GrindstoneMenu(902, player.getInventory());
            grinder.getSlot(0).set(worn.copy());
            grinder.getSlot(1).set(worn.copy());
            checks.put("native_grindstone_cannot_repair_classic_catalyst",
                    grinder.getSlot(2).getItem().isEmpty());
            // Two iron swords with the same damage 7 must still combine into a sword with damage
            // below 7, which shows the grindstone keeps working on ordinary items.
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            sword.setDamageValue(7);
            grinder.getSlot(0).set(sword.copy());
            grinder.getSlot(1).set(sword.copy());
            checks.put("native_grindstone_other_items_still_repair",
                    grinder.getSlot(2).getItem().is(Items.IRON_SWORD)
                            && grinder.getSlot(2).getItem().getDamageValue() < 7);

            // Flattens the 11 by 11 area with x and z from 35 to 45: a stone floor at y 180 and
            // five layers of air above it. UPDATE_CLIENTS sends the changes to clients without neighbour
            // updates.
            for (int x = 35; x <= 45; x++) {
                for (int z = 35; z <= 45; z++) {
                    level.setBlock(new BlockPos(x, 180, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    for (int y = 181; y <= 185; y++) {
                        level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            // Cobblestone at the centre and at every pedestal offset is the shape that the book
            // use below is expected to turn into an altar.
            level.setBlock(POS, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            for (BlockPos offset : NativeRitualGeometry.PEDESTALS) {
                level.setBlock(POS.offset(offset), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Puts the player two blocks south of the altar, with yaw 180 facing north toward it
            // and pitch tilted slightly down.
            player.connection.teleport(40.5, 181, 42.5, 180, 15);
            // Clearing the inventory and sending the held-slot packet makes slot 0 the selected
            // slot on both server and client. The main-hand book therefore lands in slot 0 and the
            // extra book in slot 1.
            player.getInventory().clearContent();
            player.getInventory().setSelectedSlot(0);
            player.connection.send(new ClientboundSetHeldSlotPacket(0));

            // The three books start at 100 (main hand), 2 (offhand) and 1000 (slot 1), and tick
            // later expects 0, 0 and 802. The ritual therefore draws 2 from the offhand, 100 from
            // the main hand and the remaining 198 from the inventory book, 300 in all.
            ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            NativePotentialEnergy.set(book, 100);
            player.setItemInHand(InteractionHand.MAIN_HAND, book);
            ItemStack offhand = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            NativePotentialEnergy.set(offhand, 2);
            player.setItemInHand(InteractionHand.OFF_HAND, offhand);
            ItemStack extra = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            NativePotentialEnergy.set(extra, 1000);
            player.getInventory().setItem(1, extra);

            // Sneaking is held only around the useOn call and released straight after it, so later
            // interactions run unsneaked.
            player.setShiftKeyDown(true);
            UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(POS), net.minecraft.core.Direction.UP, POS, false));
            var formed = book.getItem().useOn(context);
            player.setShiftKeyDown(false);
            // Counts as formed only if useOn returns SUCCESS and the geometry check also passes at
            // the centre.
            checks.put("connected_player_necronomicon_use_on_forms_altar",
                    formed == net.minecraft.world.InteractionResult.SUCCESS
                            && NativeRitualGeometry.valid(level, POS));

            // The centre gets the sacrifice stack and the first eight pedestals get the offerings
            // in order. The casts assume that useOn left offering block entities at these
            // positions.
            altar = (NativeOfferingEntity) level.getBlockEntity(POS);
            altar.setItem(0, NativeOriginalRituals.stack("sacrifice"));
            List<ItemStack> offerings = NativeOriginalRituals.offerings();
            for (int i = 0; i < 8; i++) {
                ((NativeOfferingEntity) level.getBlockEntity(POS.offset(NativeRitualGeometry.PEDESTALS.get(i))))
                        .setItem(0, offerings.get(i));
            }
            checks.put("original_transmutation_recipe_registered_without_qa_override",
                    NativeRitualRegistry.get(NativeOriginalRituals.TRANSMUTATION) != null);
            // Pushes the changed inventory to the client before ready is raised, so tick starts
            // polling only once the scene is complete.
            player.containerMenu.broadcastChanges();
            ready = true;
        } catch (Throwable t) {
            error = t.toString();
            result = Map.of("connected_fixture_prepared", false);
        }
    }

    /**
     * Does nothing until prepare has succeeded, stops once a result exists, and pauses while the
     * player is offline. After 1600 counted ticks, which is 80 seconds at 20 ticks per second, it
     * fails with the altar's outcome and elapsed time in the message.
     */
    public static void tick(MinecraftServer server) {
        if (!ready || result != null) return;
        try {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) return;
            if (++ticks > 1600) {
                throw new IllegalStateException("Connected ritual timed out: " + altar.outcome()
                        + ", elapsed " + altar.elapsed());
            }
            // This key is only ever written as true, so a ritual never seen active leaves it out
            // of the result rather than setting it false.
            if (altar.active()) {
                checks.put("native_client_item_on_packet_started_owned_ritual", true);
            }
            // Keeps waiting until the outcome string equals complete; any other outcome surfaces
            // only through the timeout.
            if (!altar.outcome().equals("complete")) return;

            // Expects exactly one transmutation gem in the altar slot and an elapsed count of
            // exactly 200.
            checks.put("connected_owner_receives_native_ritual_output",
                    altar.getItem(0).is(NativeAbyssalPort.TRANSMUTATION_GEM.get())
                            && altar.getItem(0).getCount() == 1 && altar.elapsed() == 200);
            checks.put("actual_offhand_energy_has_priority",
                    NativePotentialEnergy.get(player.getOffhandItem()) == 0);
            checks.put("actual_main_hand_book_energy_used",
                    NativePotentialEnergy.get(player.getMainHandItem()) == 0);
            checks.put("actual_inventory_book_pays_only_remaining_cost",
                    NativePotentialEnergy.get(player.getInventory().getItem(1)) == 802);
            // The main-hand book must keep its written book content after its energy has been
            // drained to 0.
            checks.put("handbook_content_survives_energy_consumption",
                    player.getMainHandItem().has(DataComponents.WRITTEN_BOOK_CONTENT));
            checks.put("connected_offerings_consumed",
                    ((NativeOfferingEntity) player.level().getBlockEntity(POS.offset(NativeRitualGeometry.PEDESTALS.getFirst())))
                            .isEmpty());
            checks.put("original_all_eight_offerings_consumed", NativeRitualGeometry.PEDESTALS.stream()
                    .allMatch(offset -> ((NativeOfferingEntity) player.level()
                            .getBlockEntity(POS.offset(offset))).isEmpty()));
            // Passes if any lightning bolt exists within six blocks of the altar block.
            checks.put("original_ritual_native_lightning_created", !player.level()
                    .getEntitiesOfClass(LightningBolt.class,
                            new AABB(POS).inflate(6)).isEmpty());
            // Map.copyOf freezes the gathered checks, and once result is set every later tick
            // returns at once.
            result = Map.copyOf(checks);
        } catch (Throwable t) {
            error = t.toString();
            result = Map.of("connected_ritual", false);
        }
    }

    /**
     * Places an OMOTHOL-tier bank with UPDATE_ALL and seeds it with 123456.75 energy. Unlike prepare,
     * a failure here sets only error and leaves bankResult null.
     */
    public static void prepareBank(ServerPlayer player) {
        try {
            ServerLevel level = player.level();
            level.setBlock(BANK_POS,
                    NativeAbyssalPort.TIERED_BANK.get().defaultBlockState()
                            .setValue(NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.OMOTHOL), Block.UPDATE_ALL);
            liveBank = (NativeEnergyBankEntity) level.getBlockEntity(BANK_POS);
            liveBank.addEnergy(123456.75F);
            bankReady = true;
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    /**
     * Only reads the bank and the player's open menu; it changes nothing.
     */
    public static void checkBank(ServerPlayer player) {
        try {
            Map<String, Boolean> result = new LinkedHashMap<>();
            result.put("actual_native_energy_menu_open_on_server",
                    player.containerMenu instanceof NativeEnergyBankMenu);
            result.put("native_click_packets_fill_both_energy_slots",
                    liveBank.getItem(0).getItem() instanceof NativeNecronomiconItem
                            && liveBank.getItem(1).getItem() instanceof NativeNecronomiconItem);
            float input = NativePotentialEnergy.get(liveBank.getItem(0));
            float output = NativePotentialEnergy.get(liveBank.getItem(1));
            // 124258.75 is the seeded 123456.75 plus 802, the energy the ritual leaves on the
            // inventory book. Equality means the bank and both slot books together hold exactly
            // that sum, and because float equality is exact, any rounding in the transfer fails
            // the check.
            result.put("connected_bank_transfer_preserves_total_energy",
                    liveBank.getContainedEnergy() + input + output == 124258.75F);
            // The input book must be emptied and the output book must hold more than 802, with the
            // bank's ticker having run at least once.
            result.put("native_bank_ticker_charges_real_output_book",
                    output > 802F && input == 0F && liveBank.nativeTicks() > 0L);
            bankResult = Map.copyOf(result);
        } catch (Throwable t) {
            error = t.toString();
            bankResult = Map.of("connected_bank_menu", false);
        }
    }

    /**
     * Places an energy pedestal holding 100 energy and gives the player a main-hand book at 4999,
     * one below the 5000 that checkNode expects afterwards.
     */
    public static void prepareNode(ServerPlayer player) {
        try {
            ServerLevel level = player.level();
            level.setBlock(NODE_POS, NativeAbyssalPort.ENERGY_PEDESTAL.get().defaultBlockState(), Block.UPDATE_ALL);
            liveNode = (NativeEnergyNodeEntity) level.getBlockEntity(NODE_POS);
            liveNode.addEnergy(100F);

            ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            NativePotentialEnergy.set(book, 4999);
            player.setItemInHand(InteractionHand.MAIN_HAND, book);
            player.containerMenu.broadcastChanges();
            nodeReady = true;
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    public static void checkNode(ServerPlayer player) {
        try {
            Map<String, Boolean> result = new LinkedHashMap<>();
            // Expects the same kind of book back in hand at exactly 5000, with the pedestal slot
            // empty.
            result.put("native_pedestal_click_packet_returns_charged_book",
                    liveNode.isEmpty()
                            && player.getMainHandItem().is(NativeAbyssalPort.BOOKS.get(0).get())
                            && NativePotentialEnergy.get(player.getMainHandItem()) == 5000F);
            // 99 means exactly one unit moved from pedestal to book: 100 plus 4999 before and 99
            // plus 5000 after, so the 5099 total is kept.
            result.put("connected_pedestal_preserves_energy_at_capacity",
                    liveNode.getContainedEnergy() == 99F);

            // With a full inventory the pedestal item must stay in place (FAIL) instead of being lost.
            Inventory inventory = player.getInventory();
            // Saves copies of the 36 main inventory slots, then fills every slot with 64 stone so
            // that nothing more can be added.
            ArrayList<ItemStack> saved = new ArrayList<>();
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                saved.add(inventory.getItem(i).copy());
                inventory.setItem(i, new ItemStack(Items.STONE, 64));
            }
            try {
                // A single diamond in the pedestal is the item that the full-inventory use must
                // leave in place.
                liveNode.setItem(0, new ItemStack(Items.DIAMOND));
                var response = NativeSingleSlotInteraction.use(liveNode, player.level(), player,
                        player.getMainHandItem());
                result.put("full_inventory_keeps_pedestal_item_without_loss",
                        response == net.minecraft.world.InteractionResult.FAIL
                                && liveNode.getItem(0).is(Items.DIAMOND)
                                && liveNode.getItem(0).getCount() == 1);
                // Repeats the same use in survival, because the first attempt ran in creative
                // mode.
                player.setGameMode(GameType.SURVIVAL);
                response = NativeSingleSlotInteraction.use(liveNode, player.level(), player,
                        player.getMainHandItem());
                result.put("survival_full_inventory_keeps_pedestal_item",
                        response == net.minecraft.world.InteractionResult.FAIL
                                && liveNode.getItem(0).is(Items.DIAMOND));
            } finally {
                // Runs even if a check throws. It restores creative mode and the saved stacks,
                // empties the pedestal and pushes the inventory to the client.
                player.setGameMode(GameType.CREATIVE);
                for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                    inventory.setItem(i, saved.get(i));
                }
                liveNode.clearContent();
                player.containerMenu.broadcastChanges();
            }
            nodeResult = Map.copyOf(result);
        } catch (Throwable t) {
            error = t.toString();
            nodeResult = Map.of("connected_energy_pedestal", false);
        }
    }

    /**
     * Places the redstone block first, then a west-facing OMOTHOL relay holding 75.25 on top of
     * it. A collector holding 100 goes to the west and a freshly placed collector with no added
     * energy to the east, giving the 175.25 total that checkRelay expects.
     */
    public static void prepareRelay(ServerPlayer player) {
        try {
            ServerLevel level = player.level();
            level.setBlock(RELAY_POS.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(RELAY_POS,
                    NativeAbyssalPort.TIERED_RELAY.get().defaultBlockState()
                            .setValue(NativeEnergyRelayBlock.FACING, net.minecraft.core.Direction.WEST)
                            .setValue(NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.OMOTHOL), Block.UPDATE_ALL);
            liveRelay = (NativeEnergyRelayEntity) level.getBlockEntity(RELAY_POS);
            liveRelay.addEnergy(75.25F);
            level.setBlock(RELAY_POS.west(), NativeAbyssalPort.COLLECTOR.get().defaultBlockState(), Block.UPDATE_ALL);
            relaySource = (NativeEnergyNodeEntity) level.getBlockEntity(RELAY_POS.west());
            relaySource.addEnergy(100F);
            level.setBlock(RELAY_POS.east(), NativeAbyssalPort.COLLECTOR.get().defaultBlockState(), Block.UPDATE_ALL);
            relayTarget = (NativeEnergyNodeEntity) level.getBlockEntity(RELAY_POS.east());
            relayReady = true;
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    /**
     * Replaces the redstone block under the relay with stone; this is the only method here that
     * removes it.
     */
    public static void releaseRelay(ServerPlayer player) {
        player.level().setBlock(RELAY_POS.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
    }

    public static void checkRelay(ServerPlayer player) {
        try {
            Map<String, Boolean> result = new LinkedHashMap<>();
            // After turning from the placed WEST to EAST, the relay must still be the same block
            // entity instance and keep a maximum energy of 900.
            result.put("connected_relay_rotation_keeps_entity_and_tier",
                    player.level().getBlockEntity(RELAY_POS) == liveRelay
                            && liveRelay.getBlockState().getValue(NativeEnergyRelayBlock.FACING)
                            == net.minecraft.core.Direction.EAST
                            && liveRelay.getMaxEnergy() == 900);
            // Delivery counts only when the east collector has gained energy, the west one has
            // lost some, and the relay has ticked at least 40 times.
            result.put("connected_native_relay_delivers_energy",
                    relayTarget.getContainedEnergy() > 0F
                            && relaySource.getContainedEnergy() < 100F
                            && liveRelay.nativeTicks() >= 40L);
            // 75.25 plus 100 is 175.25, and exact float equality means the fractional quarter must
            // survive every transfer.
            result.put("connected_relay_conserves_fractional_total",
                    liveRelay.getContainedEnergy() + relaySource.getContainedEnergy()
                            + relayTarget.getContainedEnergy() == 175.25F);
            relayResult = Map.copyOf(result);
        } catch (Throwable t) {
            error = t.toString();
            relayResult = Map.of("connected_relay", false);
        }
    }

    private NativeAltarLiveChecks() {
    }
}
