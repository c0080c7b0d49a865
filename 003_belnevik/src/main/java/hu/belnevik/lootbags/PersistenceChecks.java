/*
 * Checks that machine contents survive a full server restart, in two phases. seed places the
 * opener, recycler and storage blocks at fixed overworld positions, gives each distinct contents,
 * and writes each machine's portable() stack to a compressed NBT file under qa. verify runs in a
 * later server process: it reads that file, decodes each expected stack and compares it with the
 * portable() of the block entity now at the same position, then writes a JSON report and halts the
 * server. POS and the "Machine"+i tag names tie the phases together, so seed must have run and its
 * blocks must still be in the saved world when verify starts.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

final class PersistenceChecks {
    /**
     * Index i selects both the block type in seed and the tag "Machine"+i, so the order here must
     * match in both phases.
     */
    private static final BlockPos[] POS = {new BlockPos(10, 100, 8), new BlockPos(12, 100, 8), new BlockPos(14, 100, 8)};

    static boolean seed(MinecraftServer server) {
        try {
            var level = server.overworld();
            var tag = new CompoundTag();
            var ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            var blocks = List.of(LootBagsPort.OPENER.get(), LootBagsPort.RECYCLER.get(), LootBagsPort.STORAGE.get());
            for (int i = 0; i < 3; i++) {
                // Flag 3 is the usual Minecraft combination of a neighbour update plus sending the
                // change to clients.
                level.setBlock(POS[i], blocks.get(i).defaultBlockState(), Block.UPDATE_ALL);
                // The cast assumes each placed block creates a MachineEntity; otherwise
                // ClassCastException is wrapped into the IllegalStateException below.
                var entity = (MachineEntity) level.getBlockEntity(POS[i]);
                // Machine 0 gets a named diamond stack carrying custom data in slot 9 to test
                // component survival; machines 1 and 2 get a credit and a bag in slot 1, and
                // 1_234_567_890_123 exceeds the int range, so the long credit must round-trip
                // intact.
                if (i == 0) {
                    var stack = new ItemStack(Items.DIAMOND, 13);
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal("Disk-persistent original components"));
                    var data = StackOps.data(stack);
                    data.putString("arbitrary_payload", "must survive JVM restart");
                    StackOps.data(stack, data);
                    entity.setItem(9, stack);
                } else {
                    entity.fixtureCredit(i == 1 ? 123L : 1_234_567_890_123L);
                    entity.setItem(1, LootBagsPort.bag(BagDefinition.byLegacy(0)));
                }
                // Registry-aware ops are needed so the stack's item and component references can
                // be encoded.
                tag.put("Machine" + i, ItemStack.OPTIONAL_CODEC.encodeStart(ops, entity.portable()).getOrThrow());
            }
            Files.createDirectories(Path.of("qa"));
            NbtIo.writeCompressed(tag, Path.of("qa/lootbags-reload-fixtures.nbt"));
            // Returns true only after the file is written; every failure is rethrown, never
            // reported as false.
            return true;
        } catch (Exception exception) { throw new IllegalStateException(exception); }
    }

    static void verify(MinecraftServer server) {
        var checks = new LinkedHashMap<String, Boolean>();
        var failures = new ArrayList<String>();
        try {
            var level = server.overworld();
            // All three positions (x 10 to 14, z 8) lie in chunk 0,0, so loading it lets
            // getBlockEntity find the machines.
            level.getChunk(0, 0);
            var disk = NbtIo.readCompressed(Path.of("qa/lootbags-reload-fixtures.nbt"), NbtAccounter.unlimitedHeap());
            var ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            for (int i = 0; i < 3; i++) {
                var expected = ItemStack.OPTIONAL_CODEC.parse(ops, disk.get("Machine" + i)).getOrThrow();
                // Fails when the block entity is missing or is not a MachineEntity, or when
                // ItemStack.matches sees a different item, count or components.
                var live = level.getBlockEntity(POS[i]) instanceof MachineEntity machine && ItemStack.matches(expected, machine.portable());
                checks.put("disk_reload_inventory_credit_and_components_" + i, live);
                if (!live) failures.add("disk fixture " + i + " differs");
            }
        } catch (Throwable failure) { failures.add(failure.toString()); }
        var result = new LinkedHashMap<String, Object>();
        result.put("stage", "complete");
        result.put("checks", checks);
        result.put("errors", failures);
        result.put("separate_jvm", true);
        // A failure before all three checks run leaves fewer than three entries, so passed needs
        // the size test as well as the absence of errors and false values.
        result.put("passed", checks.size() == 3 && failures.isEmpty() && !checks.containsValue(false));
        try {
            Files.writeString(Path.of("qa/lootbags-reload.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
        } catch (Exception exception) { throw new IllegalStateException(exception); }
        finally { server.halt(false); }
    }
}
