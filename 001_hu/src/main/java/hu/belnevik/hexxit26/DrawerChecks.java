/*
 * Places a `storagedrawers` `oak_full_drawers_1` block beside the given player and fills it with
 * 129 copper through the Forge item capability. It then checks how the filled and empty drawer
 * items are treated by `Hexxit26.canStore`, that the transfer bridge rolls back aborted
 * transactions, and that an NBT save/load round trip keeps the contents. Each check writes to
 * `RESULTS`, and the first failure throws and skips the rest. The report file is written and the
 * `passed` flag logged whatever the outcome.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import dev.torretec.forgeweave.forge.capabilities.Capabilities;
import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.transaction.Transaction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/** Builds a real Storage Drawers fixture and verifies Forge, its port bridge, and NBT. */
public final class DrawerChecks {
    private static final LinkedHashMap<String, Object> RESULTS = new LinkedHashMap<>();
    private static void check(String name, boolean value) {
        RESULTS.put(name, value);
        if (!value) throw new AssertionError(name);
    }
    public static void run(MinecraftServer server, UUID id) {
        RESULTS.clear();
        try {
            // `getPlayer` gives null when the id is not online. The next line then throws, and the
            // run is recorded as failed.
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            ServerLevel level = player.level();
            Block block = BuiltInRegistries.BLOCK.getValue(
                    Identifier.fromNamespaceAndPath("storagedrawers", "oak_full_drawers_1"));
            check("drawer_registered", block != null && block != Blocks.AIR);
            // The target is five blocks east and one up from the player.
            BlockPos pos = player.blockPosition().offset(5, 1, 0);
            // Clearing to air first replaces any block and block entity already at that spot, so
            // the drawer starts fresh. Flag 3 both updates neighbours and sends the change to
            // clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
            BlockEntity entity = level.getBlockEntity(pos);
            check("drawer_block_entity_created", entity != null);
            IItemHandler handler = entity
                    .getCapability(ForgeCapabilities.ITEM_HANDLER)
                    .orElseThrow(() -> new AssertionError("Missing Forge item capability"));
            check("fixture_starts_empty", IntStream.range(0, handler.getSlots()).allMatch(s -> handler.getStackInSlot(s).isEmpty()));
            // 129 copper is more than one 64-item stack. `insertItem` returns the part it could
            // not take, so an empty result means all 129 went in.
            check("drawer_accepts_more_than_one_stack", handler.insertItem(0, new ItemStack(Items.COPPER_INGOT, 129), false).isEmpty());
            // Inserting through slot 0 does not fix which slot then reports the copper, so the
            // slots are searched for it.
            int physicalSlot = -1;
            for (int i = 0; i < handler.getSlots(); i++) {
                if (handler.getStackInSlot(i).is(Items.COPPER_INGOT)) {
                    physicalSlot = i; break;
                }
            }
            check("physical_drawer_slot_found", physicalSlot >= 0);
            RESULTS.put("physical_slot", physicalSlot);
            // `true` makes this a simulation, leaving the drawer unchanged.
            check("simulated_extraction_returns_copper", handler.extractItem(physicalSlot, 64, true).is(Items.COPPER_INGOT));
            // The drops are computed with the block entity, so they reflect the filled contents.
            // Only the drawer item itself is kept from them.
            ItemStack filledItem = Block.getDrops(block.defaultBlockState(), level, pos, entity, player, ItemStack.EMPTY)
                    .stream()
                    .filter(stack -> stack.is(block.asItem()))
                    .findFirst()
                    .orElseThrow(() -> new AssertionError("Missing drawer block drop"));
            check("filled_drawer_cannot_nest_in_backpack", !Hexxit26.canStore(filledItem));
            check("ordinary_empty_drawer_can_be_carried", Hexxit26.canStore(new ItemStack(block)));
            ResourceHandler<ItemResource> bridge =
                    Capabilities.get(level, Capabilities.Item.BLOCK, pos, null);
            ItemResource copper = ItemResource.of(Items.COPPER_INGOT);
            check("port_bridge_resolves_native_drawer", bridge != null);
            // The transaction is closed without a commit, so the 17 inserted are rolled back and
            // the slot still reads 129.
            try (Transaction tx = Transaction.openRoot()) {
                check("port_bridge_inserts_virtual_slot", bridge.insert(0, copper, 17, tx) == 17);
            }
            check("port_bridge_abort_restores_physical_slot", bridge.getAmountAsLong(physicalSlot) == 129);
            // The inner commit of 5 only folds into the outer transaction. The outer one is then
            // closed uncommitted, so neither the 3 nor the 5 stay, and the slot reads 129 rather
            // than 137.
            try (Transaction outer = Transaction.openRoot()) {
                bridge.insert(0, copper, 3, outer);
                try (Transaction inner = Transaction.open(outer)) {
                    bridge.insert(0, copper, 5, inner);
                    inner.commit();
                }
            }
            check("port_bridge_nested_commit_outer_abort_restores", bridge.getAmountAsLong(physicalSlot) == 129);
            try (Transaction tx = Transaction.openRoot()) {
                check("port_bridge_extracts_physical_slot", bridge.extract(physicalSlot, copper, 32, tx) == 32);
            }
            check("port_bridge_extraction_abort_restores", bridge.getAmountAsLong(physicalSlot) == 129);
            // Saving with full metadata and loading it back builds a separate block entity that is
            // not placed in the level. `setLevel` only attaches the level to it.
            CompoundTag nbt = entity.saveWithFullMetadata(server.registryAccess());
            BlockEntity restored = BlockEntity.loadStatic(pos, block.defaultBlockState(), nbt, server.registryAccess());
            check("drawer_nbt_restores_entity", restored != null);
            restored.setLevel(level);
            IItemHandler saved = restored
                    .getCapability(ForgeCapabilities.ITEM_HANDLER)
                    .orElseThrow(() -> new AssertionError("Restored drawer lost Forge item capability"));
            // Five extractions of up to 64 drain the restored copy: 64 + 64 + 1 + 0 + 0 = 129.
            int extracted = 0;
            for (int i = 0; i < 5; i++) {
                ItemStack stack = saved.extractItem(physicalSlot, 64, false);
                if (!stack.isEmpty()) check("saved_extraction_is_copper_" + i, stack.is(Items.COPPER_INGOT));
                extracted += stack.getCount();
            }
            RESULTS.put("saved_items_extracted", extracted);
            check("drawer_save_preserves_all_129_items", extracted == 129);
            // Draining the placed drawer too shows it still holds all 129. This means the
            // simulated extraction, the aborted transactions and the restored copy left it
            // unchanged.
            int original = 0;
            for (int i = 0; i < 5; i++) original += handler.extractItem(physicalSlot, 64, false).getCount();
            check("simulation_and_restore_do_not_mutate_original", original == 129);
            RESULTS.put("passed", true);
        } catch (Throwable e) {
            RESULTS.put("passed", false); RESULTS.put("error", e.toString());
            LogUtils.getLogger().error("HEXXIT26_DRAWER_QA_FAIL", e);
        }
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/drawers-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(RESULTS));
        } catch (Exception e) { throw new RuntimeException(e); }
        // `passed` is always set by this point, either in the try block or in the catch.
        LogUtils.getLogger().info("HEXXIT26_DRAWER_QA_RESULT {}", RESULTS.get("passed"));
    }
}
