/*
 * Runs a one-shot in-game test of the grave system when the hexxit26.qa system property is set and
 * qa/forgeweave-runtime.json exists. It drives the first connected player through real deaths and
 * checks graves, backpack contents, soulbound items, persistence and claiming. All state lives in
 * static fields that carry over between server ticks. The tick handler steps an integer phase
 * through the order start, 10, 1, 20, 2, 30, 3, and the waiting phases count ticks before they
 * act. Each check records its result and throws on failure, so the first failing check ends the
 * run, and both outcomes reach finish, which writes the results and stops further ticks.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed to the mod's event bus so the static tick handler receives server tick events; the
 * class is never instantiated.
 */
@Mod.EventBusSubscriber(modid = "hexxit26")
public final class GraveChecks {
    /**
     * Insertion order keeps the JSON output in the order the checks ran; values are Booleans
     * except "error", which holds the failure text.
     */
    private static final Map<String, Object> checks = new LinkedHashMap<>();
    /**
     * started flips once the first player's client has loaded; done blocks every later tick once
     * finish has run.
     */
    private static boolean started;
    private static boolean done;
    /**
     * Holds the keepInventory rule as found at start; it is restored after the keep-inventory
     * phase, on success and in the failure handler.
     */
    private static boolean previousKeep;
    /**
     * Phases run 10, 1, 20, 2, 30, 3 in that order; ticks counts within a phase and is reset to 0
     * at each transition.
     */
    private static int phase;
    private static int ticks;
    private static int keepGravesBefore;
    /**
     * Replaced by awaitRespawn with the respawned ServerPlayer after each death, so later steps
     * act on the live entity.
     */
    private static ServerPlayer player;
    private static BlockPos origin;
    private static BlockPos lavaPos;
    /**
     * Points first at the grave from the initial kill, then at the grave from the lava death.
     */
    private static Graves.Record grave;
    private static ItemStack bag;
    private static ItemStack soulbound;
    /**
     * expected is the four stacks the first grave must hold (tool, bag, diamonds, helmet) and
     * excludes the soulbound copy; recovered gathers what the partial and right-click claims
     * return.
     */
    private static List<ItemStack> expected;
    private static List<ItemStack> recovered;
    /**
     * Set when phase 10 ends, with snapshotTarget at the grave; volatile makes the server thread's
     * writes visible to any other thread that reads them.
     */
    public static volatile boolean snapshotRequested;
    public static volatile BlockPos snapshotTarget;

    /**
     * The result is stored before throwing, so a failing key shows as false in the JSON next to
     * the error text the catch block adds.
     */
    private static void check(String key, boolean passed) { checks.put(key, passed); if (!passed) throw new AssertionError(key); }

