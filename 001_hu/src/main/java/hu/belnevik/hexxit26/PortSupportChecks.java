package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import dev.torretec.forgeweave.forge.transfer.ForgeItemHandler;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.item.ItemStacksResourceHandler;
import dev.torretec.forgeweave.forge.transfer.transaction.Transaction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Runs a server-side self-test of the item-transfer layer. It covers ItemResource copying and
 * codec round trip, a 90-slot ItemStacksResourceHandler under aborted and committed transactions,
 * the ForgeItemHandler wrapper, and save and load of the handler. Each check stores its boolean in
 * RESULTS and throws when false, so the first failure stops the sequence and the catch records
 * passed=false with the error. Later checks depend on counts left by earlier ones, so steps cannot
 * be reordered freely. The file is written whether or not the checks pass.
 */
public final class PortSupportChecks {
	private static final LinkedHashMap<String, Object> RESULTS = new LinkedHashMap<>();

	private static void check(String name, boolean result) {
		RESULTS.put(name, result);
		if (!result) {
			throw new AssertionError(name);
		}
	}

	public static void run(MinecraftServer server) {
		// Cleared so a repeated run doesn't keep entries from the last one.
		RESULTS.clear();
		try {
			ItemStack source = new ItemStack(Items.COPPER_INGOT, 12);
			source.set(DataComponents.CUSTOM_NAME, Component.literal("QA copper"));
			ItemResource copper = ItemResource.of(source);
			// Renaming the source after ItemResource.of proves the resource took its own copy of
			// the components.
			source.set(DataComponents.CUSTOM_NAME, Component.literal("changed source"));
			check("resource_copies_source_components",
					copper.getHoverName().getString().equals("QA copper"));
			// Renaming the exported stack must leave the resource's name untouched.
			ItemStack exported = copper.toStack(6);
			exported.set(DataComponents.CUSTOM_NAME, Component.literal("changed export"));
			check("resource_export_does_not_alias_components",
					copper.getHoverName().getString().equals("QA copper"));
			check("resource_template_match", copper.matches(
					ItemStackTemplate.fromNonEmptyStack(copper.toStack())));

			RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
			// Registry-aware NBT ops are used so components that reference registries can encode;
			// the parsed value must equal the original.
			Tag encoded = ItemResource.CODEC.encodeStart(ops, copper).getOrThrow();
			check("resource_codec_preserves_components",
					ItemResource.CODEC.parse(ops, encoded).getOrThrow().equals(copper));

			ItemStacksResourceHandler source90 = new ItemStacksResourceHandler(90);
			ItemStacksResourceHandler destination = new ItemStacksResourceHandler(90);
			try (Transaction tx = Transaction.openRoot()) {
				// Slot amounts follow (slot % 64) + 1. Slots 0 to 63 get 1 to 64, and slots 64 to
				// 89 wrap to 1 to 26, so slot 89 ends with 26.
				for (int slot = 0; slot < 90; slot++) {
					check("insert_" + slot,
							source90.insert(slot, copper, (slot % 64) + 1, tx) == (slot % 64) + 1);
				}
				tx.commit();
			}
			check("ninety_slot_handler_last_slot", source90.getAmountAsInt(89) == 26);

			// This block never commits, so closing it aborts and both handlers must roll back to
			// 26 and 0.
			try (Transaction tx = Transaction.openRoot()) {
				int extracted = source90.extract(89, copper, 20, tx);
				check("transfer_extract_count", extracted == 20);
				check("transfer_insert_count",
						destination.insert(0, copper, extracted, tx) == 20);
			}
			check("aborted_transfer_restores_source", source90.getAmountAsInt(89) == 26);
			check("aborted_transfer_restores_destination", destination.getAmountAsInt(0) == 0);

			// Committed this time: slot 89 drops from 26 to 6 and destination slot 0 rises to 20.
			try (Transaction tx = Transaction.openRoot()) {
				int extracted = source90.extract(89, copper, 20, tx);
				destination.insert(0, copper, extracted, tx);
				tx.commit();
			}
			check("committed_transfer_preserves_total",
					source90.getAmountAsInt(89) == 6 && destination.getAmountAsInt(0) == 20);
			check("committed_transfer_preserves_components",
					destination.getResource(0).equals(copper));

			// Expected counts on destination slot 0: a simulated insert leaves 20, a real insert
			// of 10 makes 30, a simulated extract leaves 30, and a real extract of 7 leaves 23.
			var forge = new ForgeItemHandler(destination);
			check("native_item_insert_simulates",
					forge.insertItem(0, copper.toStack(10), true).isEmpty()
							&& destination.getAmountAsInt(0) == 20);
			check("native_item_insert_executes",
					forge.insertItem(0, copper.toStack(10), false).isEmpty()
							&& destination.getAmountAsInt(0) == 30);
			check("native_item_extract_simulates",
					forge.extractItem(0, 7, true).getCount() == 7
							&& destination.getAmountAsInt(0) == 30);
			ItemStack nativeExtract = forge.extractItem(0, 7, false);
			check("native_item_extract_executes",
					nativeExtract.getCount() == 7 && destination.getAmountAsInt(0) == 23);
			check("native_item_extract_keeps_name",
					nativeExtract.getHoverName().getString().equals("QA copper"));
			// The insert runs inside an open root that is never committed. The wrapper takes part
			// in it, so the abort on close restores 23.
			try (Transaction parent = Transaction.openRoot()) {
				forge.insertItem(0, copper.toStack(10), false);
			}
			check("native_item_call_in_aborted_parent_rolls_back",
					destination.getAmountAsInt(0) == 23);
			// Two calls must return distinct objects, so changing the returned stack cannot change
			// the handler.
			ItemStack nativeView = forge.getStackInSlot(0);
			check("native_item_view_is_a_copy",
					nativeView != forge.getStackInSlot(0));

			// Slot 0 holds the named copper, so plain copper with no custom name must be refused.
			// The block aborts anyway, leaving nothing changed.
			try (Transaction tx = Transaction.openRoot()) {
				check("incompatible_components_do_not_merge",
						source90.insert(0, ItemResource.of(Items.COPPER_INGOT), 1, tx) == 0);
			}

			// Serializes the handler to tag output with problems discarded, loads it into a fresh
			// 90-slot handler, and compares every slot's resource and amount.
			var output = TagValueOutput.createWithContext(
					ProblemReporter.DISCARDING, server.registryAccess());
			source90.serialize(output);
			ItemStacksResourceHandler restored = new ItemStacksResourceHandler(90);
			restored.deserialize(TagValueInput.create(
					ProblemReporter.DISCARDING, server.registryAccess(), output.buildResult()));
			for (int i = 0; i < 90; i++) {
				check("saved_slot_" + i,
						restored.getResource(i).equals(source90.getResource(i))
								&& restored.getAmountAsInt(i) == source90.getAmountAsInt(i));
			}
			// Confirms every try-with-resources block closed its transaction.
			check("no_open_transaction", Transaction.getCurrentOpenedTransaction() == null);
			RESULTS.put("passed", true);
		} catch (Throwable error) {
			RESULTS.put("passed", false);
			RESULTS.put("error", error.toString());
			LogUtils.getLogger().error("HEXXIT26_PORT_SUPPORT_FAIL", error);
		}
		// Reached on both success and failure; an I/O error here is rethrown unchecked.
		try {
			Path out = Path.of("qa/port-support-runtime.json");
			Files.createDirectories(out.getParent());
			Files.writeString(out, new GsonBuilder().setPrettyPrinting().create().toJson(RESULTS));
		} catch (Exception error) {
			throw new RuntimeException(error);
		}
		LogUtils.getLogger().info("HEXXIT26_PORT_SUPPORT_RESULT {}", RESULTS.get("passed"));
	}
}
