/*
 * Recognises one narrowly shaped loot entry, a nested one-pool, one-roll chest table over exactly
 * four fixed item ids at unit weight, and turns it into a LootCatalog.Entry whose possible outputs
 * are enumerated. Static maps carry the shared state: parse and reweight register groups by entry
 * instance, while key, outputs, any and seal look them up. prepareRecycling must run before
 * recyclingTotal, recyclingWeight and recyclingSeal, which read the routes it retains. clear
 * empties both maps, which leaves earlier entries ungrouped.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

/// Conservative finite same-group route enumeration for nested one-roll loot tables.
final class GroupLootRoutes {
	/**
	 * Each output is one item with a chance of choiceWeight out of choiceTotal. The count must be
	 * exactly 1 and the weight must be positive and no larger than the total, otherwise the
	 * constructor throws.
	 */
	record Output(ItemStack stack, int choiceWeight, int choiceTotal) {
		Output {
			var stableStack = stack.copy();
			if (
					stableStack.isEmpty() || stableStack.getCount() != 1
							|| choiceWeight <= 0 || choiceTotal < choiceWeight
			) throw new IllegalArgumentException("Invalid finite route output");
			stack = stableStack;
		}

		String id() { return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(); }
	}

	/**
	 * The key is the hash-derived route key and sourceEntry is the stripped wrapper. Both the JSON
	 * and the output list are copied.
	 */
	record Group(String key, JsonObject sourceEntry, List<Output> outputs) {
		Group {
			sourceEntry = sourceEntry.deepCopy();
			outputs = List.copyOf(outputs);
		}
	}

	/**
	 * Lookups use reference identity, so an entry built elsewhere with equal fields still counts
	 * as ungrouped.
	 */
	private static final Map<LootCatalog.Entry, Group> GROUPS = new IdentityHashMap<>();

	/**
	 * parse accepts an inner table only when its item names form exactly this set.
	 */
	private static final Set<String> SOURCE_ADMITTED_OUTPUTS = Set.of(
			"chococraft:spike_fruit",
			"chococraft:aeroshroom",
			"chococraft:aqua_berry",
			"chococraft:dead_pepper"
	);

	/**
	 * Insertion-ordered, so recyclingTotal and recyclingSeal iterate routes in first-seen order.
	 * Replacing a value under an existing key keeps that key's original position.
	 */
	private static final Map<String, LootCatalog.Entry> RECYCLING_ROUTES = new LinkedHashMap<>();

	static void clear() {
		GROUPS.clear();
		RECYCLING_ROUTES.clear();
	}

	/// Identity-based: only entry instances created by parse or reweight are grouped.
	static boolean grouped(LootCatalog.Entry entry) {
		return GROUPS.containsKey(entry);
	}

	static String key(LootCatalog.Entry entry) {
		var group = GROUPS.get(entry);
		// An ungrouped entry falls back to its own id.
		return group == null ? entry.id() : group.key();
	}

	static List<Output> outputs(LootCatalog.Entry entry) {
		var group = GROUPS.get(entry);
		if (group == null) throw new IllegalArgumentException("Finite output enumeration requires a grouped route");
		return group.outputs();
	}

	static boolean any(LootCatalog.Entry entry, Predicate<String> outputPredicate) {
		// An ungrouped entry tests its own id, while a grouped entry passes if any one of its
		// outputs passes.
		if (!grouped(entry)) return outputPredicate.test(entry.id());
		return outputs(entry).stream().anyMatch(output -> outputPredicate.test(output.id()));
	}

	/// A reweighted copy keeps the source entry's group.
	static LootCatalog.Entry reweight(LootCatalog.Entry entry, int weight) {
		// The copy carries the new weight but shares the same Group, so its key, outputs and
		// sealed source stay the same while seal reports the copy's weight.
		var copy = new LootCatalog.Entry(entry.id(), weight, entry.maxCount(), entry.table(), entry.fixed());
		var group = GROUPS.get(entry);
		if (group != null) GROUPS.put(copy, group);
		return copy;
	}

	/**
	 * Returns null for any shape outside the accepted form. It throws only on an unregistered item
	 * name, on overflow, or on values that Gson or the loot codec cannot read.
	 */
	static LootCatalog.Entry parse(JsonObject wrapper, double random, RegistryOps<JsonElement> ops) {
		if (!text(wrapper, "type").equals("minecraft:loot_table")) return null;
		var table = wrapper.get("value");
		if (table == null || !table.isJsonObject()) return null;
		for (var key : wrapper.keySet()) if (!Set.of("type", "value", "weight", "quality").contains(key)) return null;
		// The wrapper must have quality exactly 1, while each inner entry must have quality 0 or
		// none.
		if (!wrapper.has("quality") || wrapper.get("quality").getAsInt() != 1) return null;
		for (var key : List.of("function", "functions")) if (wrapper.has(key)) return null;
		var value = table.getAsJsonObject();
		for (var key : value.keySet()) if (!Set.of("type", "pools").contains(key)) return null;
		if (!text(value, "type").equals("minecraft:chest")) return null;
		if (!value.has("pools") || value.getAsJsonArray("pools").size() != 1) return null;
		for (var key : List.of("function", "functions", "condition", "conditions", "random_sequence"))
			if (value.has(key)) return null;
		var pool = value.getAsJsonArray("pools").get(0).getAsJsonObject();
		for (var key : pool.keySet()) if (!Set.of("rolls", "entries").contains(key)) return null;
		// one compares the value as a double, so 1 and 1.0 pass but an object-valued rolls
		// provider fails.
		if (!one(pool.get("rolls"))) return null;
		for (var key : List.of("function", "functions", "condition", "conditions", "bonus_rolls"))
			if (pool.has(key)) return null;
		if (!pool.has("entries")) return null;
		var entries = pool.getAsJsonArray("entries");
		if (entries.size() < 2 || entries.size() > 64) return null;
		// Repeated item names merge their weights and are then rejected by the unit-weight check below.
		var admitted = new LinkedHashMap<String, Integer>();
		var total = 0;
		for (var element : entries) {
			if (!element.isJsonObject()) return null;
			var entry = element.getAsJsonObject();
			if (!text(entry, "type").equals("minecraft:item") || !entry.has("name")) return null;
			for (var key : entry.keySet()) if (!Set.of("type", "name", "weight", "quality").contains(key)) return null;
			if (entry.has("quality") && entry.get("quality").getAsInt() != 0) return null;
			// A missing weight counts as 1. Each weight and the running total must stay within
			// 1..65536.
			var weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
			if (weight < 1 || weight > 65_536) return null;
			var id = entry.get("name").getAsString();
			var parsed = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id));
			if (parsed.isEmpty() || new ItemStack(parsed.get()).isEmpty())
				throw new IllegalArgumentException("Unregistered finite route output: " + id);
			total = Math.addExact(total, weight);
			if (total > 65_536) return null;
			admitted.merge(id, weight, Math::addExact);
		}
		// Only the exact admitted output set, each with unit weight, is accepted.
		if (!admitted.keySet().equals(SOURCE_ADMITTED_OUTPUTS)
				|| admitted.values().stream().anyMatch(weight -> weight != 1))
			return null;
		// For example, gameplay weight 5 and random 0.3 give floor(1.5) = 1, which is admitted.
		// Random 0.1 gives 0, so the entry is dropped.
		var gameplayWeight = wrapper.has("weight") ? wrapper.get("weight").getAsInt() : 1;
		var scaledWeight = (int) Math.floor(gameplayWeight * random);
		if (scaledWeight < 1) return null;
		var outputs = new ArrayList<Output>();
		// Outputs keep the inner entry order. Each has choiceWeight 1 and choiceTotal equal to the
		// entry total, which is 4 for the four unit entries.
		for (var output : admitted.entrySet())
			outputs.add(new Output(new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.parse(output.getKey())).orElseThrow()), output.getValue(), total));
		// The wrapper without its weight and quality becomes the sole entry of a fresh one-roll
		// chest table, which is what the returned entry actually rolls.
		var member = wrapper.deepCopy();
		member.remove("condition");
		member.remove("conditions");
		member.remove("weight");
		member.remove("quality");
		var oneRollPool = new JsonObject();
		oneRollPool.addProperty("rolls", 1);
		var physicalEntries = new JsonArray();
		physicalEntries.add(member);
		oneRollPool.add("entries", physicalEntries);
		var pools = new JsonArray();
		pools.add(oneRollPool);
		var oneRollTable = new JsonObject();
		oneRollTable.addProperty("type", "minecraft:chest");
		oneRollTable.add("pools", pools);
		var loot = LootTable.DIRECT_CODEC.parse(ops, oneRollTable).getOrThrow();
		// The key hashes the canonical form of the synthetic table, so JSON key order does not
		// matter, and identical inner tables with different outer weights share a key.
		var payload = "finite-route/" + sha(canonical(oneRollTable));
		// The entry id is the first output's id and its maximum count is 1.
		var route = new LootCatalog.Entry(outputs.getFirst().id(), scaledWeight, 1, loot, null);
		GROUPS.put(route, new Group(payload, member, outputs));
		return route;
	}

	static JsonObject seal(LootCatalog.Entry entry, RegistryOps<JsonElement> ops) {
		var object = new JsonObject();
		var group = GROUPS.get(entry);
		// An ungrouped entry seals to an empty object.
		if (group == null) return object;
		object.addProperty("schema", "lootbags-finite-route/1");
		object.addProperty("route_key", group.key());
		object.addProperty("gameplay_route_weight", entry.weight());
		object.addProperty("max_output_count", 1);
		object.add("source_entry", group.sourceEntry().deepCopy());
		var outputs = new JsonArray();
		for (var output : group.outputs()) {
			var current = new JsonObject();
			current.add("stack", ItemStack.CODEC.encodeStart(ops, output.stack()).getOrThrow());
			current.addProperty("choice_weight", output.choiceWeight());
			current.addProperty("choice_total", output.choiceTotal());
			outputs.add(current);
		}
		object.add("possible_outputs", outputs);
		return object;
	}

	/// Exact per-output contribution, retaining output choice evidence.
	static int previewWeight(LootCatalog.Entry entry, Output output) {
		// For example, route weight 3 times choice weight 1 gives 3. previewTotal multiplies the
		// total by 4, so 3 out of 4T equals (3 out of T) times 1/4. Overflow throws
		// ArithmeticException.
		return Math.toIntExact(Math.multiplyExact((long) entry.weight(), output.choiceWeight()));
	}

	static long previewTotal(long total, Output output) {
		return Math.multiplyExact(total, output.choiceTotal());
	}

	/// Keep the heaviest grouped entry per route key for recycling weights.
	static void prepareRecycling(List<LootCatalog.Entry> entries) {
		// Cleared first so routes from a previous call do not linger. Ungrouped entries are
		// ignored.
		RECYCLING_ROUTES.clear();
		for (var entry : entries) {
			if (!grouped(entry)) continue;
			var key = key(entry);
			// On equal weights the first entry is kept.
			var current = RECYCLING_ROUTES.get(key);
			if (current != null && current.weight() >= entry.weight()) continue;
			RECYCLING_ROUTES.put(key, entry);
		}
	}

	static long recyclingTotal(Map<String, Integer> baseWeights) {
		var total = baseWeights.values().stream().mapToLong(Integer::longValue).sum();
		// Each retained route adds its weight once, for example base weights summing to 10 plus
		// one route of weight 4 give 14.
		for (var route : RECYCLING_ROUTES.values()) total = Math.addExact(total, route.weight());
		return total;
	}

	static double recyclingWeight(String id, Map<String, Integer> baseWeights) {
		// Adds each route's share of this id: base 2 plus a weight-4 route with share 1/4 gives
		// 3.0. An id with no base weight and no route still reports 1.
		var weight = (double) baseWeights.getOrDefault(id, 0);
		for (var route : RECYCLING_ROUTES.values())
			for (var output : outputs(route))
				if (output.id().equals(id))
					weight += (double) route.weight() * output.choiceWeight() / output.choiceTotal();
		// Never report a zero weight.
		return weight > 0 ? weight : 1;
	}

	static JsonArray recyclingSeal(RegistryOps<JsonElement> ops) {
		var routes = new JsonArray();
		for (var route : RECYCLING_ROUTES.values()) routes.add(seal(route, ops));
		return routes;
	}

	/**
	 * Euclid's algorithm by remainders, for example gcd(12, 18) = 6, and gcd(x, 0) returns x.
	 */
	static long gcd(long left, long right) {
		while (right != 0) {
			var next = left % right;
			left = right;
			right = next;
		}
		return left;
	}

	static boolean one(JsonElement element) {
		return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
				&& element.getAsDouble() == 1;
	}

	static String text(JsonObject object, String key) {
		// A missing key yields an empty string, so the type comparisons in parse fail and it
		// returns null.
		return object.has(key) ? object.get(key).getAsString() : "";
	}

	/**
	 * Object keys are sorted recursively while array order is kept, and each child is re-parsed
	 * from its own canonical text so nested objects are already sorted.
	 */
	static String canonical(JsonElement element) {
		if (element.isJsonObject()) {
			var sorted = new TreeMap<String, JsonElement>();
			element.getAsJsonObject().entrySet().forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
			var object = new JsonObject();
			sorted.forEach((key, value) -> object.add(key, JsonParser.parseString(canonical(value))));
			return object.toString();
		}
		if (element.isJsonArray()) {
			var array = new JsonArray();
			element.getAsJsonArray().forEach(value -> array.add(JsonParser.parseString(canonical(value))));
			return array.toString();
		}
		return element.toString();
	}

	static String sha(String value) {
		try {
			// Lower-case hex of the SHA-256 digest of the UTF-8 bytes, always 64 characters.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException error) {
			throw new IllegalStateException(error);
		}
	}

	private GroupLootRoutes() {}
}
