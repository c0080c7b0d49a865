/*
 * Builds a JSON ledger of every registered native shield and banner item, checks it strictly, and
 * turns shield decoration and upgrade recipes into EconomyGraph edges. bind reads the registry and
 * installs a fresh Session on the audit. Upgrade and banner recipes must arrive after bind: each
 * is recorded in the Session and also adds graph edges. finish seals the Session into a Snapshot
 * and stores its fingerprint. combatBinding later reseals and compares against that fingerprint.
 * An unexpected profile, a stackable shield, a nonempty crafting remainder or an overridden
 * remainder hook throws IllegalStateException.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;

import hu.belnevik.spartanshields.NativeShield;
import hu.belnevik.spartanshields.ShieldRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.extensions.IForgeItem;

final class SpartanEconomy {
	record Shield(String id, boolean tower) {
	}

	/**
	 * Lists are copied and the ledger is deep-copied both on construction and in the accessor, so
	 * no caller can mutate the ledger behind the fingerprint.
	 */
	record Snapshot(List<Shield> shields, List<String> banners, String fingerprint, JsonObject ledger) {
		Snapshot {
			shields = List.copyOf(shields);
			banners = List.copyOf(banners);
			ledger = ledger.deepCopy();
		}

		@Override
		public JsonObject ledger() {
			return ledger.deepCopy();
		}
	}

	static Snapshot read(DynamicOps<JsonElement> ops) {
		return snapshot(readLedger(ops));
	}

	/**
	 * Rebuilds the lists from the ledger itself, so the fingerprint and the lists always describe
	 * the same JSON. Shields come out sorted through the TreeSet, and banners keep array order,
	 * which readLedger already sorted. A sealed ledger only adds keys, so this works for both the
	 * plain and the sealed form.
	 */
	private static Snapshot snapshot(JsonObject ledger) {
		ArrayList<Shield> shields = new ArrayList<>();
		ArrayList<String> banners = new ArrayList<>();
		JsonObject items = ledger.getAsJsonObject("native_shields");

		for (String id : new TreeSet<>(items.keySet())) {
			shields.add(new Shield(id, items.getAsJsonObject(id).get("tower").getAsBoolean()));
		}

		for (JsonElement item : ledger.getAsJsonArray("native_banners")) {
			banners.add(item.getAsJsonObject().get("id").getAsString());
		}

		return new Snapshot(shields, banners, PackRecipeAudit.jsonHash(ledger), ledger);
	}

	/**
	 * Every NativeShield must remove exactly one entry keyed "spartanshields:" plus the profile
	 * id. Profiles left over, or zero banners, abort the read. The fixed flags and counts at the
	 * end are part of the hashed ledger, so changing any of them changes every fingerprint.
	 */
	private static JsonObject readLedger(DynamicOps<JsonElement> ops) {
		TreeMap<String, ShieldRules.Profile> expected = new TreeMap<>();

		for (ShieldRules.Profile profile : ShieldRules.PROFILES) {
			expected.put("spartanshields:" + profile.id(), profile);
		}

		ArrayList<Shield> shields = new ArrayList<>();
		ArrayList<String> banners = new ArrayList<>();
		JsonObject ledger = new JsonObject();
		JsonObject items = new JsonObject();

		for (Item item : BuiltInRegistries.ITEM) {
			String id = BuiltInRegistries.ITEM.getKey(item).toString();

			if (item instanceof BannerItem) {
				banners.add(id);
			}

			if (item instanceof NativeShield nativeShield) {
				ShieldRules.Profile profile = nativeShield.profile;

				// An id not in PROFILES makes remove return null, and equals(null) is false, so
				// unlisted shields throw here as well.
				if (!profile.equals(expected.remove(id))) {
					throw new IllegalStateException("Unreviewed native shield profile " + id);
				}

				ItemStack stack = new ItemStack(item);

				if (stack.getMaxStackSize() != 1) {
					throw new IllegalStateException("Native shield must be nonstackable " + id);
				}

				JsonObject encoded = new JsonObject();
				encoded.add("stack", ItemStack.CODEC.encodeStart(ops, stack).getOrThrow());
				encoded.add("default_crafting_remainder", requireEmptyRemainder(stack, ops, id));
				encoded.addProperty("tower", profile.tower());
				encoded.addProperty("material", profile.material());
				encoded.addProperty("durability", profile.durability());
				// The live max damage is recorded beside the declared durability, so any drift
				// between profile and stack changes the fingerprint.
				encoded.addProperty("actual_max_damage", stack.getMaxDamage());
				encoded.addProperty("enchantability", profile.enchantability());
				encoded.addProperty("repair_tag", profile.repairTag());
				encoded.addProperty("trait", profile.trait().name());
				encoded.addProperty("dependency", profile.dependency());
				encoded.addProperty("max_stack_size", stack.getMaxStackSize());
				items.add(id, encoded);
				shields.add(new Shield(id, profile.tower()));
			}
		}

		if (!expected.isEmpty() || banners.isEmpty()) {
			throw new IllegalStateException("Incomplete native shield/banner registry " + expected.keySet());
		}

		shields.sort(Comparator.comparing(Shield::id));
		Collections.sort(banners);
		JsonArray bannerJson = new JsonArray();

		for (String id : banners) {
			JsonObject encoded = new JsonObject();
			// Each banner stack is rebuilt from its sorted id so the remainder check runs on a
			// real stack.
			ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
			encoded.addProperty("id", id);
			encoded.add("default_crafting_remainder", requireEmptyRemainder(stack, ops, id));
			bannerJson.add(encoded);
		}

		ledger.add("native_shields", items);
		ledger.add("native_banners", bannerJson);
		ledger.addProperty("decoration_input_shield_count", 1);
		ledger.addProperty("decoration_input_banner_count", 1);
		ledger.addProperty("decoration_output_same_shield_count", 1);
		ledger.addProperty("banner_preserved_other_components", true);
		ledger.addProperty("upgrade_requires_undamaged_native_shield", true);
		ledger.addProperty("upgrade_returns_declared_template_components", true);
		ledger.addProperty("upgrade_copies_input_components", false);
		return ledger;
	}

	/**
	 * Adds one identity edge per tower shield: it consumes the shield plus one of any banner and
	 * yields the same shield back. For example, three shields of which two are towers add two
	 * edges and return 2. Non-tower shields get no edge.
	 */
	static int decorate(EconomyGraph graph, Snapshot snapshot) {
		int edges = 0;

		if (snapshot.banners().isEmpty()) {
			throw new IllegalStateException("No banner family to model");
		}

		for (Shield shield : snapshot.shields()) {
			if (shield.tower()) {
				graph.add("spartanshields/banner/" + shield.id(),
					List.of(new EconomyGraph.Term(shield.id(), 1L), new EconomyGraph.Term(snapshot.banners(), 1L)),
					List.of(new EconomyGraph.Term(shield.id(), 1L)));
				edges++;
			}
		}

		return edges;
	}

	/**
	 * Every non-space character in the pattern rows becomes one input term through its key. The
	 * pattern ["A A", " B "] yields three inputs: A, A and B. Repeats stay separate terms rather
	 * than merged counts.
	 */
	static void upgrade(EconomyGraph graph, String source, JsonObject json,
		Function<JsonElement, EconomyGraph.Term> ingredient, Function<JsonElement, EconomyGraph.Term> result) {
		ArrayList<EconomyGraph.Term> inputs = new ArrayList<>();
		JsonObject keys = json.getAsJsonObject("key");

		for (JsonElement row : json.getAsJsonArray("pattern")) {
			for (char c : row.getAsString().toCharArray()) {
				if (c != ' ') {
					inputs.add(ingredient.apply(keys.get(String.valueOf(c))));
				}
			}
		}

		graph.add(source, inputs, List.of(result.apply(json.get("result"))));
	}

	/**
	 * Uses reflection to find which class declares the public getCraftingRemainder(ItemStack). It
	 * passes only when that class is the IForgeItem default, meaning the item does not override
	 * it; the actual remainder must then also be empty. The returned object names the hook owner
	 * and records a null remainder for the ledger.
	 */
	static JsonElement requireEmptyRemainder(ItemStack stack, DynamicOps<JsonElement> ops, String source) {
		Class<?> hook;

		try {
			hook = stack.getItem().getClass()
				.getMethod("getCraftingRemainder", ItemStack.class).getDeclaringClass();
		} catch (ReflectiveOperationException missing) {
			throw new IllegalStateException("Missing actual stack remainder hook " + source, missing);
		}

		if (hook != IForgeItem.class) {
			throw new IllegalStateException("Unreviewed stack-dependent Spartan remainder hook "
				+ source + " / " + hook.getName());
		}

		ItemStackTemplate template = stack.getCraftingRemainder();
		// A null template is treated as no remainder.
		ItemStack remainder = template == null ? ItemStack.EMPTY : template.create();

		if (!remainder.isEmpty()) {
			throw new IllegalStateException("Unmodelled Spartan crafting remainder " + source
				+ " / " + ItemStack.CODEC.encodeStart(ops, remainder).getOrThrow());
		}

		JsonObject encoded = new JsonObject();
		encoded.addProperty("stack_hook_owner", hook.getName());
		encoded.add("remainder", JsonNull.INSTANCE);
		return encoded;
	}

	/**
	 * Collects recipes for one load. The TreeMaps give sorted iteration, so the sealed JSON, and
	 * with it the fingerprint, does not depend on arrival order.
	 */
	static final class Session {
		final Map<String, List<Ingredient>> upgrades = new TreeMap<>();
		final Map<String, JsonObject> bannerRecipes = new TreeMap<>();

		/**
		 * Only an object whose sole key is "type", with the shield_banner value, is accepted. It
		 * is stored as a deep copy so the caller's JSON cannot change it later.
		 */
		void banner(String source, JsonObject json) {
			if (!json.keySet().equals(Set.of("type"))
				|| !json.get("type").getAsString().equals("spartanshields:shield_banner")) {
				throw new IllegalStateException("Unreviewed banner schema " + json);
			}

			if (bannerRecipes.putIfAbsent(source, json.deepCopy()) != null) {
				throw new IllegalStateException("Duplicate banner holder " + source);
			}
		}

		/**
		 * Parses the same non-space slots, in the same order, as the graph-side upgrade, so slot
		 * indexes here match the graph inputs.
		 */
		void observe(String source, JsonObject json, DynamicOps<JsonElement> ops) {
			ArrayList<Ingredient> inputs = new ArrayList<>();
			JsonObject keys = json.getAsJsonObject("key");

			for (JsonElement row : json.getAsJsonArray("pattern")) {
				for (char c : row.getAsString().toCharArray()) {
					if (c != ' ') {
						inputs.add(Ingredient.CODEC.parse(ops, keys.get(String.valueOf(c))).getOrThrow());
					}
				}
			}

			if (upgrades.putIfAbsent(source, List.copyOf(inputs)) != null) {
				throw new IllegalStateException("Duplicate upgrade ID " + source);
			}
		}

		/**
		 * Requires exactly one banner holder with the expected id. It then rereads the live
		 * registry and, for every upgrade slot, lists each matching one-count stack together with
		 * its remainder check. Because it runs again inside combatBinding, registry or
		 * component-state changes after finish show up as a different fingerprint.
		 */
		Snapshot seal(DynamicOps<JsonElement> ops, List<ItemStack> componentStates) {
			if (!bannerRecipes.keySet().equals(Set.of("spartanshields:shield_banner"))) {
				throw new IllegalStateException("Required actual banner RecipeManager holder missing or changed "
					+ bannerRecipes.keySet());
			}

			JsonObject ledger = readLedger(ops);
			JsonObject encoded = new JsonObject();
			// Groups known component states by item identity, so a plain ingredient only examines
			// the states of its own items.
			IdentityHashMap<Item, List<ItemStack>> knownByItem = new IdentityHashMap<>();

			for (ItemStack stack : componentStates) {
				if (!stack.isEmpty()) {
					knownByItem.computeIfAbsent(stack.getItem(), x -> new ArrayList<>()).add(stack);
				}
			}

			HashMap<JsonElement, JsonArray> plainChoices = new HashMap<>();

			for (Map.Entry<String, List<Ingredient>> entry : upgrades.entrySet()) {
				JsonArray slots = new JsonArray();
				int index = 0;

				for (Ingredient input : entry.getValue()) {
					JsonObject slot = new JsonObject();
					JsonElement inputJson = Ingredient.CODEC.encodeStart(ops, input).getOrThrow();
					slot.add("input", inputJson);

					// A plain slot is the base Ingredient class, vanilla, and encoded as a single
					// JSON primitive. Its choices are cached by encoded JSON, so repeated
					// identical slots reuse one array. Non-plain slots are tested against every
					// component state each time.
					boolean plain = input.getClass() == Ingredient.class
						&& input.isVanilla()
						&& inputJson.isJsonPrimitive();
					JsonArray choices = plain ? plainChoices.get(inputJson) : null;

					if (choices == null) {
						TreeMap<String, JsonElement> candidates = new TreeMap<>();
						ArrayList<ItemStack> stacks = new ArrayList<>();
						input.items().forEach(h -> {
							stacks.add(new ItemStack(h.value()));

							if (plain) {
								stacks.addAll(knownByItem.getOrDefault(h.value(), List.of()));
							}
						});

						if (!plain) {
							stacks.addAll(componentStates);
						}

						for (ItemStack stack : stacks) {
							// Keying by canonical JSON removes duplicate states and sorts them.
							// For example, if a known state equals the default stack, only one
							// entry remains.
							if (!stack.isEmpty() && input.test(stack)) {
								ItemStack one = stack.copyWithCount(1);
								JsonObject state = new JsonObject();
								state.add("stack", ItemStack.CODEC.encodeStart(ops, one).getOrThrow());
								state.add("crafting_remainder",
									requireEmptyRemainder(one, ops, entry.getKey() + "/" + index));
								candidates.put(PackRecipeAudit.canonical(state).toString(), state);
							}
						}

						choices = new JsonArray();
						candidates.values().forEach(choices::add);

						if (plain) {
							// The key is deep-copied because inputJson itself is added to the slot
							// object.
							plainChoices.put(inputJson.deepCopy(), choices);
						}
					}

					slot.add("resolved_default_and_known_component_states", choices);
					slots.add(slot);
					index++;
				}

				encoded.add(entry.getKey(), slots);
			}

			ledger.add("loaded_upgrade_inputs", encoded);
			JsonObject holders = new JsonObject();
			bannerRecipes.forEach(holders::add);
			ledger.add("loaded_banner_recipes", holders);
			return snapshot(ledger);
		}
	}

	/**
	 * Requires bind first. It feeds the same JSON both into the graph and into the session, so the
	 * sealed inputs match the modelled edges.
	 */
	static void upgrade(PackRecipeAudit audit, String source, JsonObject json) {
		if (audit.combatSession == null) {
			throw new IllegalStateException("Upgrade lacks reviewed native shield registry");
		}

		upgrade(audit.graph, source, json, x -> audit.ingredient(x, 1L), audit::result);
		audit.combatSession.observe(source, json, audit.ops);
	}

	/**
	 * The holder is recorded before edges are added, so a duplicate holder throws without adding
	 * edges. The edge count is added to the existing counter.
	 */
	static void banner(PackRecipeAudit audit, String source, JsonObject json) {
		if (audit.combatSession == null) {
			throw new IllegalStateException("Banner lacks reviewed native binding");
		}

		audit.combatSession.banner(source, json);
		int edges = decorate(audit.graph, read(audit.ops));
		audit.registries.merge("spartan_banner_identity_edges", edges, Integer::sum);
	}

	/**
	 * Any throwable during resealing, including the IllegalStateExceptions above, counts as a
	 * mismatch and returns false.
	 */
	static boolean matches(Supplier<Snapshot> current, String expected) {
		try {
			return current.get().fingerprint().equals(expected);
		} catch (Throwable changedOrUnavailable) {
			return false;
		}
	}

	/**
	 * Resets the edge counter and replaces any earlier session, discarding previously observed
	 * recipes.
	 */
	static void bind(PackRecipeAudit audit) {
		Snapshot snapshot = read(audit.ops);
		audit.registries.put("spartan_native_shields", snapshot.shields().size());
		audit.registries.put("spartan_native_banners", snapshot.banners().size());
		audit.registries.put("spartan_banner_identity_edges", 0);
		audit.combatSession = new Session();
		audit.notes.add("Spartan: actual native profiles and loaded banner family; one-banner/one-shield identity bound to the real RecipeManager holder; fresh upgrade result, no input NBT copy or invented TF reverse. Actual stack crafting remainders are checked and sealed; nonempty residues or unreviewed stack-hook overrides fail closed.");
	}

	/**
	 * The binding reseals against the current registry and componentStates each time it runs, so
	 * it turns false once anything hashed in the ledger changes.
	 */
	static void finish(PackRecipeAudit audit) {
		if (audit.combatSession == null) {
			throw new IllegalStateException("Spartan native session missing");
		}

		Snapshot snapshot = audit.combatSession.seal(audit.ops, audit.componentStates);
		audit.registries.put("spartan_loaded_upgrade_recipes", audit.combatSession.upgrades.size());
		audit.registries.put("spartan_loaded_banner_recipes", audit.combatSession.bannerRecipes.size());
		audit.dataFingerprints.put("spartanshields/native_transformations", snapshot.fingerprint());
		audit.combatBinding = () -> matches(
			() -> audit.combatSession.seal(audit.ops, audit.componentStates), snapshot.fingerprint());
	}

	private SpartanEconomy() {
	}
}
