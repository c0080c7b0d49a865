/*
 * Drives an in-server progression run from crafted shards to a gateway key, records named
 * pass/fail results and writes them to a JSON report. start validates the guide books, installs a
 * survival player, builds an altar ring, crafts eight shards through a real CraftingMenu and
 * starts a ritual with a book holding 4,999 energy. tick then advances the player on every server
 * tick until that ritual ends, starts a second ritual at 5,000 energy as phase 1, crafts the key
 * from the resulting catalyst and hands the player and key to NativeWastelandTravelChecks. All
 * state is static and shared between start and the tick listener, and any thrown check ends the
 * run through fail.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class NativeGatewayCraftChecks {
    /**
     * Insertion-ordered so the report lists checks in the order they ran; a failing check is
     * stored before it throws, so the last entry is the one that stopped the run.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    /**
     * Altar position; the cleared work area spans POS offset by (-4,-1,-4) to (4,4,4), that is x
     * and z 4..12 and y 204..209, all inside the nine force-loaded chunks around chunk (0,0).
     */
    private static final BlockPos POS = new BlockPos(8, 205, 8);

    private static MinecraftServer server;
    private static ServerPlayer player;
    private static NativeOfferingEntity altar;
    /**
     * The book that starts both rituals; its potential energy is read after each ritual to verify
     * what was spent.
     */
    private static ItemStack book;
    /**
     * Ticks since the latest ritual start; startWithBook resets it and tick fails the run once it
     * passes 1000.
     */
    private static int age;
    /**
     * 0 while the low-energy ritual runs, 1 once the full-energy ritual has been started.
     */
    private static int phase;
    /**
     * Set on success or in fail, and stops the listener from calling tick again.
     */
    private static boolean done;

    /**
     * Records the result and then throws on false, so every check acts as an assertion that aborts
     * the current step and sends control to fail.
     */
    private static void check(String name, boolean value) {
        checks.put(name, value);
        if (!value) throw new IllegalStateException(name);
    }

    public static void register() {
        // The listener only matches the server stored by start; when start delegates early that
        // field stays null, so tick is not called for it.
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
            if (event.server() == server && !done) tick();
        });
    }

    /**
     * Inserts the player into PlayerList's private playersByUUID map by reflection so
     * getPlayer(uuid) can resolve it without a network login; putIfAbsent never replaces an
     * existing entry with the same UUID, and the method throws instead.
     */
    private static void bindOwnedActor(MinecraftServer server, ServerPlayer player) throws Exception {
        Field field = PlayerList.class.getDeclaredField("playersByUUID");
        field.setAccessible(true);
        if (((Map) field.get(server.getPlayerList())).putIfAbsent(player.getUUID(), player) != null) {
            throw new IllegalStateException("Fixture actor UUID already exists");
        }
    }

    public static void start(MinecraftServer server) {
        // With this property set, the wasteland travel checks run instead and none of the state
        // here is set up.
        if (Boolean.getBoolean("hexxit26.abyssal.wasteland.reload.qa")) {
            NativeWastelandTravelChecks.start(server); return;
        }
        NativeGatewayCraftChecks.server = server;
        try {
            check("legacy_energy_probe_flag_disabled", !Boolean.getBoolean("hexxit26.abyssal.energy.qa"));
            check("gateway_guide_pages_are_present", NativeNecronomiconGuide.BASE_KEYS.containsAll(List.of(
                    "wasteland_gateway", "wasteland_shards", "wasteland_catalyst", "wasteland_energy",
                    "wasteland_key_recipe", "wasteland_use", "wasteland_return", "wasteland_world", "wasteland_stage")));
            // Each book's round-tripped content is later compared against this same page count.
            check("native_written_book_page_limit_preserved", NativeNecronomiconGuide.pageCount() <= 100);
            for (int tier = 0; tier < 5; tier++) {
                ItemStack stack = new ItemStack(NativeAbyssalPort.BOOKS.get(tier).get());
                stack.set(DataComponents.WRITTEN_BOOK_CONTENT, NativeNecronomiconGuide.contents(
                        stack, (NativeNecronomiconItem) stack.getItem()));
                // Encodes and re-parses each tier's book with registry-aware NBT ops; the check
                // passes only when ItemStack.matches sees equal item, count and components and the
                // parsed content still has pageCount() pages.
                RegistryOps<Tag> ops = server.overworld().registryAccess().createSerializationContext(NbtOps.INSTANCE);
                Tag tag = ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow();
                ItemStack loaded = ItemStack.OPTIONAL_CODEC.parse(ops, tag).getOrThrow();
                check("new_native_guide_item_component_roundtrip_tier_" + tier,
                        ItemStack.matches(stack, loaded) && loaded.get(DataComponents.WRITTEN_BOOK_CONTENT)
                                .pages().size() == NativeNecronomiconGuide.pageCount());
            }
            player = NativeWastelandTravelChecks.makePlayer(server, server.overworld());
            player.setGameMode(GameType.SURVIVAL);
            player.getAbilities().invulnerable = true;
            // Registers the player in the player list's UUID lookup; the check below confirms
            // getPlayer returns this exact instance.
            bindOwnedActor(server, player);
            server.overworld().addNewPlayer(player);
            check("owned_ritual_resolves_real_ServerPlayer", server.getPlayerList().getPlayer(player.getUUID()) == player);
            // Force-loads chunks -1..1 on both axes, nine chunks, so the altar area stays loaded
            // while the rituals tick.
            for (int chunkX = -1; chunkX <= 1; chunkX++) for (int chunkZ = -1; chunkZ <= 1; chunkZ++) {
                server.overworld().setChunkForced(chunkX, chunkZ, true);
            }
            player.absSnapTo(POS.getX() + .5, POS.getY() + 1, POS.getZ() + .5);
            // Clears 9 by 6 by 9 = 486 blocks with UPDATE_CLIENTS, then places stone under POS, the altar
            // on POS and a pedestal at each NativeRitualGeometry offset.
            for (BlockPos pos : BlockPos.betweenClosed(POS.offset(-4, -1, -4), POS.offset(4, 4, 4))) {
                server.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            server.overworld().setBlock(POS.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            server.overworld().setBlock(POS, NativeAbyssalPort.ALTAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            for (BlockPos pedestal : NativeRitualGeometry.PEDESTALS) {
                server.overworld().setBlock(POS.offset(pedestal), NativeAbyssalPort.PEDESTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            altar = (NativeOfferingEntity) server.overworld().getBlockEntity(POS);

            // Eight shards are crafted because each ritual fill takes four: 8 after crafting, 4
            // after the first ritual starts, 0 after the second.
            for (int craft = 0; craft < 8; craft++) {
                ItemStack gem = new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get());
                // The grid is row-major: shadow items at indices 1, 3, 5 and 7 around the
                // transmutation gem at 4, with the corners empty; each craft must yield exactly
                // one shard.
                ItemStack shard = craft(List.of(ItemStack.EMPTY,
                        new ItemStack(NativeAbyssalPort.SHADOW_ITEMS.get(2).get()), ItemStack.EMPTY,
                        new ItemStack(NativeAbyssalPort.SHADOW_ITEMS.get(2).get()), gem,
                        new ItemStack(NativeAbyssalPort.SHADOW_ITEMS.get(2).get()), ItemStack.EMPTY,
                        new ItemStack(NativeAbyssalPort.SHADOW_ITEMS.get(2).get()), ItemStack.EMPTY));
                check("native_CraftingMenu_shard_" + craft, shard.is(NativeWasteland.SHARD.get()) && shard.getCount() == 1);
                player.getInventory().add(shard);
            }
            check("native_crafting_produced_exact_eight_shards",
                    player.getInventory().countItem(NativeWasteland.SHARD.get()) == 8);

            book = new ItemStack(NativeAbyssalPort.BOOKS.getFirst().get());
            // One below the 5,000 used by the second ritual, so phase 0 expects this ritual to end
            // as insufficient_energy_or_changed_sacrifice.
            NativePotentialEnergy.set(book, 4_999f);
            player.getInventory().setItem(0, book);
            player.getInventory().setSelectedSlot(0);
            // Phase 0 later expects this ender eye to still be in the altar after the failed
            // ritual.
            altar.setItem(0, new ItemStack(Items.ENDER_EYE));
            fillOfferings();
            NativeOfferingEntity first = (NativeOfferingEntity) server.overworld().getBlockEntity(
                    POS.offset(NativeRitualGeometry.PEDESTALS.getFirst()));
            // Swaps the first pedestal's offering for stone and expects altar.start to refuse and
            // stay inactive, then restores the saved copy so the real start sees the original
            // eight offerings.
            ItemStack savedOffering = first.getItem(0).copy();
            first.setItem(0, new ItemStack(Items.STONE));
            check("wrong_offering_cannot_start_owned_ritual", !altar.start(player, book) && !altar.active());
            first.setItem(0, savedOffering);
            startWithBook();
            check("native_owned_low_energy_ritual_started", altar.active());
            check("first_four_shards_consumed_once",
                    player.getInventory().countItem(NativeWasteland.SHARD.get()) == 4 && pedestalsEmpty());
            // Raises the tick rate to 100 so the two 200-tick rituals pass quickly.
            server.tickRateManager().setTickRate(100f);
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }
    /**
     * Menu slot 0 is the result and slots 1..9 the grid, so ingredient index i goes into slot i+1.
     */
    private static ItemStack craft(List<ItemStack> ingredients) {
        CraftingMenu menu = new CraftingMenu(19, player.getInventory(),
                ContainerLevelAccess.create(server.overworld(), POS));
        player.containerMenu = menu;
        for (int i = 0; i < 9; i++) menu.getSlot(i + 1).set(ingredients.get(i));
        // Recomputes the result from the filled grid; the result slot is read only after this.
        menu.slotsChanged(menu.getSlot(1).container);
        // Copied because removing from slot 0 alters the stack held there.
        ItemStack result = menu.getSlot(0).getItem().copy();
        if (result.isEmpty()) throw new IllegalStateException("CraftingMenu produced no native output");
        menu.getSlot(0).remove(result.getCount());
        // onTake consumes the grid; afterwards every non-empty ingredient slot except the
        // transmutation gem's must be empty, so a gem left in the grid is accepted.
        menu.getSlot(0).onTake(player, result);
        for (int i = 0; i < 9; i++) {
            if (!ingredients.get(i).isEmpty()
                    && !ingredients.get(i).is(NativeAbyssalPort.TRANSMUTATION_GEM.get())
                    && !menu.getSlot(i + 1).getItem().isEmpty()) {
                throw new IllegalStateException("Unconsumed crafting ingredient slot " + i);
            }
        }
        // Closing the menu hands anything left in the grid back to the player before the player's
        // own inventory menu is restored.
        menu.removed(player);
        player.containerMenu = player.inventoryMenu;
        return result;
    }

    /**
     * Even pedestal indices get redstone and odd ones take one shard from the inventory, so each
     * call uses four shards and throws when none is left.
     */
    private static void fillOfferings() {
        for (int i = 0; i < 8; i++) {
            ItemStack offering;
            if (i % 2 == 0) offering = new ItemStack(Items.REDSTONE);
            else {
                int slot = player.getInventory().findSlotMatchingItem(new ItemStack(NativeWasteland.SHARD.get()));
                if (slot < 0) throw new IllegalStateException("No crafted shard left");
                offering = player.getInventory().removeItem(slot, 1);
            }
            ((NativeOfferingEntity) server.overworld().getBlockEntity(POS.offset(NativeRitualGeometry.PEDESTALS.get(i))))
                    .setItem(0, offering);
        }
    }

    /**
     * True only when every pedestal's block entity is empty, meaning the ritual took all eight
     * offerings.
     */
    private static boolean pedestalsEmpty() {
        return NativeRitualGeometry.PEDESTALS.stream().allMatch(pedestal ->
                ((NativeOfferingEntity) server.overworld().getBlockEntity(POS.offset(pedestal))).isEmpty());
    }

    /**
     * Simulates a sneaking use of the book on the altar's top face, releases sneak, and restarts
     * the timeout counter from this ritual.
     */
    private static void startWithBook() {
        player.setShiftKeyDown(true);
        book.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false)));
        player.setShiftKeyDown(false);
        age = 0;
    }

    /**
     * Each call ticks the player and returns while the altar is active; the first ritual end is
     * judged as phase 0 and the second as phase 1.
     */
    private static void tick() {
        try {
            player.doTick();
            age++;
            // 1000 ticks is five times the 200-tick ritual; going past it fails the run with the
            // altar's last outcome.
            if (age > 1000) {
                throw new IllegalStateException("Timed owned ritual did not finish: " + altar.outcome());
            }
            if (altar.active()) return;
            if (phase == 0) {
                check("4999_PE_cannot_create_catalyst",
                        altar.outcome().equals("insufficient_energy_or_changed_sacrifice")
                                && altar.elapsed() == 200
                                && altar.getItem(0).is(Items.ENDER_EYE)
                                && !altar.getItem(0).is(NativeWasteland.CATALYST.get()));
                // A spend of 4,999 with the book at 0 shows the book is drained even though the
                // ritual produced no catalyst.
                check("low_energy_ritual_spends_only_available_4999",
                        altar.spent() == 4_999f && NativePotentialEnergy.get(book) == 0f);
                // Refills to exactly 5,000 and reuses the four remaining shards for the second
                // ritual.
                NativePotentialEnergy.set(book, 5_000f);
                fillOfferings();
                startWithBook();
                phase = 1;
                check("native_owned_full_5000_PE_ritual_started", altar.active() && pedestalsEmpty());
                return;
            }

            check("real_200_tick_catalyst_output",
                    altar.elapsed() == 200 && altar.outcome().equals("complete")
                            && altar.getItem(0).is(NativeWasteland.CATALYST.get()));
            check("full_tier_zero_book_spent_exact_5000_PE",
                    altar.spent() == 5_000f && NativePotentialEnergy.get(book) == 0f
                            && ((NativeNecronomiconItem) book.getItem()).getMaxEnergy(book) == 5_000);
            check("all_eight_crafted_shards_consumed_once",
                    player.getInventory().countItem(NativeWasteland.SHARD.get()) == 0 && pedestalsEmpty());
            // The key is crafted from the catalyst removed from the altar, so it depends on the
            // ritual's real output.
            ItemStack catalyst = altar.removeItem(0, 1);
            check("actual_altar_catalyst_removed_once",
                    catalyst.is(NativeWasteland.CATALYST.get()) && altar.isEmpty());
            // Key grid: pearls at indices 1 and 5, the catalyst at 2, blaze rods at 4 and 6, other
            // cells empty.
            ItemStack key = craft(List.of(ItemStack.EMPTY,
                    new ItemStack(NativeAbyssalPort.CORALIUM_PEARL.get()), catalyst, ItemStack.EMPTY,
                    new ItemStack(Items.BLAZE_ROD), new ItemStack(NativeAbyssalPort.CORALIUM_PEARL.get()),
                    new ItemStack(Items.BLAZE_ROD), ItemStack.EMPTY, ItemStack.EMPTY));
            check("actual_ritual_catalyst_crafted_to_one_gateway_key",
                    key.is(NativeWasteland.KEY.get()) && key.getCount() == 1);
            // Moves the book from slot 0 to slot 2 before the player is handed to the travel
            // checks.
            player.getInventory().setItem(0, ItemStack.EMPTY);
            player.getInventory().setItem(2, book);
            NativeWastelandTravelChecks.progressionPlayer = player;
            NativeWastelandTravelChecks.progressionKey = key;
            // The passing report is written before done is set and the travel checks start.
            publish(true);
            done = true;
            NativeWastelandTravelChecks.start(server);
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }

    /**
     * Writes qa/abyssal-progression-craft.json relative to the working directory; the fixed 400
     * ticks equals two 200-tick rituals.
     */
    private static void publish(boolean ready) {
        try {
            Files.createDirectories(Path.of("qa"));
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("passed", ready);
            report.put("checks", checks);
            report.put("errors", errors);
            report.put("native_owned_ritual_ticks", 400);
            report.put("legacy_startProbe_used", false);
            report.put("actor_lookup_fixture_only", true);
            report.put("real_network_client", false);
            Files.writeString(Path.of("qa/abyssal-progression-craft.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Marks the run done so the listener stops, writes a failed report and halts the server.
     */
    private static void fail(Throwable throwable) {
        throwable.printStackTrace();
        errors.add(throwable.toString());
        done = true;
        publish(false);
        server.halt(false);
    }

    private NativeGatewayCraftChecks() {
    }
}
