/*
 * Reads every drying entry from the registry access into an immutable snapshot that pairs model
 * rows with a JSON ledger keyed by entry id, fingerprinted through PackRecipeAudit.jsonHash.
 * Enabled rows then become one-input, one-output edges in an EconomyGraph. bind runs read and
 * contribute once, publishes counts and the fingerprint on the audit, and installs a check that
 * re-reads the live registry and compares fingerprints. craft is separate from the drying flow and
 * turns a shaped crafting JSON object into one graph equation.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;

import dev.torretec.forgeweave.drying.DryingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/// Read every Forgeweave drying entry from the server [RegistryAccess] and enter all enabled conversion rules.
final class ForgeweaveDryingEconomy {
	record Row(String id, Ingredient input, ItemStack output, int ticks, boolean requiresLeather, int priority, boolean enabled) {
		/// Keep a private copy of the result stack so caller mutation cannot alter this row.
		Row {
			output = output.copy();
		}

		/**
		 * Returns a fresh copy on every call, so the sink and graph term built in contribute can
		 * never change the stored row.
		 */
		@Override public ItemStack output() {
			return output.copy();
		}
	}

	/**
	 * Because the fingerprint is taken from the ledger, two snapshots match only when every ledger
	 * field agrees, including time, flags and rows that are disabled.
	 */
	record Snapshot(List<Row> rows, String fingerprint, JsonObject ledger) {
		/// The ledger includes disabled rows; rows and ledger are copied so the snapshot stays immutable.
		Snapshot {
			rows = List.copyOf(rows);
			ledger = ledger.deepCopy();
		}

		@Override public JsonObject ledger() {
			return ledger.deepCopy();
		}
	}

	/// Decode rows from the supplied registry access.
	static Snapshot read(RegistryAccess access, DynamicOps<JsonElement> ops) {
		return snapshot(DryingRecipe.entries(access), ops);
	}

	/// Decode rows with explicit entry visibility.
	static Snapshot read(RegistryAccess access, boolean includeDisabled, DynamicOps<JsonElement> ops) {
		return snapshot(DryingRecipe.entries(access, includeDisabled), ops);
	}

	/**
	 * The ledger and the model rows are built in one pass, so they hold the same entries in the
	 * same order. An empty output or a duplicate id throws and aborts the whole snapshot, not just
	 * that row.
	 */
	private static Snapshot snapshot(List<DryingRecipe.Entry> entries, DynamicOps<JsonElement> ops) {
		var rows = new JsonObject();
		var modelRows = new ArrayList<Row>();
		for (var entry : entries) {
			var recipe = entry.recipe();
			var output = recipe.result();
			// Checked before anything is recorded, so no ledger row ever has an empty or
			// zero-count result.
			if (output.isEmpty() || output.getCount() <= 0) throw new IllegalStateException("Empty drying output " + entry.id());
			var row = new JsonObject();
			row.addProperty("id", entry.id().toString());
			row.add("input", Ingredient.CODEC.encodeStart(ops, recipe.input()).getOrThrow());
			var items = new JsonArray();
			// Besides the encoded ingredient, the resolved item ids are listed in sorted order.
			// The fingerprint therefore changes when the items an ingredient resolves to change,
			// even if its encoded form does not, and stream order cannot affect it.
			recipe.input().items().map(item -> BuiltInRegistries.ITEM.getKey(item.value()).toString())
					.sorted().forEach(items::add);
			row.add("resolved_input_items", items);
			row.add("result", ItemStack.CODEC.encodeStart(ops, output).getOrThrow());
			row.addProperty("time", recipe.time());
			row.addProperty("requires_leather", recipe.requiresLeather());
			row.addProperty("priority", recipe.priority());
			row.addProperty("enabled", entry.enabled());
			// Without this check, Gson's JsonObject.add would silently replace the earlier row
			// under the same key.
			if (rows.has(entry.id().toString())) throw new IllegalStateException("Duplicate drying ID " + entry.id());
			rows.add(entry.id().toString(), row);
			modelRows.add(new Row(entry.id().toString(), recipe.input(), output, recipe.time(), recipe.requiresLeather(),
					recipe.priority(), entry.enabled()));
		}
		return new Snapshot(modelRows, PackRecipeAudit.jsonHash(rows), rows);
	}

	/// Contribute enabled one-item-to-full-output edges.
	static int contribute(
			Snapshot snapshot,
			EconomyGraph graph,
			Function<Ingredient, EconomyGraph.Term> termOf,
			Function<ItemStack, String> nodeName,
			Consumer<ItemStack> sink
	) {
		// Each enabled row yields one edge whose output term carries the full stack count, for
		// example a result of 3 items gives the term count 3. The sink receives each output before
		// its edge is added. The returned count excludes disabled rows, which stay in the snapshot
		// and the ledger.
		var admitted = 0;
		for (var row : snapshot.rows()) {
			if (!row.enabled()) continue;
			var output = row.output();
			sink.accept(output);
			graph.add(
					"forgeweave/drying/" + row.id(),
					List.of(termOf.apply(row.input())),
					List.of(new EconomyGraph.Term(nodeName.apply(output), output.getCount()))
			);
			admitted++;
		}
		return admitted;
	}

	/// Add a shaped crafting equation with one ingredient term per non-blank pattern symbol.
	static void craft(
			EconomyGraph graph,
			String id,
			JsonObject value,
			Function<JsonElement, EconomyGraph.Term> ingredientTerm,
			Function<JsonElement, EconomyGraph.Term> resultTerm
	) {
		// Each non-space character adds its own term, so the pattern ["AA","A "] yields three
		// terms for key A. A symbol that is absent from key passes null to ingredientTerm.
		var ingredients = new ArrayList<EconomyGraph.Term>();
		var key = value.getAsJsonObject("key");
		for (var row : value.getAsJsonArray("pattern")) {
			for (var symbol : row.getAsString().toCharArray()) {
				if (symbol != ' ') ingredients.add(ingredientTerm.apply(key.get(String.valueOf(symbol))));
			}
		}
		graph.add(id, ingredients, List.of(resultTerm.apply(value.get("result"))));
	}

	/// Compare the exact observed drying ledger; any decode or duplicate failure counts as a mismatch.
	static boolean matches(RegistryAccess access, DynamicOps<JsonElement> ops, String fingerprint) {
		return matches(() -> read(access, ops), fingerprint);
	}

	static boolean matches(Supplier<Snapshot> reader, String fingerprint) {
		try {
			// Any Throwable from the reader, including the empty-output and duplicate-id failures,
			// yields false rather than propagating.
			return reader.get().fingerprint().equals(fingerprint);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/// Read the drying catalog once and register its edges, counts and fingerprint on the audit.
	static void bind(PackRecipeAudit audit) {
		// drying_recipe counts every row in the snapshot, while drying_recipe_enabled counts only
		// the edges that contribute admitted.
		var snapshot = read(audit.server.registryAccess(), audit.ops);
		var edges = contribute(snapshot, audit.graph, ingredient -> audit.ingredient(ingredient, 1L), audit::node, audit::addState);
		audit.registries.put("drying_recipe", snapshot.rows().size());
		audit.registries.put("drying_recipe_enabled", edges);
		audit.dataFingerprints.put("forgeweave/drying", snapshot.fingerprint());
		// The closure re-reads the registry on every call but compares against the fingerprint
		// captured now.
		audit.dryingBinding = () -> matches(audit.server.registryAccess(), audit.ops, snapshot.fingerprint());
		audit.notes.add("Forgeweave drying: complete actual RegistryAccess ledger including disabled rows; enabled input-one/output-full-count edges, conservative priority alternatives, time/config included in fingerprint.");
	}

	private ForgeweaveDryingEconomy() {}
}
