/*
 * Reads AoA loot tables bundled as JSON resources and turns the item entries of one pool into
 * display drops. extraction uses the first pool of the extraction table, and randomizer picks the
 * rune randomizer pool whose condition names the target. Both read through pools, which gives an
 * empty array when the resource is absent, so a missing table makes the caller return an empty
 * list.
 */
package hu.belnevik.hexxit26.jei.aoa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.aoa.AoAUtilityBlocks;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

final class AoaNativeLoot {
	/**
	 * An entry ready for display: details holds an optional level requirement first, then the
	 * count or count range line.
	 */
	record Drop(ItemStack item, List<Component> details) {
	}

	static List<Drop> extraction() {
		var pools = pools("skills/extraction/extraction");
		return pools.isEmpty() ? List.of() : drops(pools.get(0).getAsJsonObject());
	}

	static List<Drop> randomizer(String target) {
		for (var pool : pools("blocks/rune_randomizer")) {
			var object = pool.getAsJsonObject();
			// The first pool whose condition id equals the prefixed target wins; for target "x"
			// the id must be exactly "aoa3:x".
			if (object.getAsJsonObject("condition").get("id").getAsString().equals("aoa3:" + target)) return drops(object);
		}
		return List.of();
	}

	private static JsonArray pools(String path) {
		var resource = "/data/aoa3/loot_table/" + path + ".json";
		try (var input = AoAUtilityBlocks.class.getResourceAsStream(resource)) {
			if (input == null) return new JsonArray();
			try (var reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools");
			}
		} catch (IOException exception) {
			throw new IllegalStateException("Could not read AoA loot display data: " + path, exception);
		}
	}

	private static List<Drop> drops(JsonObject pool) {
		var drops = new ArrayList<Drop>();
		for (var element : pool.getAsJsonArray("entries")) {
			var entry = element.getAsJsonObject();
			// Only plain item entries are shown, and ids missing from the item registry are
			// skipped rather than failing.
			if (!entry.get("type").getAsString().equals("minecraft:item")) continue;
			var itemId = Identifier.parse(entry.get("name").getAsString());
			if (!BuiltInRegistries.ITEM.containsKey(itemId)) continue;
			var minimum = 1;
			var maximum = 1;
			// Each set_count function overwrites the previous one, so the last one wins; a plain
			// number fixes both bounds, while an object supplies min and max.
			if (entry.has("functions")) for (var functionElement : entry.getAsJsonArray("functions")) {
				var function = functionElement.getAsJsonObject();
				if (!function.get("function").getAsString().equals("minecraft:set_count")) continue;
				var countElement = function.get("count");
				if (countElement.isJsonPrimitive()) minimum = maximum = countElement.getAsInt();
				else {
					minimum = countElement.getAsJsonObject().get("min").getAsInt();
					maximum = countElement.getAsJsonObject().get("max").getAsInt();
				}
			}
			var details = new ArrayList<Component>();
			if (entry.has("condition")) {
				var condition = entry.getAsJsonObject("condition");
				if (condition.get("type").getAsString().equals("aoa3:player_has_level")) details.add(AoaMachineDisplays.text("extraction.level", condition.get("level").getAsInt()));
			}
			// For count 4 this adds a single count line and a stack of 4; for min 1 and max 3 it
			// adds a range line, and the stack stays at 1.
			details.add(minimum == maximum ? AoaMachineDisplays.text("loot.count", minimum) : AoaMachineDisplays.text("loot.range", minimum, maximum));
			// Ranged drops show a single item; the range is listed in the details
			drops.add(new Drop(new ItemStack(BuiltInRegistries.ITEM.getValue(itemId), minimum == maximum ? minimum : 1), List.copyOf(details)));
		}
		return List.copyOf(drops);
	}

	private AoaNativeLoot() {
	}
}
