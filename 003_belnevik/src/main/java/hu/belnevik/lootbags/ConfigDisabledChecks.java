/*
 * Runs four checks in a fixed order against a server whose config disables the opener recipe, and
 * writes the results to qa/lootbags-config-disabled.json. The first thrown error stops the
 * remaining checks and is recorded in the report instead. The LinkedHashMaps keep checks and
 * report keys in insertion order, so the JSON layout stays the same from run to run.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Runtime QA for a configuration that disables the loot opener recipe; writes a report and halts the server. */
final class ConfigDisabledChecks {

    static void run(MinecraftServer server) {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        ArrayList<String> errors = new ArrayList<>();
        try {
            // Every loaded recipe id is gathered into a string set, so each presence check below
            // is a single lookup.
            Set<String> ids = server.getRecipeManager().getRecipes().stream()
                    .map(holder -> holder.id().identifier().toString())
                    .collect(Collectors.toSet());
            checks.put("disabled_opener_recipe_absent_from_loaded_recipe_manager",
                    !ids.contains("lootbags:loot_opener"));
            checks.put("other_machine_recipes_preserved",
                    ids.contains("lootbags:loot_recycler")
                            && ids.contains("lootbags:loot_storage"));
            // This check passes only when RecycleEconomy.available() reports false.
            checks.put("unreviewed_recipe_set_keeps_recycler_paused",
                    !RecycleEconomy.available());

            ServerLevel world = server.overworld();
            // A recycler is placed at (0, 100, 0) in the overworld; flag 3 notifies both
            // neighbours and clients of the change.
            BlockPos pos = new BlockPos(0, 100, 0);
            world.setBlock(pos, LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_ALL);
            // If the block entity is missing or is not a MachineEntity, the cast or the following
            // call throws, and that error is recorded below.
            MachineEntity machine = (MachineEntity) world.getBlockEntity(pos);
            // Three gunpowder go into slot 0 before one tick, so a paused machine must still hold
            // 3, report zero credit and leave slot 1 empty.
            machine.setItem(0, new ItemStack(Items.GUNPOWDER, 3));
            machine.tick();
            checks.put("paused_recycler_consumes_nothing",
                    machine.getItem(0).getCount() == 3
                            && machine.credit() == 0L
                            && machine.getItem(1).isEmpty());
        } catch (Throwable problem) {
            // Checks recorded before the failure stay in the map, so the report shows how far the
            // run got.
            errors.add(problem.toString());
        }

        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checks", checks);
        report.put("errors", errors);
        // The run passes only with exactly four entries, so an early throw fails it even when
        // every recorded check is true.
        report.put("passed", checks.size() == 4
                && !checks.containsValue(false) && errors.isEmpty());
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/lootbags-config-disabled.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        } finally {
            // The halt is requested whether or not the write succeeds; a write failure still
            // propagates as IllegalStateException.
            server.halt(false);
        }
    }
}
