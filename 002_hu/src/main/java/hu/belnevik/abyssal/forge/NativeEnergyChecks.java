/*
 * Runs a one-shot self-test inside a live server. start forces the chunk at 0,0 loaded, records
 * immediate book and bank checks, and runs or starts the other check suites. It then places a bank
 * for the real ticker and writes a waiting report. tick must then be called every server tick:
 * once every tick-driven suite reports done and the live bank has ticked three times, it records
 * the ticker checks and finishes. Results build up in the shared static checks and errors, and
 * finish writes the final JSON report, releases the chunk ticket and halts the server.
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
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;

/** Runtime checks for native Necronomicon and energy behaviour; results go to qa/abyssal-energy-runtime.json. */
public final class NativeEnergyChecks {
    /**
     * Insertion-ordered, so the report lists checks in the order they ran; a repeated name
     * overwrites its earlier result, while its error line stays.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    /**
     * Bank placed at the end of start and inspected by tick; it stays null if start fails before
     * placing it.
     */
    private static NativeEnergyBankEntity live;
    /**
     * Counts tick calls after start; the run is abandoned after 600.
     */
    private static int ticks;
    /**
     * started keeps tick idle until start has run; finished makes finish act once and stops later
     * ticks.
     */
    private static boolean started, finished;
    private static final ChunkPos CHUNK = new ChunkPos(0, 0);

