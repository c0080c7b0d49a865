/*
 * Checks that adding a ritual to the live native ritual registry at runtime shuts down recycling
 * without using up anything the machine holds. The private RECIPES map is reached by reflection
 * and snapshotted first. A recycler is placed, loaded with input, a paid bag and credit, and
 * ticked forty times after the append. It must keep all three unchanged, and a catalog rebuild
 * must report not-ready with a matching diagnostic. finally restores the snapshot and rebuilds,
 * and the check's result also requires the economy to be ready again with no diagnostics.
 */
package hu.belnevik.lootbags;

import hu.belnevik.abyssal.forge.NativeRitualDefinition;
import hu.belnevik.abyssal.forge.NativeRitualRegistry;
import hu.belnevik.abyssal.forge.NativeRitualSpec;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

final class Combined18RegistryChecks {
    static void run(MinecraftServer server) {
        RuntimeChecks.check(
            "combined18_live_external_ritual_append_closes_gate_without_consumption",
            () -> {
                // Both references stay null until the reflective read succeeds, and finally
                // restores the registry only when both were captured.
                Map<Identifier, NativeRitualDefinition> registry = null;
                Map<Identifier, NativeRitualDefinition> saved = null;
                boolean okay = false;
                try {
                    // Snapshot the live ritual registry so it can be restored afterwards.
                    Field field = NativeRitualRegistry.class
                        .getDeclaredField("RECIPES");
                    field.setAccessible(true);
                    registry = (Map<Identifier, NativeRitualDefinition>)
                        field.get(null);
                    saved = new LinkedHashMap<>(registry);
                    // The first registered ritual serves as a template; an empty registry throws
                    // here, and the exception is wrapped below.
                    NativeRitualDefinition base = NativeRitualRegistry.all()
                        .iterator().next();
                    NativeRitualSpec s = base.spec();
                    // Copies every spec field except the id, so the appended ritual differs from
                    // an existing one only by its identifier.
                    NativeRitualSpec extra = new NativeRitualSpec(
                        Identifier.parse("lootbags:qa_external_ritual"),
                        s.bookType(), s.dimension(), s.energy(), s.offerings(),
                        s.sacrifice(), s.requiresAnyAltarItem(), s.nbtSensitive(),
                        s.sacrificeNbtSensitive());
                    BlockPos pos = new BlockPos(9, 245, 14);
                    ServerLevel world = server.overworld();
                    world.setBlock(pos,
                        LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    // The cast assumes the recycler block's entity is a MachineEntity; any other
                    // type fails through the catch.
                    MachineEntity machine =
                        (MachineEntity) world.getBlockEntity(pos);
                    ItemStack input = new ItemStack(Items.GUNPOWDER, 3);
                    ItemStack paid = LootBagsPort.bag(BagDefinition.byLegacy(0));
                    // Stored before ticking so that the credit can be compared exactly afterwards.
                    long credit = 1093529L;
                    machine.setItem(0, input.copy());
                    machine.setItem(1, paid.copy());
                    machine.fixtureCredit(credit);
                    // Recycling must be available before the append, or the check cannot show that
                    // the append turned it off.
                    boolean before = RecycleEconomy.available();
                    NativeRitualRegistry.register(new NativeRitualDefinition(
                        extra, new ItemStack(Items.DIAMOND), List.of(),
                        player -> true, true));
                    for (int i = 0; i < 40; i++) {
                        machine.tick();
                    }
                    // After the ticks, recycling must be unavailable, both slots must match their
                    // originals, and the credit must be unchanged.
                    okay = before && !RecycleEconomy.available() &&
                        ItemStack.matches(input, machine.getItem(0)) &&
                        ItemStack.matches(paid, machine.getItem(1)) &&
                        machine.credit() == credit;
                    // Rebuilding with the extra ritual must leave the economy not ready and name
                    // the native transformations in its diagnostics.
                    LootCatalog.rebuild(server);
                    okay &= !RecycleEconomy.ready &&
                        RecycleEconomy.diagnostics.stream().anyMatch(v ->
                            v.contains("Abyssal native transformations"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    if (registry != null && saved != null) {
                        // Refills the same map object in place, so code holding this map sees the
                        // restored entries.
                        registry.clear();
                        registry.putAll(saved);
                        LootCatalog.rebuild(server);
                    }
                }
                // Evaluated after finally has restored and rebuilt, so ready and empty diagnostics
                // describe the restored registry.
                return okay && RecycleEconomy.ready &&
                    RecycleEconomy.diagnostics.isEmpty();
            });
    }

    private Combined18RegistryChecks() {}
}