    // QA state machine: each phase runs once its preconditions (respawn, delay) are met, one step per server tick.
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent.Post event) {
        // All three gates must pass; without the results file every tick returns at once, and
        // after finish the handler never runs again.
        if (!Boolean.getBoolean("hexxit26.qa") || done || !Files.exists(Path.of("qa/forgeweave-runtime.json"))) return;
        MinecraftServer server = event.server();
        try {
            if (!started) {
                // With no player online the tick returns, and the next tick tries again.
                if (server.getPlayerList().getPlayers().isEmpty()) return;
                player = server.getPlayerList().getPlayers().getFirst();
                // Returns without setting started, so the next tick retries until the client
                // reports loaded.
                if (!player.connection.hasClientLoaded()) return;
                started = true;
                player.closeContainer();
                origin = player.blockPosition();
                previousKeep = player.level().getGameRules().get(GameRules.KEEP_INVENTORY);
                // keepInventory is turned off so the kill below drops items into a grave.
                player.level().getGameRules().set(GameRules.KEEP_INVENTORY, false, server);
                ItemStack tool = player.getMainHandItem().copy();
                check("fixture_has_real_forgeweave_tool", BuiltInRegistries.ITEM.getKey(tool.getItem()).getNamespace().equals("forgeweave"));
                // Counts follow i % 64 + 1: slot 0 gets 1, slot 63 gets 64, slot 64 gets 1 again
                // and slot 89 gets 26, so a lost or shifted slot shows up in the later per-slot
                // check.
                ArrayList<ItemStack> contents = new ArrayList<>(); for (int i = 0; i < Hexxit26.SIZE; i++) contents.add(new ItemStack(Items.COPPER_INGOT, i % 64 + 1));
                bag = new ItemStack(Hexxit26.BAG_ITEMS.get(11).get()); bag.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
                soulbound = tool.copy(); DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.fromNamespaceAndPath("forgeweave", "modifiers"));
                // The modifiers component type is looked up by id and its codec parses a one-entry
                // soulbound list through registry-aware JSON ops; the unchecked cast is needed
                // because the registry returns a wildcard type, and getOrThrow ends the run if
                // parsing fails.
                Object mods = ((DataComponentType<Object>) type).codec().parse(RegistryOps.create(JsonOps.INSTANCE, server.registryAccess()), JsonParser.parseString("[{\"id\":\"forgeweave:soulbound\",\"level\":1}]")).getOrThrow();
                soulbound.set((DataComponentType<Object>) type, mods);
                // The expected copies are taken before the stacks go into the inventory, so
                // changes to the placed stacks leave the reference untouched.
                ItemStack diamonds = new ItemStack(Items.DIAMOND, 17), helmet = new ItemStack(Items.IRON_HELMET); expected = List.of(tool.copy(), bag.copy(), diamonds.copy(), helmet.copy());
                // Tool goes in slot 0, diamonds in 2, soulbound tool in 3, helmet on the head and
                // the bag in the body slot; slot 1 stays empty for the next check.
                player.getInventory().clearContent(); player.getInventory().setItem(0, tool); player.setItemSlot(EquipmentSlot.BODY, bag.copy()); player.getInventory().setItem(2, diamonds); player.getInventory().setItem(3, soulbound.copy()); player.setItemSlot(EquipmentSlot.HEAD, helmet); player.setGameMode(GameType.SURVIVAL); player.setHealth(player.getMaxHealth());
                Hexxit26.openItem(player, BackpackWear.get(player));
                // Opening the worn bag must leave inventory slot 1 empty and give a menu the
                // player can still use.
                check("worn_bag_opens_without_inventory_slot", player.getInventory().getItem(1).isEmpty() && player.containerMenu.stillValid(player));
                // The grave lookup right after this call relies on the death having been handled
                // within it.
                check("native_death_applies", player.hurtServer(player.level(), player.damageSources().genericKill(), Float.MAX_VALUE));
                List<Graves.Record> records = Graves.store(server).owned(player.getUUID());
                // Only graves within 8 blocks of the start position count; orElseThrow fails the
                // run if there is none.
                grave = records.stream().filter(r -> r.location().pos().closerThan(origin, 8.0)).findFirst().orElseThrow();
                check("real_death_creates_grave", player.level().getBlockState(grave.location().pos()).is(Graves.BLOCK.get()));
                check("grave_captures_only_remaining_drops", sameItems(grave.items(), expected));
                check("soulbound_not_copied_into_grave", grave.items().stream().noneMatch(s -> ItemStack.isSameItemSameComponents(s, soulbound)));
                // Phase 10 then waits for the respawn.
                phase = 10; ticks = 0; return;
            }
            if (phase == 10) {
                // awaitRespawn also swaps player to the respawned entity, so the checks here
                // inspect the new player.
                if (!awaitRespawn(server)) return;
                check("soulbound_survives_real_respawn", IntStream.range(0, player.getInventory().getContainerSize()).mapToObj(slot -> player.getInventory().getItem(slot)).anyMatch(s -> ItemStack.isSameItemSameComponents(s, soulbound)));
                // An empty worn slot after respawn means the bag went only into the grave.
                check("worn_backpack_has_single_death_owner", BackpackWear.get(player).isEmpty());
                // The player stands 3 blocks south of the origin at yaw 180, which faces north,
                // back toward the origin, and pitch 18, slightly downward.
                player.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 3.5); player.setYRot(180); player.setXRot(18); snapshotTarget = grave.location().pos(); snapshotRequested = true; phase = 1; ticks = 0; return;
            }
            if (phase == 1) {
                // Waits 80 ticks after the respawn before the storage checks.
                if (++ticks < 80) return;
                Graves.Store data = Graves.store(server); RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
                // Encoding to NBT and decoding again tests the codec in memory, apart from disk.
                Tag saved = Graves.Store.CODEC.encodeStart(ops, data).getOrThrow(); Graves.Store restored = Graves.Store.CODEC.parse(ops, saved).getOrThrow();
                check("grave_codec_preserves_all_components", sameItems(restored.entries.get(grave.id()).items(), expected));
                // persist writes the store, then a separate SavedDataStorage reads the world's
                // data folder, so the check sees what reached disk, not the cached store;
                // try-with-resources closes it.
                Graves.persist(server); try (SavedDataStorage disk = new SavedDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data"), server.getFixerUpper(), server.registryAccess())) { Graves.Store reloaded = disk.get(Graves.TYPE); check("fresh_disk_storage_preserves_grave", reloaded != null && sameItems(reloaded.entries.get(grave.id()).items(), expected)); }
                // Creative mode makes destroyBlock try a real break, which must fail with the
                // block still present; survival is restored straight after.
                player.setGameMode(GameType.CREATIVE); check("creative_mining_cannot_destroy_filled_grave", !player.gameMode.destroyBlock(grave.location().pos()) && player.level().getBlockState(grave.location().pos()).is(Graves.BLOCK.get())); player.setGameMode(GameType.SURVIVAL);
                // A record with random id and owner, 5 blocks above the origin and holding one
                // diamond, is put straight into the store.
                Graves.Record stranger = new Graves.Record(UUID.randomUUID(), UUID.randomUUID(), "other", GlobalPos.of(player.level().dimension(), origin.above(5)), List.of(new ItemStack(Items.DIAMOND)), 0L); data.entries.put(stranger.id(), stranger);
                // A zero return and an unchanged count mean nothing moved; the record is then
                // removed and setDirty marks the store for saving without it.
                check("other_owner_cannot_claim", Graves.claim(player, stranger) == 0 && stranger.count() == 1); data.entries.remove(stranger.id()); data.setDirty();
                // Slots 0–35 filled with full stone stacks leave no room, so the claim must move
                // nothing; freeing slot 0 then allows only part of the grave to transfer.
                for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64)); int before = grave.count(); check("full_inventory_preserves_all_items", Graves.claim(player, grave) == 0 && grave.count() == before); player.getInventory().setItem(0, ItemStack.EMPTY); int part = Graves.claim(player, grave);
                // A partial claim must fall strictly between 0 and the original count and leave
                // both the record and the block in place.
                check("partial_claim_keeps_remainder", part > 0 && part < before && data.entries.containsKey(grave.id()) && player.level().getBlockState(grave.location().pos()).is(Graves.BLOCK.get()));
                // Non-stone stacks from the partial claim are collected before the inventory is
                // cleared, so the right-click claim adds only the rest.
                recovered = new ArrayList<>(); for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) if (!player.getInventory().getItem(i).is(Items.STONE) && !player.getInventory().getItem(i).isEmpty()) recovered.add(player.getInventory().getItem(i).copy()); player.getInventory().clearContent();
                // An empty-handed click on the grave's top face goes through the normal block
                // interaction path.
                InteractionResult interaction = player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(grave.location().pos()), Direction.UP, grave.location().pos(), false)); check("native_right_click_claims_grave", interaction.consumesAction());
                for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) if (!player.getInventory().getItem(i).isEmpty()) recovered.add(player.getInventory().getItem(i).copy());
                // The combined recovered stacks must equal expected exactly, with no duplicate and
                // nothing missing; afterwards a claim on the stale record must return 0.
                check("all_death_items_recovered_exactly_once", sameItems(recovered, expected)); check("empty_grave_removed", !data.entries.containsKey(grave.id()) && !player.level().getBlockState(grave.location().pos()).is(Graves.BLOCK.get())); check("second_claim_returns_nothing", Graves.claim(player, grave) == 0);
                // The bag's container contents are copied into 90 slots; a bag without the
                // component yields all empty slots.
                ItemStack recoveredBag = recovered.stream().filter(s -> s.getItem() instanceof Hexxit26.BagItem).findFirst().orElseThrow(); NonNullList<ItemStack> slots = NonNullList.withSize(Hexxit26.SIZE, ItemStack.EMPTY); recoveredBag.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(slots);
                check("all_ninety_backpack_slots_survive_death", IntStream.range(0, Hexxit26.SIZE).allMatch(slot -> slots.get(slot).is(Items.COPPER_INGOT) && slots.get(slot).getCount() == slot % 64 + 1));
                // Putting the player 100 blocks below the world's minimum height mimics a void
                // death; capture gets one 5-diamond item entity, and the position is restored
                // right after.
                Vec3 oldPos=player.position(); player.setPos(oldPos.x, player.level().getMinY()-100, oldPos.z); ArrayList<ItemEntity> voidDrops=new ArrayList<>(); voidDrops.add(new ItemEntity(player.level(),player.getX(),player.getY(),player.getZ(),new ItemStack(Items.DIAMOND,5))); Graves.Record voidGrave=Graves.capture(player,voidDrops); player.setPos(oldPos);
                // The grave must sit above the overworld's minimum Y, and capture must have
                // emptied the drop list.
                check("void_death_uses_safe_spawn_fallback", voidGrave!=null&&voidGrave.location().pos().getY()>server.overworld().getMinY()&&voidDrops.isEmpty()); player.getInventory().clearContent(); Graves.claim(player,voidGrave);
                check("void_grave_items_recover", player.getInventory().countItem(Items.DIAMOND)==5);
                // The bag is worn again and keepInventory turned on; the current grave count is
                // kept for comparison after the death.
                player.getInventory().clearContent(); player.setItemSlot(EquipmentSlot.BODY, bag.copy()); player.level().getGameRules().set(GameRules.KEEP_INVENTORY, true, server); keepGravesBefore = data.owned(player.getUUID()).size();
                check("keep_inventory_native_death_applies", player.hurtServer(player.level(), player.damageSources().genericKill(), Float.MAX_VALUE)); phase = 20; ticks = 0; return;
            }
            if (phase == 20) { if (!awaitRespawn(server)) return;
                // The grave count must be unchanged, the worn bag must match the original
                // including its contents, and no bag may appear in slots 0–35.
                check("keep_inventory_does_not_create_grave", Graves.store(server).owned(player.getUUID()).size() == keepGravesBefore); check("keep_inventory_retains_filled_bag", ItemStack.matches(BackpackWear.get(player), bag)); check("keep_inventory_does_not_duplicate_worn_bag", IntStream.range(0, Inventory.INVENTORY_SIZE).noneMatch(slot -> player.getInventory().getItem(slot).getItem() instanceof Hexxit26.BagItem));
                // Creative mode and the return to the origin prepare the lava setup in phase 2.
                player.level().getGameRules().set(GameRules.KEEP_INVENTORY, previousKeep, server); player.setGameMode(GameType.CREATIVE); player.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5); phase = 2; ticks = 0;
                return;
            }
            if (phase == 2) {
                // Waits at least 41 ticks and then for the client to load, failing past 400 ticks;
                // keepInventory goes off again and slot 0 gets 32 diamonds.
                if (++ticks <= 40) return; if (!player.connection.hasClientLoaded()) { if (ticks > 400) throw new AssertionError("Respawn client did not finish loading"); return; } player.level().getGameRules().set(GameRules.KEEP_INVENTORY, false, server); player.getInventory().clearContent(); player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 32));
                // Lava is placed 4 blocks south of the origin with flag 3, which updates
                // neighbours and notifies clients, and the player is moved into it.
                lavaPos = origin.offset(0, 0, 4); player.level().setBlock(lavaPos, Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL); player.teleportTo(lavaPos.getX() + 0.5, lavaPos.getY(), lavaPos.getZ() + 0.5); player.setGameMode(GameType.SURVIVAL); player.setHealth(player.getMaxHealth());
                // The new grave is picked out by its 32-diamond stack, which the earlier graves do
                // not hold.
                check("native_lava_death_applies", player.hurtServer(player.level(), player.damageSources().lava(), 10000.0F)); grave = Graves.store(server).owned(player.getUUID()).stream().filter(r -> r.items().stream().anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 32)).findFirst().orElseThrow();
                check("lava_death_places_grave_outside_lava", !player.level().getFluidState(grave.location().pos()).is(FluidTags.LAVA)); phase = 30; ticks = 0;
            } else if (phase == 30) {
                if (!awaitRespawn(server)) return;
                // After respawn the lava block is replaced with air so the grave can be reached.
                player.setGameMode(GameType.CREATIVE); player.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5); player.level().setBlock(lavaPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); phase = 3; ticks = 0;
            } else if (phase == 3 && ++ticks > 40) {
                // The first claim must yield exactly 32 diamonds and a second claim nothing;
                // "passed" is set true only after this check.
                player.getInventory().clearContent(); Graves.claim(player, grave); check("lava_death_items_recover_exactly_once", player.getInventory().countItem(Items.DIAMOND) == 32 && Graves.claim(player, grave) == 0); player.level().getGameRules().set(GameRules.KEEP_INVENTORY, previousKeep, server); checks.put("passed", true); finish();
            }
        } catch (Throwable failure) { checks.put("passed", false); checks.put("error", failure.toString()); LogUtils.getLogger().error("HEXXIT26_GRAVE_QA_FAIL", failure); if (player != null) player.level().getGameRules().set(GameRules.KEEP_INVENTORY, previousKeep, server); finish(); }
    }

    /**
     * Shares the ticks counter, which callers reset on each phase change, and fails after 400
     * ticks; a respawn is seen when the player list holds a different object for the same UUID
     * whose client has loaded.
     */
    private static boolean awaitRespawn(MinecraftServer server) {
        if (++ticks > 400) throw new AssertionError("Native client respawn did not finish");
        ServerPlayer next = server.getPlayerList().getPlayer(player.getUUID());
        if (next == null || next == player || !next.connection.hasClientLoaded()) return false;
        player = next; return true;
    }

    // Multiset comparison: every stack in actual must match a distinct stack in wanted, with none left over.
    private static boolean sameItems(List<ItemStack> actual, List<ItemStack> wanted) {
        // Copies keep the caller's list intact during removal; matches compares item, count and
        // components, so actual [17 diamonds] against wanted [17 diamonds, helmet] leaves the
        // helmet and returns false.
        ArrayList<ItemStack> remaining = new ArrayList<>(); for (ItemStack s : wanted) remaining.add(s.copy());
        for (ItemStack s : actual) { int index = -1; for (int i = 0; i < remaining.size(); i++) if (ItemStack.matches(s, remaining.get(i))) { index = i; break; } if (index < 0) return false; remaining.remove(index); }
        return remaining.isEmpty();
    }
    /**
     * done is set before writing, so the handler stops even if the write fails; a write error is
     * rethrown as a RuntimeException out of the tick handler, and the results are logged only when
     * the write succeeds.
     */
    private static void finish() { done = true; try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/grave-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(checks)); } catch (Exception e) { throw new RuntimeException(e); } LogUtils.getLogger().info("HEXXIT26_GRAVE_QA_RESULT {}", checks); }
}
