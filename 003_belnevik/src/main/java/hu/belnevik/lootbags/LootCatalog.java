/*
 * Builds and serves the per-bag loot pools that decide what opening a bag yields. rebuild clears
 * all shared state, then encodes each configured source loot table to JSON and walks it with scan
 * and scanEntry into a global map of single-item entries. It filters that map with the global
 * blacklist, adds global whitelist entries, and then assembles each bag's list from its weight
 * window, whitelist and blacklist into TABLES. generate later reads TABLES to fill an unopened bag
 * with rolled stacks, so rebuild must run first; until then every bag finds an empty list and
 * generate returns false.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

final class LootCatalog {
  /**
   * Each entry holds either a fixed stack, for which roll randomizes the count, or a one-pool loot
   * table, for which roll keeps only the first produced stack. weight feeds the weighted pick in
   * generate, and id is the key used for merging, replacing and blacklist checks.
   */
  record Entry(String id, int weight, int maxCount, LootTable table, ItemStack fixed) {
    ItemStack roll(ServerLevel level, Vec3 origin) {
      // The count is drawn between the fixed stack's count and maxCount inclusive: with count 2
      // and maxCount 5, nextInt(4) adds 0 to 3, giving 2 to 5. When maxCount is not above the
      // count, the count stays unchanged.
      if (fixed != null)
        return fixed.copyWithCount(
          fixed.getCount() + (maxCount > fixed.getCount() ? level.getRandom().nextInt(maxCount - fixed.getCount() + 1) : 0));
      var params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, origin)
        .create(LootContextParamSets.CHEST);
      ObjectArrayList<ItemStack> items = table.getRandomItems(params);
      return items.isEmpty() ? ItemStack.EMPTY : items.getFirst().copy();
    }
  }

  /**
   * Maps bag id to an immutable entry list, kept in insertion order so tableSizes and the snapshot
   * list bags in configuration order.
   */
  private static final Map<String, List<Entry>> TABLES = new LinkedHashMap<>();
  private static final List<String> SOURCES = List.of("simple_dungeon", "abandoned_mineshaft", "desert_pyramid",
    "jungle_temple", "jungle_temple_dispenser", "stronghold_corridor", "stronghold_crossing", "stronghold_library",
    "village/village_weaponsmith", "end_city_treasure", "nether_bridge", "igloo_chest");
  /**
   * Collects readable reasons why sources or entries were skipped; it is emptied by clear at the
   * start of every rebuild.
   */
  static final List<String> diagnostics = new ArrayList<>();

  /**
   * Also clears the route and recycle state, so a rebuild never mixes results with an earlier one.
   */
  static void clear() {
    GroupLootRoutes.clear();
    TABLES.clear();
    diagnostics.clear();
    RecycleEconomy.clear();
  }

  static boolean enabled(BagDefinition definition) {
    return !TABLES.getOrDefault(definition.id(), List.of()).isEmpty();
  }

  /**
   * Steps run in a fixed order: scan sources, apply the global blacklist, add the global
   * whitelist, build each bag, then derive the recycle and snapshot data from the finished TABLES.
   * A failure while loading or scanning one source is recorded in diagnostics and skips only that
   * source. Invalid whitelist strings throw out of this method, leaving TABLES only partly
   * rebuilt.
   */
  static void rebuild(MinecraftServer server) {
    clear();
    var global = new LinkedHashMap<String, Entry>();
    var ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
    for (var source : NativeConfig.settings().array("ChestGenHooks Dropped")) {
      var id = source.getAsString();
      try {
        var table = server.reloadableRegistries()
          .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id)));
        scan(server, LootTable.DIRECT_CODEC.encodeStart(ops, table).getOrThrow().getAsJsonObject(), global,
          new HashSet<>(), 0);
        ReliquaryChestLoot.scan(server, id, global);
      } catch (Exception e) {
        diagnostics.add("source " + id + ": " + e.getMessage());
      }
    }
    // An entry is dropped when any member id of it matches a blacklist value. A value with a
    // namespace only removes every item of that namespace.
    global.entrySet().removeIf(e -> GroupLootRoutes.any(e.getValue(),
      id -> listed(NativeConfig.settings().array("Global Blacklist"), id)));
    for (var whitelist : NativeConfig.settings().array("Global Whitelist")) {
      var entry = configured(whitelist.isJsonPrimitive() ? whitelist.getAsString() : whitelist.toString(), ops);
      if (entry != null)
        global.put(entry.id(), entry);
    }
    for (var definition : NativeConfig.bags()) {
      var entries = new ArrayList<Entry>();
      // For general bags, a negative minWeight or maxWeight leaves that side of the weight window
      // open.
      if (definition.general())
        for (var entry : global.values())
          if ((definition.minWeight() < 0 || entry.weight() >= definition.minWeight())
            && (definition.maxWeight() < 0 || entry.weight() <= definition.maxWeight()))
            entries.add(entry);
      for (var id : definition.whitelist()) {
        var whitelist = configured(id, ops);
        if (whitelist != null) {
          // Except in "fixed" mode, a bag whitelist entry replaces any imported entry sharing its
          // id. Fixed bags keep both, since each list position fills one slot.
          if (!definition.repeats().equalsIgnoreCase("fixed"))
            entries.removeIf(e -> GroupLootRoutes.any(e, x -> x.equals(whitelist.id())));
          entries.add(whitelist);
        }
      }
      // Setting "enabled" to false removes every entry, which leaves the bag's list empty so
      // enabled() and generate treat it as having no loot.
      entries.removeIf(e -> definition.original().has("enabled") && !definition.original().get("enabled").getAsBoolean()
        || definition.original().getAsJsonArray("blacklist").asList().stream()
          .anyMatch(expected -> GroupLootRoutes.any(e, id -> matches(expected.getAsString(), id))));
      // Summing as long catches totals that would overflow the int total and the nextInt bound
      // computed in generate.
      if (entries.stream().mapToLong(Entry::weight).sum() > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Bag weight total too large: " + definition.id());
      TABLES.put(definition.id(), List.copyOf(entries));
    }
    // Entries listed in several bags appear once per bag in this flattened list.
    RecycleEconomy.rebuild(server,
      TABLES.values().stream().flatMap(List::stream).toList());
    LootSnapshot.rebuild(server, TABLES);
    if (NativeConfig.settings().bool("Verbose Mode") || NativeConfig.settings().bool("Debug Mode")
      || Boolean.getBoolean("lootbags.qa"))
      System.out.println("LOOTBAGS_CATALOG bags=" + TABLES.size() + " imported=" + global.size()
        + " recycle=" + RecycleEconomy.ready + " diagnostics=" + diagnostics.size());
  }

  /**
   * Nested table references raise depth by one each, and the walk stops with an exception past
   * depth 10. That exception is caught per source in rebuild.
   */
  static void scan(MinecraftServer server, JsonObject table, Map<String, Entry> result, Set<String> active, int depth) {
    if (depth > 10)
      throw new IllegalStateException("Loot table reference depth exceeded");
    var ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
    if (!table.has("pools"))
      return;
    for (var pool : table.getAsJsonArray("pools")) {
      var poolObject = pool.getAsJsonObject();
      // The pool's average roll count scales every entry weight in the pool, so pools that roll
      // more often yield heavier entries.
      var rolls = average(poolObject.get("rolls"));
      if (!poolObject.has("entries"))
        continue;
      for (var entry : poolObject.getAsJsonArray("entries"))
        scanEntry(server, entry.getAsJsonObject(), rolls, result, active, depth, ops);
    }
  }

  private static void scanEntry(MinecraftServer server, JsonObject entry, double rolls, Map<String, Entry> result,
      Set<String> active, int depth, RegistryOps<JsonElement> ops) {
    // Handles three kinds of entry: references to other tables, composite entries with children,
    // and plain item entries; all other types are ignored.
    var type = BagDefinition.text(entry, "type", "");
    if (type.equals("minecraft:loot_table")) {
      // A reference that GroupLootRoutes can parse becomes one grouped entry. Routes containing
      // any protected or lootbags item are excluded whole rather than partly.
      var route = GroupLootRoutes.parse(entry, rolls, ops);
      if (route != null) {
        if (GroupLootRoutes.any(route, id -> protectedItem(id) || id.startsWith("lootbags:"))) {
          diagnostics.add("Finite route excluded: protected member " + GroupLootRoutes.key(route));
          return;
        }
        var key = GroupLootRoutes.key(route);
        var previous = result.get(key);
        // When a route key was already imported, the new weight is the integer mean of both, for
        // example 30 and 11 giving 20.
        if (previous != null)
          route = GroupLootRoutes.reweight(route,
            (previous.weight() + route.weight()) / 2);
        result.put(key, route);
        return;
      }
      var reference = entry.get("value");
      if (reference == null)
        reference = entry.get("name");
      // Inline table objects are not expanded, and only their digest is logged.
      if (reference != null && reference.isJsonObject()) {
        diagnostics.add("Unsupported inline loot selector excluded: "
          + GroupLootRoutes.sha(GroupLootRoutes.canonical(reference)));
        return;
      }
      if (reference != null && reference.isJsonPrimitive()) {
        var id = reference.getAsString();
        // Skip tables already on the current reference path to avoid cycles
        if (active.add(id)) {
          var nested = server.reloadableRegistries()
            .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id)));
          scan(server, LootTable.DIRECT_CODEC.encodeStart(ops, nested).getOrThrow().getAsJsonObject(),
            result, active, depth + 1);
          // Removing the id after the nested scan blocks only cycles, so separate branches may
          // still expand the same table again.
          active.remove(id);
        }
      }
      return;
    }
    // Children inherit the parent pool's rolls and depth, so the composite entry adds no level of
    // its own.
    if (entry.has("children")) {
      for (var child : entry.getAsJsonArray("children"))
        scanEntry(server, child.getAsJsonObject(), rolls, result, active, depth, ops);
      return;
    }
    if (!type.equals("minecraft:item") || !entry.has("name"))
      return;
    var item = entry.get("name").getAsString();
    if (protectedItem(item) || item.startsWith("lootbags:"))
      return;
    // The weight is the entry weight times the average rolls, floored: weight 10 in a pool rolling
    // uniform 2 to 4 gives 10 times 3, so 30. A result below 1 drops the entry.
    var weight = (int) Math.floor((entry.has("weight") ? entry.get("weight").getAsInt() : 1) * rolls);
    if (weight < 1)
      return;
    if (!NativeConfig.settings().bool("Disable Enchantment Reduction")
      && hasEnchantmentFunction(entry.get("functions")))
      weight = Math.max(1, weight / 2);
    // Conditions, weight and quality are stripped so the one-entry table always yields this item
    // when rolled, while its functions still apply.
    var copy = entry.deepCopy();
    copy.remove("condition");
    copy.remove("conditions");
    copy.remove("weight");
    copy.remove("quality");
    var singleTable = new JsonObject();
    singleTable.addProperty("type", "minecraft:chest");
    var pool = new JsonObject();
    pool.addProperty("rolls", 1);
    var entries = new JsonArray();
    entries.add(copy);
    pool.add("entries", entries);
    var pools = new JsonArray();
    pools.add(pool);
    singleTable.add("pools", pools);
    try {
      var lootTable = LootTable.DIRECT_CODEC.parse(ops, singleTable).getOrThrow();
      var maxCount = 64;
      var value = new Entry(item, weight, maxCount, lootTable, null);
      var old = result.get(item);
      // A repeated item keeps the table from its first sighting and averages the weights, for
      // example 30 and 10 giving 20.
      if (old != null)
        value = new Entry(item, (old.weight + weight) / 2, maxCount, old.table, null);
      result.put(item, value);
    } catch (Exception e) {
      diagnostics.add("entry " + item + ": " + e.getMessage());
    }
  }

  /**
   * Approximates a number provider by its mean: a plain number as is, min and max by their
   * midpoint so {min 1, max 3} gives 2, or its value field. Anything else, including a missing
   * rolls field, counts as 1.
   */
  private static double average(JsonElement element) {
    if (element == null)
      return 1;
    if (element.isJsonPrimitive())
      return element.getAsDouble();
    var object = element.getAsJsonObject();
    if (object.has("min") && object.has("max"))
      return (average(object.get("min")) + average(object.get("max"))) / 2;
    if (object.has("value"))
      return average(object.get("value"));
    return 1;
  }

  static boolean protectedItem(String id) {
    // With no colon, indexOf returns -1 and the whole id is used as the path.
    var path = id.substring(id.indexOf(':') + 1);
    var tag = TagKey.create(Registries.ITEM, Identifier.parse("lootbags:protected_items"));
    // An item is protected when it is in the lootbags:protected_items tag, has a path ending in
    // _key or smithing_template, contains quest_key, or is one of the listed ids. Unregistered ids
    // can still match by their path.
    return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
      .map(item -> item.builtInRegistryHolder().is(tag)).orElse(false)
      || path.endsWith("_key") || path.contains("quest_key")
      || path.endsWith("smithing_template") || Set.of("minecraft:heavy_core", "minecraft:echo_shard",
        "minecraft:netherite_ingot", "minecraft:netherite_scrap", "minecraft:ancient_debris").contains(id);
  }

  /**
   * A bare namespace such as "minecraft" matches every id in that namespace. Otherwise only the
   * first two parts are compared, so "a:b:c" matches exactly "a:b".
   */
  static boolean matches(String expected, String id) {
    var parts = expected.split(":");
    return parts.length == 1 ? id.startsWith(parts[0] + ":") : id.equals(parts[0] + ":" + parts[1]);
  }

  static boolean listed(JsonArray values, String id) {
    for (var value : values)
      if (value.isJsonPrimitive() && matches(value.getAsString(), id))
        return true;
    return false;
  }

  private static Entry configured(String raw, RegistryOps<JsonElement> ops) {
    // Text not starting with a brace is read in the legacy colon format; otherwise it must be a
    // JSON object with stack and weight and optional min, max and modifier.
    if (!raw.stripLeading().startsWith("{"))
      return legacy(raw, ops);
    var object = JsonParser.parseString(raw).getAsJsonObject();
    var item = ItemStack.CODEC.parse(ops, object.get("stack")).getOrThrow();
    // min defaults to the stack's own count and max to min, so a bare stack gives a fixed count.
    var min = object.has("min") ? object.get("min").getAsInt() : item.getCount();
    var max = object.has("max") ? object.get("max").getAsInt() : min;
    var weight = object.get("weight").getAsInt();
    var id = BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
    // Counts must satisfy 1 <= min <= max <= the smaller of 64 and the item's stack limit, and
    // weight must be at least 1. Protected items and bag items are rejected.
    if (min < 1 || max < min || max > Math.min(64, item.getMaxStackSize()) || weight < 1
      || protectedItem(id) || item.getItem() instanceof BagItem)
      throw new IllegalArgumentException("Invalid native whitelist stack");
    if (object.has("modifier"))
      return modifiedWhitelist(item, min, max, weight, object.get("modifier"), ops);
    // The fixed stack carries min as its count, and roll raises it up to max.
    return new Entry(id, weight, max, null, item.copyWithCount(min));
  }

  // Legacy format: namespace:path:metadata:min:max:weight[:nbt]
  private static Entry legacy(String raw, RegistryOps<JsonElement> ops) {
    // At least six colon parts are required: id namespace and path, metadata, min, max and weight,
    // with an optional seventh part stored as custom data.
    var parts = raw.split(":", 7);
    if (parts.length < 6)
      throw new IllegalArgumentException("Incomplete whitelist: " + raw);
    var id = parts[0] + ":" + parts[1];
    var metadata = Integer.parseInt(parts[2]);
    var min = Integer.parseInt(parts[3]);
    var max = Integer.parseInt(parts[4]);
    var weight = Integer.parseInt(parts[5]);
    ItemStack stack;
    // For the bag item, metadata selects which bag definition the stack represents.
    if (id.equals("lootbags:itemlootbag"))
      stack = LootBagsPort.bag(BagDefinition.byLegacy(metadata));
    else {
      if (id.equals("minecraft:bed"))
        id = "minecraft:white_bed";
      if (id.equals("minecraft:spawn_egg"))
        id = "minecraft:" + (raw.contains("118|74|44|97") ? "bat" : "chicken") + "_spawn_egg";
      Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id));
      if (item.isEmpty())
        throw new IllegalArgumentException("Unregistered whitelist item: " + id);
      stack = new ItemStack(item.get(), min);
    }
    // The count check uses the stack's own limit, which for lootbags items is the bag stack rather
    // than a registry lookup.
    if (min < 1 || max < min || max > stack.getMaxStackSize() || weight < 1)
      throw new IllegalArgumentException("Whitelist count exceeds native stack limit: " + raw);
    if (parts[1].equals("bed"))
      stack.set(DataComponents.CUSTOM_NAME, Component.literal("Not A Bed"));
    // The seventh part is kept verbatim under a custom data key on the stack.
    CompoundTag data = StackOps.data(stack);
    if (parts.length > 6) {
      data.putString("lootbags_legacy_whitelist_nbt", parts[6]);
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }
    // A count range becomes a one-entry table with a uniform set_count, so each roll draws between
    // min and max. Equal counts, and all lootbags items, stay fixed stacks.
    if (min != max && !id.startsWith("lootbags:")) {
      var singleTable = new JsonObject();
      singleTable.addProperty("type", "minecraft:chest");
      var pool = new JsonObject();
      pool.addProperty("rolls", 1);
      var entry = new JsonObject();
      entry.addProperty("type", "minecraft:item");
      entry.addProperty("name", id);
      var count = new JsonObject();
      count.addProperty("type", "minecraft:set_count");
      var uniform = new JsonObject();
      uniform.addProperty("type", "minecraft:uniform");
      uniform.addProperty("min", min);
      uniform.addProperty("max", max);
      count.add("count", uniform);
      var functions = new JsonArray();
      functions.add(count);
      var component = ItemStack.CODEC.encodeStart(ops, stack).getOrThrow().getAsJsonObject();
      if (component.has("components")) {
        var set = new JsonObject();
        set.addProperty("type", "minecraft:set_components");
        set.add("components", component.get("components").deepCopy());
        functions.add(set);
      }
      entry.add("functions", functions);
      var entries = new JsonArray();
      entries.add(entry);
      pool.add("entries", entries);
      var pools = new JsonArray();
      pools.add(pool);
      singleTable.add("pools", pools);
      return new Entry(id, weight, max,
        LootTable.DIRECT_CODEC.parse(ops, singleTable).getOrThrow(), null);
    }
    return new Entry(id, weight, max, null, stack);
  }

  /**
   * Returns true for already opened stacks without rolling again, and false when the stack is not
   * a single bag or its bag has no entries. Otherwise it fills the bag's contents and returns
   * true.
   */
  static boolean generate(ServerLevel level, ItemStack item, Vec3 origin) {
    if (StackOps.opened(item))
      return true;
    if (!(item.getItem() instanceof BagItem bagItem) || item.getCount() != 1)
      return false;
    var definition = NativeConfig.rule(bagItem.definition);
    var entries = TABLES.getOrDefault(definition.id(), List.of());
    if (entries.isEmpty())
      return false;
    // The slot count is drawn uniformly from min to max inclusive.
    var target = definition.min()
      + level.getRandom().nextInt(definition.max() - definition.min() + 1);
    var generated = new ArrayList<ItemStack>();
    var totalWeight = entries.stream().mapToInt(Entry::weight).sum();
    for (var slot = 0; slot < target; slot++) {
      ItemStack result = ItemStack.EMPTY;
      // Each slot gets up to maxRerolls attempts. A slot whose attempts all end empty, protected
      // or duplicated is stored as an empty stack.
      for (var reroll = 0; reroll < NativeConfig.settings().maxRerolls(); reroll++) {
        Entry selected = null;
        if (!definition.repeats().equalsIgnoreCase("fixed")) {
          // Weighted pick; falls back to the last entry
          var value = level.getRandom().nextInt(totalWeight);
          selected = entries.getLast();
          for (var entry : entries)
            if ((value -= entry.weight) < 0) {
              selected = entry;
              break;
            }
        } else if (slot < entries.size())
          selected = entries.get(slot);
        else
          break;
        result = selected.roll(level, origin);
        if (result.isEmpty())
          continue;
        // Rolled stacks are checked again, so a protected item produced by any table or fixed
        // stack is discarded and rerolled.
        if (protectedItem(BuiltInRegistries.ITEM.getKey(result.getItem()).toString())) {
          result = ItemStack.EMPTY;
          continue;
        }
        var item2 = rolledItem(result);
        var metadata = result.getDamageValue();
        // Repeat modes "none" and "fixed" allow duplicates. "metadata" rejects a stack only when
        // its item and damage value both match an earlier slot, and any other mode rejects on the
        // item alone.
        var duplicate = !definition.repeats().equalsIgnoreCase("none")
          && !definition.repeats().equalsIgnoreCase("fixed")
          && generated.stream().anyMatch(x -> x.getItem() == item2
            && (!definition.repeats().equals("metadata") || x.getDamageValue() == metadata));
        if (duplicate)
          result = ItemStack.EMPTY;
        else
          break;
      }
      generated.add(result);
    }
    // The content list is padded with empty stacks to at least five entries before it is passed to
    // StackOps.contents.
    while (generated.size() < 5)
      generated.add(ItemStack.EMPTY);
    StackOps.contents(item, generated);
    return true;
  }

  private static Item rolledItem(ItemStack item) {
    return item.getItem();
  }

  /**
   * Returns a new map of entry counts per bag, in TABLES order, so callers can change it without
   * touching the catalog.
   */
  static Map<String, Integer> tableSizes() {
    var result = new LinkedHashMap<String, Integer>();
    TABLES.forEach((id, entries) -> result.put(id, entries.size()));
    return result;
  }

  /**
   * Searches lists and sequence functions recursively for an enchanting function. Any other object
   * counts as non-enchanting, and a bare string or number throws.
   */
  private static boolean hasEnchantmentFunction(JsonElement element) {
    if (element == null || element.isJsonNull())
      return false;
    if (element.isJsonArray()) {
      for (var child : element.getAsJsonArray())
        if (hasEnchantmentFunction(child))
          return true;
      return false;
    }
    if (!element.isJsonObject())
      throw new IllegalArgumentException("Unresolved loot modifier reference: " + element);
    var object = element.getAsJsonObject();
    var type = BagDefinition.text(object, "type", BagDefinition.text(object, "function", ""));
    if (type.equals("minecraft:enchant_randomly") || type.equals("minecraft:enchant_with_levels"))
      return true;
    if (type.equals("minecraft:sequence"))
      return hasEnchantmentFunction(object.get("functions"));
    return false;
  }

  /**
   * Accepts only inline set_damage, enchant_with_levels and enchant_randomly objects, each with
   * its own allowed keys. Arrays hold at most 16 items per level and are checked element by
   * element.
   */
  static void whitelistModifier(JsonElement element) {
    if (element.isJsonArray()) {
      if (element.getAsJsonArray().size() > 16)
        throw new IllegalArgumentException("Too many whitelist modifiers");
      for (var value : element.getAsJsonArray())
        whitelistModifier(value);
      return;
    }
    if (!element.isJsonObject())
      throw new IllegalArgumentException("Expected inline whitelist modifier");
    var type = BagDefinition.text(element.getAsJsonObject(), "type", "");
    if (!Set.of("minecraft:set_damage", "minecraft:enchant_with_levels",
        "minecraft:enchant_randomly").contains(type))
      throw new IllegalArgumentException("Unsupported whitelist modifier: " + type);
    var allowed = switch (type) {
      case "minecraft:set_damage" -> Set.of("type", "damage", "add");
      case "minecraft:enchant_with_levels" -> Set.of("type", "levels", "options");
      default -> Set.of("type", "options", "only_compatible");
    };
    for (var key : element.getAsJsonObject().keySet())
      if (!allowed.contains(key))
        throw new IllegalArgumentException("Unknown whitelist modifier key: " + key);
  }

  /**
   * Turns a validated whitelist stack into a one-entry table. Function order is count first, then
   * the stack's encoded components, then the configured modifiers, so enchanting and damage apply
   * on top of the copied components.
   */
  private static Entry modifiedWhitelist(ItemStack item, int min, int max, int weight, JsonElement modifier,
      RegistryOps<JsonElement> ops) {
    whitelistModifier(modifier);
    var component = ItemStack.CODEC.encodeStart(ops, item).getOrThrow().getAsJsonObject();
    var functions = new JsonArray();
    // A count of exactly 1 needs no set_count. Equal counts use a constant, and a range uses
    // uniform min to max.
    if (min != 1 || max != 1) {
      var set = new JsonObject();
      set.addProperty("type", "minecraft:set_count");
      if (min == max)
        set.addProperty("count", min);
      else {
        var count = new JsonObject();
        count.addProperty("type", "minecraft:uniform");
        count.addProperty("min", min);
        count.addProperty("max", max);
        set.add("count", count);
      }
      functions.add(set);
    }
    if (component.has("components")) {
      var set = new JsonObject();
      set.addProperty("type", "minecraft:set_components");
      set.add("components", component.get("components").deepCopy());
      functions.add(set);
    }
    if (modifier.isJsonArray())
      modifier.getAsJsonArray().forEach(x -> functions.add(x.deepCopy()));
    else
      functions.add(modifier.deepCopy());
    var entry = new JsonObject();
    entry.addProperty("type", "minecraft:item");
    var rawId = BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
    entry.addProperty("name", rawId);
    entry.add("functions", functions);
    var pool = new JsonObject();
    pool.addProperty("rolls", 1);
    var entries = new JsonArray();
    entries.add(entry);
    pool.add("entries", entries);
    var pools = new JsonArray();
    pools.add(pool);
    var table = new JsonObject();
    table.addProperty("type", "minecraft:chest");
    table.add("pools", pools);
    return new Entry(rawId, weight, max,
      LootTable.DIRECT_CODEC.parse(ops, table).getOrThrow(), null);
  }
}
