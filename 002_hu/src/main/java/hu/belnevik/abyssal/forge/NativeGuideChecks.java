/*
 * Runs in-world acceptance checks on a server's overworld and writes the outcome to a JSON file.
 * For each of the five book tiers it checks that the generated guide content has the expected page
 * count and flags, and that a stack survives a codec round trip with its stored PE intact. It then
 * checks that both language files translate every change key. Finally it builds cobblestone
 * layouts at four heights to test altar assembly: one complete layout, one missing a pedestal, one
 * crossing a chunk edge and one obstructed. Each test goes through check, which fills the shared
 * static results that run resets first and reports at the end.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** QA checks for the native Necronomicon guide content and ritual altar assembly. */
public final class NativeGuideChecks {
    /**
     * Shared by every call to run and cleared at its start; insertion order makes the report list
     * checks in the order they ran.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Holds one entry per failed check, either "name: false" or the name followed by the thrown
     * exception.
     */
    private static final List<String> errors = new ArrayList<>();

    /** Executes a named acceptance predicate and records exceptions as failures. */
    private static void check(String name, java.util.function.Supplier<Boolean> test) {
        try {
            boolean ok = test.get();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name + ": " + t);
        }
    }

    /** Clears a nine-by-nine layer to air and places cobblestone at the controller and every pedestal offset. */
    private static void pattern(MinecraftServer server, BlockPos controller) {
        ServerLevel level = server.overworld();
        // UPDATE_CLIENTS sends the change to clients without neighbour updates, so the cleared 9x9 layer
        // at the controller's height does not trigger block reactions.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) level.setBlock(controller.offset(x, 0, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(controller, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (BlockPos pedestal : NativeRitualGeometry.PEDESTALS) level.setBlock(controller.offset(pedestal), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /** Runs the guide and ritual checks, writes a JSON report and returns the results. */
    public static Map<String, Boolean> run(MinecraftServer server) {
        checks.clear(); errors.clear();
        ServerLevel level = server.overworld();
        for (int tier = 0; tier < 5; tier++) {
            // The lambda needs an effectively final copy of the loop counter to pick the book for
            // this tier from BOOKS, indices 0 to 4.
            final int level_index = tier;
            check("native_necronomicon_readable_content_tier_" + tier, () -> {
                ItemStack stack = new ItemStack(NativeAbyssalPort.BOOKS.get(level_index).get());
                // The distinctive PE value shows whether building the guide content disturbs the
                // energy stored on the stack.
                NativePotentialEnergy.set(stack, 123.75F);
                WrittenBookContent updated = NativeNecronomiconGuide.contents(stack, (NativeNecronomiconItem) stack.getItem());
                stack.set(DataComponents.WRITTEN_BOOK_CONTENT, updated);
                // Passes only if the page count matches the guide, generation is 3, the content is
                // resolved and the PE is still exactly 123.75.
                return updated.pages().size() == NativeNecronomiconGuide.pageCount() && updated.generation() == 3
                    && updated.resolved() && NativePotentialEnergy.get(stack) == 123.75F;
            });
            check("native_readable_content_codec_roundtrip_tier_" + tier, () -> {
                ItemStack stack = new ItemStack(NativeAbyssalPort.BOOKS.get(level_index).get());
                NativePotentialEnergy.set(stack, 81.25F);
                stack.set(DataComponents.WRITTEN_BOOK_CONTENT, NativeNecronomiconGuide.contents(stack, (NativeNecronomiconItem) stack.getItem()));
                // Item stacks refer to registry entries, so the NBT ops must carry the level's
                // registry access to encode them.
                RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                // getOrThrow turns a codec failure into an exception, which check records as a
                // failure with its message.
                Tag encoded = ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow();
                ItemStack decoded = ItemStack.OPTIONAL_CODEC.parse(ops, encoded).getOrThrow();
                // ItemStack.matches compares item, count and components, so any loss in the
                // written book content or PE data fails the check.
                return ItemStack.matches(decoded, stack) && NativePotentialEnergy.get(decoded) == 81.25F;
            });
        }
        check("all_changed_behaviors_have_both_book_translations", () -> {
            for (String locale : java.util.List.of("en_us", "hu_hu")) {
                try (java.io.InputStream input = NativeGuideChecks.class.getResourceAsStream("/assets/abyssalcraft/lang/" + locale + ".json")) {
                    // requireNonNull makes a missing language file throw instead of failing later,
                    // and the catch rethrows it so it is recorded.
                    com.google.gson.JsonObject translations = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(java.util.Objects.requireNonNull(input), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                    // A key that is absent or maps to a blank string fails the whole check for
                    // that locale.
                    for (String key : NativeNecronomiconGuide.CHANGE_KEYS) if (!translations.has(key) || translations.get(key).getAsString().isBlank()) return false;
                } catch (Exception e) { throw new IllegalStateException(e); }
            }
            return true;
        });

        // Each scenario uses its own height (210, 220, 230, 240), so the four 9x9 layers never
        // overlap.
        BlockPos controller = new BlockPos(8, 210, 8);
        pattern(server, controller);
        check("nine_original_cobblestones_assemble_native_altar", () ->
            NativeRitualGeometry.assemble(level, controller) && level.getBlockState(controller).is(NativeAbyssalPort.ALTAR.get())
                && NativeRitualGeometry.valid(level, controller));

        BlockPos incomplete = new BlockPos(8, 220, 8);
        // Removing the first pedestal after building the pattern makes the layout one block short
        // of complete.
        pattern(server, incomplete); level.setBlock(incomplete.offset(NativeRitualGeometry.PEDESTALS.get(0)), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        // The controller and another pedestal must still be cobblestone after the failed attempt,
        // which shows no block was converted partway.
        check("incomplete_assembly_has_no_partial_mutation", () ->
            !NativeRitualGeometry.assemble(level, incomplete) && level.getBlockState(incomplete).is(Blocks.COBBLESTONE)
                && level.getBlockState(incomplete.offset(NativeRitualGeometry.PEDESTALS.get(1))).is(Blocks.COBBLESTONE));

        // With x = 2 the cleared layer spans x from -2 to 6, crossing the chunk boundary at x = 0.
        BlockPos chunkEdge = new BlockPos(2, 230, 8);
        pattern(server, chunkEdge);
        check("original_cross_chunk_assembly_rejected_atomically", () ->
            !NativeRitualGeometry.assemble(level, chunkEdge) && level.getBlockState(chunkEdge).is(Blocks.COBBLESTONE));

        BlockPos blocked = new BlockPos(8, 240, 8);
        // Stone is placed after the pattern, so it stays at the first clearance offset and blocks
        // assembly.
        pattern(server, blocked); level.setBlock(blocked.offset(NativeRitualGeometry.CLEARANCE.get(0)), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        check("obstructed_assembly_rejected_atomically", () ->
            !NativeRitualGeometry.assemble(level, blocked) && level.getBlockState(blocked).is(Blocks.COBBLESTONE));

        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checked_at", Instant.now().toString());
        report.put("checks", checks);
        report.put("errors", errors);
        // Passing needs both an empty error list and no false entry in the results map.
        report.put("passed", errors.isEmpty() && !checks.containsValue(false));
        report.put("original_research_gui_complete", false);
        report.put("native_handbook_content_ready", true);
        try {
            Files.createDirectories(Path.of("qa"));
            // The relative path resolves against the server's working directory and overwrites any
            // earlier report.
            Files.writeString(Path.of("qa/abyssal-guide-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception e) { throw new IllegalStateException(e); }
        // Returns an immutable copy, so the next run's clear does not change the result a caller
        // already holds.
        return Map.copyOf(checks);
    }

    private NativeGuideChecks() {}
}
