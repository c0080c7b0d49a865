/*
 * Turns recipes from the reliquary namespace into economy-graph edges and checks that the graph's
 * assumptions still match the live game. bind reads config values by reflection, adds a virtual
 * charge node and the altar edges, and returns a check that compares that snapshot with a fresh
 * read. adapt is called once per encoded recipe and either adds edges or returns false for types
 * outside its set. finish runs after all recipes are encoded. It compares the reflected alkahestry
 * cache with the active recipes of the same types and chains a cache check onto
 * audit.reliquaryBinding, so bind's supplier should already be stored in that field.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

final class ReliquaryEconomy {
	/**
	 * Every type that adapt handles; the default branch of its switch is reached only if this set
	 * and the switch cases diverge.
	 */
	static final Set<String> SERIALIZERS = Set.of(
			"reliquary:alkahestry_charging", "reliquary:alkahestry_crafting", "reliquary:alkahestry_drain",
			"reliquary:infernal_tear_value", "reliquary:mob_charm", "reliquary:mob_charm_repair",
			"reliquary:fragment_to_spawn_egg", "reliquary:potion_effects");
	/**
	 * Only these types appear in the reflected cache, so finish compares just these against the
	 * active recipes.
	 */
	static final Set<String> TOME_SERIALIZERS = Set.of(
			"reliquary:alkahestry_charging", "reliquary:alkahestry_crafting", "reliquary:alkahestry_drain");
	/**
	 * A graph node id for stored charge, not a registered item; charging recipes produce it and
	 * crafting, drain and altar edges consume it.
	 */
	static final String CHARGE = "virtual/reliquary/alkahestry_charge";

	static BooleanSupplier bind(PackRecipeAudit audit) {
		JsonObject settings = settings();
		// putIfAbsent keeps any value already assigned to the charge node, so this number applies
		// only when none was set.
		audit.graph.values.putIfAbsent(CHARGE, 1_000_000L);
		// settings() already limits the cost to 0..10; Math.max lifts 0 to 1 so the altar edge
		// always consumes something. Example: a cost of 0 gives 1 redstone per glowstone.
		int redstone = Math.max(1, settings.get("altar_redstone_cost").getAsInt());
		audit.graph.add("reliquary/altar/redstone_to_glowstone",
				List.of(one("minecraft:redstone", redstone)), List.of(one("minecraft:glowstone", 1L)));
		// The same cost, counted in charge units, gives a second way to make glowstone.
		audit.graph.add("reliquary/altar/charge_to_glowstone", List.of(one(CHARGE, redstone)),
				List.of(one("minecraft:glowstone", 1L)));
		audit.graph.add("reliquary/altar/glowstone_max_dust", List.of(one("minecraft:glowstone", 1L)),
				List.of(one("minecraft:glowstone_dust", 4L)));
		audit.dataFingerprints.put("reliquary/economy-settings", PackRecipeAudit.jsonHash(settings));
		audit.notes.add(
				"Reliquary alpha.3: 8 explicit serializers; reusable tome cancelled; charge/altar and fortune<=4 glowstone dust modeled. Infernal Tear emits XP only, not items.");
		// The binding stays valid only while the live config matches the snapshot taken here.
		return () -> {
			// Catching Throwable turns a failed reflective read or range check into false instead
			// of an exception at check time.
			try {
				return settings.equals(settings());
			} catch (Throwable ignored) {
				return false;
			}
		};
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static List<Object> cachedRecipes() {
		try {
			// The methods are invoked with a null receiver, so they must be static. The list holds
			// charging recipes, then crafting recipes, then the drain recipe if one is present.
			Class<?> registry = Class.forName("reliquary.crafting.AlkahestryRecipeRegistry");
			ArrayList<Object> values = new ArrayList<>();
			values.addAll((List) registry.getMethod("getChargingRecipes").invoke(null));
			values.addAll((List) registry.getMethod("getCraftingRecipes").invoke(null));
			((Optional) registry.getMethod("getDrainRecipe").invoke(null)).ifPresent(values::add);
			// The immutable copy is kept by finish and later compared element by element, in
			// order, with a fresh read.
			return List.copyOf(values);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Unreviewed Reliquary Alkahestry cache API", ex);
		}
	}

	static void finish(PackRecipeAudit audit) {
		List<Object> cache = cachedRecipes();
		TreeSet<String> cached = new TreeSet<>();
		TreeSet<String> active = new TreeSet<>();
		for (Object cachedValue : cache) {
			if (cachedValue instanceof Recipe<?> recipe) {
				// Each cached recipe is encoded to JSON and canonicalised, so it can be compared
				// as a string with the recipe manager's encoding.
				JsonObject json = Recipe.DIRECT_CODEC.encodeStart(audit.ops, recipe).getOrThrow()
						.getAsJsonObject();
				if (!TOME_SERIALIZERS.contains(PackRecipeAudit.text(json, "type", ""))) {
					throw new IllegalStateException("Unexpected Alkahestry cache serializer");
				}
				cached.add(PackRecipeAudit.canonical(json).toString());
			} else {
				throw new IllegalStateException("Alkahestry cache contains a non-recipe");
			}
		}
		// Builds the same canonical strings from every encoded recipe whose type is a tome type.
		for (JsonElement value : audit.encodedRecipes.asMap().values()) {
			JsonObject json = value.getAsJsonObject();
			if (TOME_SERIALIZERS.contains(PackRecipeAudit.text(json, "type", ""))) {
				active.add(PackRecipeAudit.canonical(json).toString());
			}
		}
		// TreeSet equality ignores order and collapses duplicates, so only the distinct recipe
		// contents must match.
		if (!cached.equals(active)) {
			throw new IllegalStateException(
					"Reliquary Alkahestry cache differs from active recipe manager; stale reload or unreviewed hidden transformations");
		}
		JsonArray snapshot = new JsonArray();
		// The strings are re-parsed in sorted order, so the fingerprint does not depend on the
		// order of the cache.
		cached.forEach(json -> snapshot.add(JsonParser.parseString(json)));
		audit.dataFingerprints.put("reliquary/alkahestry-cache", PackRecipeAudit.jsonHash(snapshot));
		// This counts distinct canonical recipes, which can be fewer than the cache entries.
		audit.registries.put("reliquary/alkahestry-cache", cached.size());
		BooleanSupplier previous = audit.reliquaryBinding;
		audit.reliquaryBinding = () -> {
			try {
				// If previous is null, the NullPointerException is caught and the check always
				// returns false.
				return previous.getAsBoolean() && cache.equals(cachedRecipes());
			} catch (Throwable ignored) {
				return false;
			}
		};
	}

	private ReliquaryEconomy() {
	}

	static JsonObject settings() {
		try {
			// COMMON is read as a static field, hence the null receiver.
			Object config = Class.forName("reliquary.reference.Config").getField("COMMON").get(null);
			JsonObject json = new JsonObject();
			json.addProperty("model", "reliquary-alpha3-charge-altar-items-v1");
			json.addProperty("altar_redstone_cost",
					integer(config, "blocks.altar.redstoneCost", 0, 10));
			json.addProperty("tome_charge_limit",
					integer(config, "items.alkahestryTome.chargeLimit", 0, Integer.MAX_VALUE));
			json.addProperty("disable_alkahestry", bool(config, "disable.disableAlkahestry"));
			json.addProperty("disable_potions", bool(config, "disable.disablePotions"));
			return json;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Unreviewed Reliquary config structure", ex);
		}
	}

	// Walks a dotted chain of public fields and reads the config value supplier at its end.
	static Object config(Object root, String path) throws ReflectiveOperationException {
		Object current = root;
		// The dot is escaped because split takes a regex. For example, "blocks.altar.redstoneCost"
		// makes three public-field lookups.
		for (String part : path.split("\\.")) {
			current = current.getClass().getField(part).get(current);
		}
		if (current instanceof Supplier<?> supplier) {
			return supplier.get();
		}
		throw new IllegalStateException("Not a native config value: " + path);
	}

	static int integer(Object config, String path, int min, int max) throws ReflectiveOperationException {
		Object value = config(config, path);
		// Only a boxed Integer within min..max, both inclusive, is accepted; any other type or
		// value throws.
		if (value instanceof Integer integer && integer >= min && integer <= max) {
			return integer;
		}
		throw new IllegalStateException("Unreviewed Reliquary config range: " + path);
	}

	static boolean bool(Object config, String path) throws ReflectiveOperationException {
		Object value = config(config, path);
		if (value instanceof Boolean bool) {
			return bool;
		}
		throw new IllegalStateException("Unreviewed Reliquary Boolean: " + path);
	}

	static EconomyGraph.Term one(String id, long count) {
		return new EconomyGraph.Term(id, count);
	}

	static int positive(JsonObject json, String key) {
		// A missing key, or a non-numeric value, throws before getAsInt runs. A value of zero or
		// below is rejected as well.
		if (!json.has(key) || !json.get(key).isJsonPrimitive() || !json.get(key).getAsJsonPrimitive().isNumber()) {
			throw new IllegalStateException("Missing integer: " + key);
		}
		int value = json.get(key).getAsInt();
		if (value < 1) {
			throw new IllegalStateException("Nonpositive Reliquary recipe " + key);
		}
		return value;
	}

	static boolean adapt(PackRecipeAudit audit, String id, String type, JsonObject json) {
		if (!SERIALIZERS.contains(type)) {
			return false;
		}
		switch (type) {
			case "reliquary:alkahestry_charging" -> {
				int charge = positive(json, "charge");
				// One unit of any accepted ingredient yields charge units equal to "charge".
				audit.graph.add(id, List.of(audit.ingredient(json.get("ingredient"), 1)), List.of(one(CHARGE, charge)));
			}
			case "reliquary:alkahestry_crafting" -> {
				int charge = positive(json, "charge");
				int resultCount = positive(json, "result_count");
				// Each accepted item is duplicated by spending charge.
				for (String ingredient : audit.ingredient(json.get("ingredient"), 1).choices()) {
					audit.graph.add(id + "/copy/" + ingredient,
							List.of(one(ingredient, 1L), one(CHARGE, charge)), List.of(one(ingredient, resultCount)));
				}
			}
			case "reliquary:alkahestry_drain" -> {
				int charge = positive(json, "charge");
				EconomyGraph.Term output = audit.result(json.get("result"));
				// Only the first result choice is used, and its count is always 1.
				audit.graph.add(id, List.of(one(CHARGE, charge)), List.of(one(output.choices().getFirst(), 1L)));
			}
			case "reliquary:infernal_tear_value" -> {
				// Only the sign of xp is checked. The edge has no outputs, so the ingredient is
				// simply consumed.
				if (json.get("xp").getAsInt() < 0) {
					throw new IllegalStateException("Negative Infernal Tear XP");
				}
				audit.graph.add(id, List.of(audit.ingredient(json.get("ingredient"), 1)), List.of());
			}
			case "reliquary:mob_charm", "reliquary:potion_effects" ->
				audit.graph.add(id, audit.shaped(json), List.of(audit.result(json.get("result"))));
			case "reliquary:mob_charm_repair" -> {
				// Recorded as a copy risk; the edge turns one charm into one charm, adding no
				// item.
				audit.copyRisk(id, List.of("reliquary:mob_charm"));
				audit.graph.add(id, List.of(one("reliquary:mob_charm", 1L)), List.of(one("reliquary:mob_charm", 1L)));
			}
			case "reliquary:fragment_to_spawn_egg" -> {
				// The output is a single term whose choices are every registered spawn egg item,
				// sorted by id.
				List<String> eggs = BuiltInRegistries.ITEM.stream().filter(item -> item instanceof SpawnEggItem)
						.map(PackRecipeAudit::id).sorted().toList();
				if (eggs.isEmpty()) {
					throw new IllegalStateException("No registered spawn eggs");
				}
				audit.graph.add(id, audit.shapeless(json), List.of(new EconomyGraph.Term(eggs, 1)));
			}
			default -> throw new IllegalStateException("Serializer review switch drift: " + type);
		}
		return true;
	}

	static EconomyGraph.Term componentIngredient(PackRecipeAudit audit, JsonObject json, long count) {
		// The JSON must have "items" and "components" and no "stack"; other shapes are rejected
		// before parsing.
		if (!json.has("items") || !json.has("components") || json.has("stack")) {
			throw new IllegalStateException("Unreviewed Reliquary component ingredient schema");
		}
		Ingredient ingredient = Ingredient.CODEC.parse(audit.ops, json).getOrThrow();
		// The parsed ingredient must be this exact implementation class, checked by name.
		if (!ingredient.getClass().getName().equals("reliquary.forge.DataComponentIngredient")) {
			throw new IllegalStateException("Wrong native Reliquary ingredient implementation");
		}
		DataComponentPatch patch = DataComponentPatch.CODEC.parse(audit.ops, json.get("components")).getOrThrow();
		TreeSet<String> nodes = new TreeSet<>();
		// Each listed item becomes a stack with the component patch applied. Only stacks the
		// ingredient accepts are recorded as states and nodes.
		for (Holder<Item> item : ingredient.items().toList()) {
			ItemStack stack = new ItemStack(item.value());
			stack.applyComponents(patch);
			if (ingredient.test(stack)) {
				audit.addState(stack);
				nodes.add(audit.node(stack));
			}
		}
		// An ingredient with no items returns an empty term. One with items but no accepted
		// patched stack throws.
		if (nodes.isEmpty() && ingredient.items().findAny().isPresent()) {
			throw new IllegalStateException("No valid component-patched Reliquary ingredient witness");
		}
		return new EconomyGraph.Term(List.copyOf(nodes), count);
	}
}