    /**
     * Any Throwable, such as a ClassCastException, is recorded as a failed check with its text, so
     * one broken check never stops the rest.
     */
    private static void check(String name, Supplier<Boolean> test) {
        try {
            boolean ok = test.get();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name + ": " + t);
        }
    }

    /**
     * Always returns a fresh stack, so energy added by one check cannot leak into another.
     */
    private static ItemStack book(int type) {
        return new ItemStack(NativeAbyssalPort.BOOKS.get(type).get());
    }
    private static NativeNecronomiconItem type(ItemStack stack) {
        return (NativeNecronomiconItem) stack.getItem();
    }
    /**
     * Replaces the block at pos with a bank of the given tier, using UPDATE_CLIENTS (send to clients, no
     * neighbour updates), and returns the new block entity. The cast assumes the bank block
     * creates a NativeEnergyBankEntity.
     */
    private static NativeEnergyBankEntity bank(MinecraftServer server, BlockPos pos, boolean tiered, NativeEnergyTier tier) {
        var level = server.overworld();
        level.setBlock(pos, (tiered ? NativeAbyssalPort.TIERED_BANK : NativeAbyssalPort.BANK).get().defaultBlockState()
                .setValue(NativeEnergyBankBlock.DIMENSION, tier), Block.UPDATE_CLIENTS);
        return (NativeEnergyBankEntity) level.getBlockEntity(pos);
    }

    public static void start(MinecraftServer server) {
        started = true;
        try {
            var level = server.overworld();
            // The forced ticket keeps the test area near the origin loaded and ticking until
            // finish removes the same ticket with the same radius.
            level.getChunkSource().addTicketWithRadius(TicketType.FORCED, CHUNK, 2);
            // Loads the chunk now, so the setBlock calls below act on a loaded chunk.
            level.getChunk(0, 0);
            for (var rule : NativeEnergyRules.BOOKS) {
                int type = rule.type();
                check("book_type_and_capacity_" + rule.id(), () -> {
                    var stack = book(type);
                    return type(stack).getBookType() == type && type(stack).getMaxEnergy(stack) == rule.capacity()
                            && stack.getMaxStackSize() == 1;
                });
                check("empty_and_fractional_energy_" + rule.id(), () -> {
                    var stack = book(type);
                    var book = type(stack);
                    boolean empty = book.getContainedEnergy(stack) == 0F && !book.canTransferPEExternally(stack)
                            && book.canAcceptPEExternally(stack);
                    // 0.25 is exact in float, so the equality tests after adding it are exact.
                    book.addEnergy(stack, 0.25F);
                    return empty && book.getContainedEnergy(stack) == 0.25F && book.canTransferPEExternally(stack);
                });
                check("capacity_clamp_and_partial_consumption_" + rule.id(), () -> {
                    var stack = book(type);
                    var book = type(stack);
                    // Float.MAX_VALUE overfills any book; the stored amount is expected to stop
                    // exactly at capacity, and consuming 12.5 should then leave capacity minus
                    // 12.5.
                    book.addEnergy(stack, Float.MAX_VALUE);
                    boolean full = book.getContainedEnergy(stack) == rule.capacity() && !book.canAcceptPE(stack);
                    float removed = book.consumeEnergy(stack, 12.5F);
                    return full && removed == 12.5F && book.getContainedEnergy(stack) == rule.capacity() - 12.5F;
                });
                check("consume_more_than_available_" + rule.id(), () -> {
                    var stack = book(type);
                    var book = type(stack);
                    // Example: 7.5 stored and 50 asked, so only 7.5 should come back and the book
                    // should end empty.
                    book.addEnergy(stack, 7.5F);
                    return book.consumeEnergy(stack, 50F) == 7.5F && book.getContainedEnergy(stack) == 0F
                            && !book.canTransferPE(stack);
                });
                check("native_stack_copy_is_independent_" + rule.id(), () -> {
                    var stack = book(type);
                    type(stack).addEnergy(stack, 100F);
                    // Draining 20 from the copy must leave the original at 100 and the copy at 80,
                    // proving the two stacks share no energy.
                    var copy = stack.copy();
                    type(copy).consumeEnergy(copy, 20F);
                    return type(stack).getContainedEnergy(stack) == 100F && type(copy).getContainedEnergy(copy) == 80F;
                });
                check("native_item_codec_keeps_energy_and_other_data_" + rule.id(), () -> {
                    var stack = book(type);
                    var fixture = new CompoundTag();
                    // Unrelated custom data is added so the encode/parse round trip also shows
                    // that energy storage neither overwrites nor drops other components.
                    fixture.putString("knowledge_fixture", "preserve");
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(fixture));
                    type(stack).addEnergy(stack, 123.75F);

                    // Registry-aware NBT ops are needed because encoding an item stack refers to
                    // registered items and components.
                    var ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                    var encoded = ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow();
                    var restored = ItemStack.OPTIONAL_CODEC.parse(ops, encoded).getOrThrow();
                    return ItemStack.matches(stack, restored)
                            && type(restored).getContainedEnergy(restored) == 123.75F
                            && restored.get(DataComponents.CUSTOM_DATA).copyTag()
                                    .getStringOr("knowledge_fixture", "").equals("preserve");
                });
            }
            // Negative, NaN and both infinities must each make add and consume throw
            // IllegalArgumentException. The stack must still match its earlier copy, so a rejected
            // call leaves no partial change.
            for (float invalid : new float[] {-1F, Float.NaN, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY})
                check("invalid_energy_rejected_atomically_" + Float.toString(invalid), () -> {
                    var stack = book(0);
                    type(stack).addEnergy(stack, 100F);
                    var before = stack.copy();
                    boolean add = rejects(() -> type(stack).addEnergy(stack, invalid));
                    boolean remove = rejects(() -> type(stack).consumeEnergy(stack, invalid));
                    return add && remove && ItemStack.matches(before, stack);
                });
            // Setting energy on the shared empty stack must throw rather than write to it.
            check("empty_stack_cannot_be_charged", () -> rejects(
                    () -> NativePotentialEnergy.set(ItemStack.EMPTY, 100F)));

            var pos = new BlockPos(4, 100, 4);
            var bank = bank(server, pos, false, NativeEnergyTier.OVERWORLD);
            // An overworld-tier normal bank is expected to hold 10000; the tiered banks are
            // checked per tier below.
            check("normal_bank_capacity", () -> bank.getMaxEnergy() == 10_000);
            // Slot 0 must take books and refuse other items, and index 2, past the two slots, must
            // refuse even a book.
            check("bank_item_admission", () -> bank.canPlaceItem(0, book(0))
                    && !bank.canPlaceItem(0, new ItemStack(Items.STONE))
                    && !bank.canPlaceItem(2, book(0)));
            // Worked case: bank at 9999 of 10000 and an input book with 100. One tick should move
            // exactly 1, giving 10000 and 99, so transfer stops at the free space instead of
            // losing the rest.
            check("partial_input_does_not_destroy_excess_energy", () -> {
                bank.addEnergy(9999F);
                var input = book(0);
                type(input).addEnergy(input, 100F);
                bank.setItem(0, input);
                bank.tick(); // Manual tick, independent of the server ticker.
                return bank.getContainedEnergy() == 10_000F && type(input).getContainedEnergy(input) == 99F;
            });
            // Worked case: bank at 100 and an output book at 4999. One tick should move 1, leaving
            // the bank at 99 and the book at 5000.
            check("partial_output_does_not_destroy_excess_energy", () -> {
                bank.clearContent();
                // Draining by Float.MAX_VALUE empties whatever earlier checks left in this shared
                // bank.
                bank.consumeEnergy(Float.MAX_VALUE);
                bank.addEnergy(100F);
                var output = book(0);
                type(output).addEnergy(output, 4999F);
                bank.setItem(1, output);
                bank.tick();
                return bank.getContainedEnergy() == 99F && type(output).getContainedEnergy(output) == 5000F;
            });
            // With both slots filled, the input gives 1 and the output takes 1 in the same tick.
            // The bank stays at 9999 and the total is unchanged.
            check("both_sides_preserve_total_energy", () -> {
                bank.clearContent();
                bank.consumeEnergy(Float.MAX_VALUE);
                bank.addEnergy(9999F);
                var input = book(0);
                var output = book(0);
                type(input).addEnergy(input, 100F);
                type(output).addEnergy(output, 4999F);
                bank.setItem(0, input);
                bank.setItem(1, output);
                bank.tick();
                return bank.getContainedEnergy() == 9999F
                        && type(input).getContainedEnergy(input) == 99F
                        && type(output).getContainedEnergy(output) == 5000F;
            });
            for (var tier : NativeEnergyTier.values()) {
                check("native_tier_capacity_and_block_entity_roundtrip_" + tier, () -> {
                    // Each tier gets its own x position, so one tier's bank does not overwrite
                    // another's.
                    var tierPos = new BlockPos(6 + tier.ordinal(), 100, 6);
                    var original = bank(server, tierPos, true, tier);
                    // Capacity minus 0.25 makes the saved value fractional, so a save or load that
                    // rounds would show up.
                    original.addEnergy(tier.capacity() - 0.25F);
                    var input = book(4);
                    type(input).addEnergy(input, 1234.5F);
                    original.setItem(0, input);
                    var saved = original.saveWithFullMetadata(level.registryAccess());
                    // A fresh entity for the same state is loaded from the saved tag. Re-saving it
                    // and comparing tags exposes any field that was lost or altered.
                    var restored = new NativeEnergyBankEntity(tierPos, original.getBlockState());
                    // Collects problems reported while loading; the check requires none.
                    var problems = new ProblemReporter.Collector();
                    restored.loadWithComponents(TagValueInput.create(
                            problems, level.registryAccess(), saved));
                    return problems.isEmpty() && restored.getMaxEnergy() == tier.capacity()
                            && restored.getContainedEnergy() == tier.capacity() - 0.25F
                            && ItemStack.matches(input, restored.getItem(0))
                            && saved.equals(restored.saveWithFullMetadata(level.registryAccess()));
                });
            }
            check("bank_clear_content_clears_both_slots", () -> {
                bank.clearContent();
                return bank.getContainerSize() == 2 && bank.isEmpty()
                        && bank.getItem(0).isEmpty() && bank.getItem(1).isEmpty();
            });
            // Suites started here are polled later in tick, while the run suites finish now; an
            // exception from any of them reaches the catch below and ends the run.
            NativeRitualChecks.run(server);
            NativeAltarChecks.start(server);
            NativeGuideChecks.run(server);
            NativeOriginalChecks.run(server);
            NativeCoraliumChecks.start(server);
            NativeEnergyBlockChecks.run(server);
            NativeEnergyNodeChecks.start(server);
            NativeRelayChecks.start(server);
            NativeProgressionChecks.start(server);
            NativeShadowChecks.start(server);

            // This bank is left to the server's block-entity ticker and inspected in tick().
            live = bank(server, new BlockPos(12, 100, 12), false, NativeEnergyTier.OVERWORLD);
            // The only energy placed is 100 in the input book, with an empty output book, which
            // the ticker checks in tick rely on.
            var input = book(0);
            type(input).addEnergy(input, 100F);
            live.setItem(0, input);
            live.setItem(1, book(0));
            // An interim report, so a run that stalls or crashes still leaves a file showing its
            // progress.
            write("waiting_for_native_ticks");
        } catch (Throwable t) {
            // A failure here ends the run at once instead of waiting out the 600-tick limit.
            errors.add(t.toString());
            finish(server);
        }
    }

    public static void tick(MinecraftServer server) {
        if (!started || finished) return;
        // The 600-tick limit covers every tick-driven suite and the live bank together; whichever
        // is slow, this one error is recorded.
        if (++ticks > 600) {
            errors.add("Native energy bank did not receive server ticks");
            finish(server);
            return;
        }
        // Each suite is polled into its own variable before combining, so every suite ticks every
        // time; a short-circuiting && would skip suites after the first that is not done.
        boolean altarDone = NativeAltarChecks.tick(server);
        boolean coraliumDone = NativeCoraliumChecks.tick(server);
        boolean nodeDone = NativeEnergyNodeChecks.tick(server);
        boolean relayDone = NativeRelayChecks.tick(server);
        boolean progressionDone = NativeProgressionChecks.tick(server);
        boolean shadowDone = NativeShadowChecks.tick(server);
        if (altarDone && coraliumDone && nodeDone && relayDone && progressionDone && shadowDone && live != null && live.nativeTicks() >= 3L) {
            check("actual_native_block_entity_ticker_runs", () -> live.nativeTicks() >= 3L);
            // Only 100 was ever placed, in the input book, so bank, input and output must still
            // sum to exactly 100.
            check("native_ticker_conserves_energy", () -> live.getContainedEnergy()
                    + type(live.getItem(0)).getContainedEnergy(live.getItem(0))
                    + type(live.getItem(1)).getContainedEnergy(live.getItem(1)) == 100F);
            // At least 60 in the output after three or more ticks shows energy flowed through the
            // bank into slot 1.
            check("native_ticker_transfers_to_output", () ->
                    type(live.getItem(1)).getContainedEnergy(live.getItem(1)) >= 60F);
            finish(server);
        }
    }

    /**
     * Only IllegalArgumentException counts as a rejection; any other exception propagates to
     * check, which records it as a failure.
     */
    private static boolean rejects(Runnable action) {
        try { action.run(); return false; }
        catch (IllegalArgumentException expected) { return true; }
    }

    private static void write(String stage) {
        var data = new LinkedHashMap<String, Object>();
        data.put("checked_at", Instant.now().toString());
        data.put("stage", stage);
        data.put("checks", checks);
        data.put("errors", errors);
        // passed can be true only for the final stage, with no errors and no false check; the
        // interim report is always false.
        data.put("passed", stage.equals("complete") && errors.isEmpty() && !checks.containsValue(false));
        data.put("full_abyssalcraft_port_complete", false);
        data.put("native_book_gui_implemented", false);
        data.put("rituals_and_dimensions_implemented", false);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-energy-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(data) + "\n");
        } catch (Exception exception) {
            // In finish this propagates, but only after the finally block there has released the
            // chunk and halted the server.
            throw new IllegalStateException(exception);
        }
    }

    private static void finish(MinecraftServer server) {
        if (finished) return;
        finished = true;
        // The finally block removes the ticket and halts the server even if writing the report
        // throws.
        try { write("complete"); }
        finally {
            server.overworld().getChunkSource().removeTicketWithRadius(TicketType.FORCED, CHUNK, 2);
            // false requests shutdown without waiting for it to complete.
            server.halt(false);
        }
    }

    private NativeEnergyChecks() {}
}
