/*
 * Loads the per-floor loot tables from a bundled JSON resource once, when the class is first used.
 * Validation is strict, so any change to the schema, floor count, entry order or value ranges
 * makes loading fail rather than changing the loot. roll then walks one floor's immutable entries
 * in order and draws from the caller's Random. The caller supplies the functions that turn an
 * entry into stacks.
 */
package hu.belnevik.battletowers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.resources.Identifier;

final class PackLootRules {
    /**
     * Hook entries always get chance 100, minimum 1 and bound 1, and their hookCap comes from
     * max_stacks. Item entries carry hookCap 0. bagLegacy is null when the JSON has no
     * bag_legacy_id.
     */
    record Entry(String kind, Identifier id, int chance, int minimum, int bound, int hookCap, Integer bagLegacy, String source) {}
    /**
     * Index table for bag_legacy_id: an entry with bag index i must have the id lootbags: followed
     * by BAGS[i], and its count must be exactly one.
     */
    static final String[] BAGS = {"common", "uncommon", "rare", "epic", "legendary", "bacon"};
    static final List<List<Entry>> FLOORS = load();
    /**
     * A missing resource fails in requireNonNull, and read errors and parse rejections also fail
     * class initialisation, so FLOORS is either fully valid or never assigned.
     */
    private static List<List<Entry>> load() { try (InputStream in = Objects.requireNonNull(PackLootRules.class.getResourceAsStream("/legacy-pack-loot.json"))) { return parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()); } catch (IOException e) { throw new ExceptionInInitializerError(e); } }
    static List<List<Entry>> parse(JsonObject root) {
        if (root.get("schema").getAsInt() != 1 || root.get("stack_limit_per_chest_half").getAsInt() != 8) throw new IllegalArgumentException("Unreviewed pack loot schema/cap");
        ArrayList<List<Entry>> floors = new ArrayList<>(); JsonArray array = root.getAsJsonArray("floors"); if (array.size() != 10) throw new IllegalArgumentException("Ten exact floor tiers required");
        for (int f = 0; f < 10; f++) { JsonObject floor = array.get(f).getAsJsonObject(); if (floor.get("tier").getAsInt() != f + 1) throw new IllegalArgumentException("Floor order changed"); ArrayList<Entry> entries = new ArrayList<>(); int lastSource = 0;
            // source_order must strictly increase within a floor, which keeps entries in the order
            // roll consumes them.
            for (JsonElement element : floor.getAsJsonArray("entries")) { JsonObject jo = element.getAsJsonObject(); String kind = jo.get("kind").getAsString(); Identifier id = Identifier.parse(jo.get("id").getAsString()); int source = jo.get("source_order").getAsInt(); if (source <= lastSource) throw new IllegalArgumentException("Original entry order changed"); lastSource = source;
                int chance = kind.equals("hook") ? 100 : jo.get("chance").getAsInt(); int minimum = kind.equals("hook") ? 1 : jo.get("minimum").getAsInt(); int bound = kind.equals("hook") ? 1 : jo.get("next_int_bound").getAsInt(); int hookCap = kind.equals("hook") ? jo.get("max_stacks").getAsInt() : 0; Integer bag = jo.has("bag_legacy_id") ? jo.get("bag_legacy_id").getAsInt() : null;
                if (!kind.equals("hook") && !kind.equals("item")) throw new IllegalArgumentException("Unknown loot kind " + kind);
                // The largest count roll can produce is minimum + bound - 1, because
                // nextInt(bound) yields 0 to bound - 1. For example, minimum 2 and bound 3 give
                // counts 2 to 4. That maximum may not exceed 64.
                if (chance < 0 || chance > 100 || minimum < 1 || bound < 1 || Math.addExact(minimum, bound) - 1 > 64 || hookCap < 0 || hookCap > 8) throw new IllegalArgumentException("Invalid legacy chance/count/cap");
                if (bag != null && (bag < 0 || bag >= BAGS.length || !id.toString().equals("lootbags:" + BAGS[bag]) || minimum != 1 || bound != 1)) throw new IllegalArgumentException("Bag rarity/count mapping changed");
                entries.add(new Entry(kind, id, chance, minimum, bound, hookCap, bag, jo.get("original").getAsString())); }
            // Each floor needs exactly one hook, and it must come first.
            if (entries.isEmpty() || !entries.getFirst().kind.equals("hook") || entries.stream().filter(e -> e.kind.equals("hook")).count() != 1) throw new IllegalArgumentException("Exactly one original first hook required"); floors.add(List.copyOf(entries)); }
        return List.copyOf(floors); }
    static <T> List<T> roll(List<Entry> floor, int cap, Random random, Function<Entry, Optional<IntFunction<T>>> stacks, Function<Entry, List<T>> hooks) {
        if (cap < 0 || cap > 8) throw new IllegalArgumentException("Only original surface eight-stack maximum is supported");
        // Entries are taken in order until cap stacks are collected. A hook's list is shuffled and
        // its last element dropped until it fits min(hookCap, remaining room): five candidates
        // with hookCap 3 and an empty output keep three. An item with an empty factory is skipped
        // before any random draw. Otherwise nextInt(100) below chance admits it, with a count of
        // minimum plus nextInt(bound).
        ArrayList<T> out = new ArrayList<>(); for (Entry e : floor) { if (out.size() >= cap) break; if (e.kind.equals("hook")) { ArrayList<T> all = new ArrayList<>(hooks.apply(e)); int allowed = Math.min(e.hookCap, cap - out.size()); while (all.size() > allowed) { Collections.shuffle(all, random); all.removeLast(); } out.addAll(all); } else { Optional<IntFunction<T>> factory = stacks.apply(e); if (factory.isEmpty() || random.nextInt(100) >= e.chance) continue; out.add(factory.get().apply(e.minimum + random.nextInt(e.bound))); } }
        return out; }
}
