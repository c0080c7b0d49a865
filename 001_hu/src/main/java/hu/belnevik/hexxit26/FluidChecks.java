/*
 * Runs an ordered series of runtime checks on fluid data as it moves between the ported FluidStack
 * and Forge's native FluidStack, through both codecs, immutable FluidResource snapshots,
 * transactional tanks and the native IFluidHandler adapter. Each check records its name and
 * outcome in the shared results map and throws on failure, so the first failure ends the run.
 * Later checks reuse objects built by earlier ones (named, resource, the tanks), so their order
 * matters. Whether the run passes or fails, the map is written as pretty-printed JSON to
 * qa/fluid-runtime.json.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import dev.torretec.forgeweave.forge.fluids.FluidInterop;
import dev.torretec.forgeweave.forge.fluids.FluidStack;
import dev.torretec.forgeweave.forge.transfer.ForgeFluidHandler;
import dev.torretec.forgeweave.forge.transfer.fluid.FluidResource;
import dev.torretec.forgeweave.forge.transfer.fluid.FluidStacksResourceHandler;
import dev.torretec.forgeweave.forge.transfer.transaction.Transaction;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class FluidChecks {
    /**
     * Insertion order is kept so the JSON lists checks in the order they ran; values are Booleans
     * plus an optional error String, and run clears the map at the start of each call.
     */
    private static final LinkedHashMap<String, Object> results = new LinkedHashMap<>();

    /**
     * The result is stored before throwing, so a failing check still appears in the report as
     * false; the AssertionError is caught by run's Throwable handler.
     */
    private static void check(String name, boolean passed) {
        results.put(name, passed);
        if (!passed) throw new AssertionError(name);
    }

    public static void run(MinecraftServer server) {
        results.clear();
        try {
            RegistryAccess.Frozen registries = server.registryAccess();
            // NBT ops bound to the server registries, needed because component values such as text
            // names are encoded with registry context.
            RegistryOps<Tag> registryNbt = RegistryOps.create(NbtOps.INSTANCE, registries);
            FluidStack water = new FluidStack(Fluids.WATER, 750);
            check("plain_fluid_roundtrip", FluidStack.matches(
                    water, FluidInterop.fromForge(FluidInterop.toForge(water, registries), registries)));
            // A stack with no components must convert to a native stack with no tag, not an empty
            // one.
            check("plain_fluid_has_no_extra_native_tag",
                    !FluidInterop.toForge(water, registries).hasTag());

            net.minecraftforge.fluids.FluidStack nativeTagged = new net.minecraftforge.fluids.FluidStack(Fluids.WATER, 375);
            // A namespaced key not owned by this code, used to prove that another mod's native NBT
            // survives the fromForge then toForge round trip exactly.
            nativeTagged.getOrCreateTag().putString("foreign_mod:recipe", "acid");
            check("foreign_nbt_roundtrip", nativeTagged.isFluidStackIdentical(
                    FluidInterop.toForge(FluidInterop.fromForge(nativeTagged, registries), registries)));
            check("tagged_fluid_description_is_available",
                    !FluidInterop.fromForge(nativeTagged, registries).getHoverName().getString().isEmpty());
            net.minecraftforge.fluids.FluidStack emptyTagged =
                    new net.minecraftforge.fluids.FluidStack(Fluids.WATER, 1);
            // An empty tag is set explicitly; the identity check compares tags, so the round trip
            // must keep it rather than drop it.
            emptyTagged.setTag(new CompoundTag());
            check("empty_foreign_tag_roundtrip", emptyTagged.isFluidStackIdentical(
                    FluidInterop.toForge(FluidInterop.fromForge(emptyTagged, registries), registries)));

            // named carries both the foreign NBT and a custom name component; it is reused below
            // and renamed when the resource-immutability check runs.
            FluidStack named = FluidInterop.fromForge(nativeTagged, registries);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Próbaötvözet"));
            net.minecraftforge.fluids.FluidStack nativeNamed = FluidInterop.toForge(named, registries);
            check("components_and_foreign_nbt_roundtrip", FluidStack.matches(
                    named, FluidInterop.fromForge(nativeNamed, registries)));
            // Saves the native stack with Forge's own CODEC and parses it back, so components
            // stored inside the native form must survive Forge's persistence.
            check("native_save_keeps_components", FluidStack.matches(
                    named, FluidInterop.fromForge(
                            net.minecraftforge.fluids.FluidStack.CODEC.parse(
                                            registryNbt, net.minecraftforge.fluids.FluidStack.CODEC
                                                    .encodeStart(registryNbt, nativeNamed).getOrThrow())
                                    .getOrThrow(),
                            registries)));
            // Simulates another mod editing the native tag after conversion; re-importing must
            // expose the new key under CUSTOM_DATA and still keep the name. getIntOr yields 0 for
            // a missing key, so a lost value fails the check.
            nativeNamed.getOrCreateTag().putInt("foreign_mod:temperature", 1200);
            FluidStack externallyChanged = FluidInterop.fromForge(nativeNamed, registries);
            check("native_mod_changes_are_imported",
                    externallyChanged.get(DataComponents.CUSTOM_DATA).copyTag()
                            .getIntOr("foreign_mod:temperature", 0) == 1200);
            check("native_mod_changes_keep_name", externallyChanged.get(DataComponents.CUSTOM_NAME)
                    .getString().equals("Próbaötvözet"));
            Tag encoded = FluidStack.CODEC.encodeStart(registryNbt, named).getOrThrow();
            check("port_codec_roundtrip", FluidStack.matches(named,
                    FluidStack.CODEC.parse(registryNbt, encoded).getOrThrow()));

            // The buffer is released in finally so it is freed even when the check throws.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
            try {
                FluidStack.STREAM_CODEC.encode(buffer, named);
                check("wire_codec_roundtrip", FluidStack.matches(named, FluidStack.STREAM_CODEC.decode(buffer)));
            } finally {
                buffer.release();
            }

            // The snapshot is taken before named is renamed on the next line; the check proves the
            // later change does not reach the resource.
            FluidResource resource = FluidResource.of(named);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Changed source"));
            check("resource_is_immutable", resource.get(DataComponents.CUSTOM_NAME).getString()
                    .equals("Próbaötvözet"));

            FluidStacksResourceHandler source = new FluidStacksResourceHandler(2, 2_000);
            FluidStacksResourceHandler destination = new FluidStacksResourceHandler(2, 2_000);
            try (Transaction transaction = Transaction.openRoot()) {
                check("insert_fluid", source.insert(0, resource, 1_500, transaction) == 1_500);
                transaction.commit();
            }
            // This transaction closes without commit, and the following check expects both tanks
            // unchanged, so the extract and insert must both be undone.
            try (Transaction transaction = Transaction.openRoot()) {
                destination.insert(0, resource, source.extract(0, resource, 500, transaction), transaction);
            }
            check("aborted_fluid_transfer_restores_both_tanks",
                    source.getAmountAsInt(0) == 1_500 && destination.getAmountAsInt(0) == 0);
            // Committed this time: the source drops from 1500 to 1000 and the destination rises
            // from 0 to 500.
            try (Transaction transaction = Transaction.openRoot()) {
                destination.insert(0, resource, source.extract(0, resource, 500, transaction), transaction);
                transaction.commit();
            }
            check("committed_fluid_transfer_preserves_total",
                    source.getAmountAsInt(0) == 1_000 && destination.getAmountAsInt(0) == 500);
            check("committed_fluid_transfer_keeps_components", destination.getResource(0).equals(resource));
            // Plain water without components is offered to a slot holding the named resource;
            // accepting 0 shows stacks with different components are not merged.
            try (Transaction transaction = Transaction.openRoot()) {
                check("different_components_do_not_merge",
                        destination.insert(0, FluidResource.of(Fluids.WATER), 50, transaction) == 0);
            }

            // Saves the source tank (1000 of resource in slot 0) and loads it into a fresh
            // handler, which the native checks below then operate on.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
            source.serialize(output);
            FluidStacksResourceHandler restored = new FluidStacksResourceHandler(2, 2_000);
            restored.deserialize(TagValueInput.create(ProblemReporter.DISCARDING, registries,
                    output.buildResult()));
            check("tank_save_roundtrip", restored.getResource(0).equals(resource)
                    && restored.getAmountAsInt(0) == 1_000);

            // Amount trace for slot 0: 1000, simulated fill 400 leaves 1000, executed fill gives
            // 1400, simulated drain 200 leaves 1400, executed drain gives 1200, drain of plain
            // water returns empty, drain of the matching resource gives 1100.
            ForgeFluidHandler nativeHandler = new ForgeFluidHandler(restored, registries);
            net.minecraftforge.fluids.FluidStack offered =
                    FluidInterop.toForge(resource.toStack(400), registries);
            check("native_fill_simulates", nativeHandler.fill(offered,
                    net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE) == 400
                    && restored.getAmountAsInt(0) == 1_000);
            check("native_fill_executes", nativeHandler.fill(offered,
                    net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE) == 400
                    && restored.getAmountAsInt(0) == 1_400);
            check("native_drain_simulates", nativeHandler.drain(200,
                    net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE).getAmount() == 200
                    && restored.getAmountAsInt(0) == 1_400);
            check("native_drain_executes", nativeHandler.drain(200,
                    net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE).getAmount() == 200
                    && restored.getAmountAsInt(0) == 1_200);
            check("native_resource_drain_matches_components",
                    nativeHandler.drain(new net.minecraftforge.fluids.FluidStack(Fluids.WATER, 100),
                            net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE).isEmpty());
            check("native_resource_drain_executes",
                    nativeHandler.drain(FluidInterop.toForge(resource.toStack(100), registries),
                            net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE).getAmount() == 100
                            && restored.getAmountAsInt(0) == 1_100);
            check("native_view_keeps_components", FluidInterop.fromForge(
                            nativeHandler.getFluidInTank(0), registries)
                    .get(DataComponents.CUSTOM_NAME).getString().equals("Próbaötvözet"));
            // An executed native fill inside an uncommitted root transaction; the next check
            // expects 1100, so the fill must join the open transaction and roll back with it.
            try (Transaction transaction = Transaction.openRoot()) {
                nativeHandler.fill(offered,
                        net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
            }
            check("native_call_in_aborted_parent_rolls_back", restored.getAmountAsInt(0) == 1_100);

            check("empty_stack_roundtrip",
                    FluidInterop.fromForge(FluidInterop.toForge(FluidStack.EMPTY, registries), registries).isEmpty());
            // CUSTOM_DATA already uses the key hexxit26:fluid_components, which the converter
            // reserves for itself; toForge must throw IllegalArgumentException instead of
            // overwriting it, otherwise rejected stays false.
            FluidStack conflict = resource.toStack(1);
            CompoundTag conflictTag = new CompoundTag();
            conflictTag.putString("hexxit26:fluid_components", "foreign value");
            conflict.set(DataComponents.CUSTOM_DATA, CustomData.of(conflictTag));
            boolean rejected = false;
            try {
                FluidInterop.toForge(conflict, registries);
            } catch (IllegalArgumentException expected) {
                rejected = true;
            }
            check("reserved_key_collision_rejected_without_data_loss", rejected);
            // Confirms every try-with-resources block above closed its transaction.
            check("no_open_transaction", Transaction.getCurrentOpenedTransaction() == null);

            // Reached only when every check passed.
            results.put("passed", true);
        } catch (Throwable error) {
            results.put("passed", false);
            results.put("error", error.toString());
            LogUtils.getLogger().error("HEXXIT26_FLUID_FAIL", error);
        }

        // Runs after both outcomes; the path is relative to the server's working directory, and an
        // I/O failure is rethrown unchecked.
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/fluid-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(results));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
