// Stand-in for Minecraft's LootTable: pools of weighted item entries rolled into stacks.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** One pool: rolled `rolls` times, each roll picks an entry by weight and gives min..max of its item. */
    public record Pool(int rolls, List<Entry> entries) {}
    public record Entry(Item item, int weight, int min, int max) {}

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) { this.pools = List.copyOf(pools); }

    /** The same roll, drawing from a random seeded with the seed. */
    public it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return modified(new LootContext(params, net.minecraft.util.RandomSource.create(seed)));
    }

    public it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return modified(new LootContext(params, params.getLevel().getRandom()));
    }

    /** The roll, then each of the server's global loot modifiers in turn (Forge). */
    private it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> modified(LootContext context) {
        var loot = roll(context.getParams(), context.getRandom());
        for (var modifier : context.getLevel().getServer().getLootModifierManager().getAllLootMods()) loot = modifier.apply(this, loot, context);
        return loot;
    }

    private it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> roll(LootParams params, net.minecraft.util.RandomSource random) {
        it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> out = new it.unimi.dsi.fastutil.objects.ObjectArrayList<>();
        if (data != null) {
            LootData.rollTable(data, params, random, out, 0);
            return out;
        }
        for (Pool pool : pools) {
            int total = pool.entries().stream().mapToInt(Entry::weight).sum();
            for (int r = 0; r < pool.rolls() && total > 0; r++) {
                int roll = random.nextInt(total);
                for (Entry entry : pool.entries()) {
                    if ((roll -= entry.weight()) >= 0) continue;
                    int count = entry.min() + (entry.max() > entry.min() ? random.nextInt(entry.max() - entry.min() + 1) : 0);
                    if (count > 0) out.add(new ItemStack(entry.item(), count));
                    break;
                }
            }
        }
        return out;
    }

    /** The table's data form when it was decoded from data; such a table rolls by reading it (see LootData). */
    private com.google.gson.JsonObject data;

    private LootTable(com.google.gson.JsonObject data) {
        this(List.of());
        this.data = data;
    }

    /** A table as data: {pools: [{rolls, entries: [{type, name, weight, functions}]}]}; decoded tables keep their data. */
    public static final com.mojang.serialization.Codec<LootTable> DIRECT_CODEC = com.mojang.serialization.Codec.PASSTHROUGH.comapFlatMap(
            dynamic -> {
                com.google.gson.JsonElement json = dynamic.convert(com.mojang.serialization.JsonOps.INSTANCE).getValue();
                // Any JSON object is accepted and kept as is, so unknown entry, condition or
                // function types are not reported here, unlike the game's codec, which rejects
                // them.
                return json.isJsonObject() ? com.mojang.serialization.DataResult.success(new LootTable(json.getAsJsonObject().deepCopy()))
                        : com.mojang.serialization.DataResult.error(() -> "Not a loot table: " + json);
            },
            table -> new com.mojang.serialization.Dynamic<>(com.mojang.serialization.JsonOps.INSTANCE, table.toJson()));

    private com.google.gson.JsonObject toJson() {
        if (data != null) return data.deepCopy();
        com.google.gson.JsonArray pools = new com.google.gson.JsonArray();
        for (Pool pool : this.pools) {
            com.google.gson.JsonArray entries = new com.google.gson.JsonArray();
            for (Entry entry : pool.entries()) entries.add(LootData.itemEntry(entry));
            com.google.gson.JsonObject object = new com.google.gson.JsonObject();
            object.addProperty("rolls", pool.rolls());
            object.add("entries", entries);
            pools.add(object);
        }
        com.google.gson.JsonObject table = new com.google.gson.JsonObject();
        table.add("pools", pools);
        return table;
    }

    /** A table key, saved as its id. */
    public static final com.mojang.serialization.Codec<net.minecraft.resources.ResourceKey<LootTable>> KEY_CODEC =
            net.minecraft.resources.ResourceKey.codec(net.minecraft.core.registries.Registries.LOOT_TABLE);

    private net.minecraft.resources.Identifier lootTableId;

    /** The id the table was loaded under (Forge keeps it on the table). */
    public net.minecraft.resources.Identifier getLootTableId() { return lootTableId; }

    public void setLootTableId(net.minecraft.resources.Identifier id) {
        if (lootTableId != null) throw new IllegalStateException("Loot table id already set: " + lootTableId);
        lootTableId = id;
    }

    /** Rolls the table with the context's parameters and random, without the loot modifiers, handing each stack to the consumer. */
    public void getRandomItemsRaw(LootContext context, java.util.function.Consumer<ItemStack> output) {
        roll(context.getParams(), context.getRandom()).forEach(output);
    }
    /** Reads table data the way the game rolls it: pools, weighted entries, nested tables and count/damage/component functions. */
    private static final class LootData {
        static com.google.gson.JsonObject itemEntry(Entry entry) {
            com.google.gson.JsonObject object = new com.google.gson.JsonObject();
            object.addProperty("type", "minecraft:item");
            object.addProperty("name", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(entry.item()).toString());
            object.addProperty("weight", entry.weight());
            com.google.gson.JsonObject count = new com.google.gson.JsonObject();
            count.addProperty("type", "minecraft:uniform");
            count.addProperty("min", entry.min());
            count.addProperty("max", entry.max());
            com.google.gson.JsonObject setCount = new com.google.gson.JsonObject();
            setCount.addProperty("type", "minecraft:set_count");
            setCount.add("count", count);
            com.google.gson.JsonArray functions = new com.google.gson.JsonArray();
            functions.add(setCount);
            object.add("functions", functions);
            return object;
        }

        static void rollTable(com.google.gson.JsonObject table, LootParams params, net.minecraft.util.RandomSource random, List<ItemStack> out, int depth) {
            if (depth > 32 || !table.has("pools")) return;
            for (com.google.gson.JsonElement element : table.getAsJsonArray("pools")) {
                com.google.gson.JsonObject pool = element.getAsJsonObject();
                if (!pool.has("entries") || !passes(pool, params, random)) continue;
                // The pool's bonus_rolls is ignored here; the game adds the bonus rolls times the
                // luck.
                int rolls = (int) number(pool.get("rolls"), random, 1, true);
                List<com.google.gson.JsonObject> entries = new ArrayList<>();
                for (com.google.gson.JsonElement entry : pool.getAsJsonArray("entries")) entries.add(entry.getAsJsonObject());
                for (int r = 0; r < rolls; r++) {
                    List<com.google.gson.JsonObject> live = entries.stream().filter(entry -> passes(entry, params, random)).toList();
                    int total = live.stream().mapToInt(LootData::weight).sum();
                    if (total <= 0) continue;
                    int pick = random.nextInt(total);
                    for (com.google.gson.JsonObject entry : live) {
                        if ((pick -= weight(entry)) >= 0) continue;
                        expand(entry, params, random, out, depth);
                        break;
                    }
                }
            }
        }

        /**
         * An entry's quality is ignored here, where the game adds its quality times the luck to
         * the weight.
         */
        static int weight(com.google.gson.JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

        /** random_chance, killed_by_player, random_chance_with_enchanted_bonus and match_tool (by enchantment levels) are judged; other conditions pass. */
        static boolean passes(com.google.gson.JsonObject object, LootParams params, net.minecraft.util.RandomSource random) {
            for (String key : List.of("conditions", "condition")) {
                if (!object.has(key)) continue;
                com.google.gson.JsonElement value = object.get(key);
                for (com.google.gson.JsonElement condition : value.isJsonArray() ? value.getAsJsonArray() : List.of(value)) {
                    com.google.gson.JsonObject c = condition.getAsJsonObject();
                    boolean failed = switch (text(c, "condition")) {
                        case "minecraft:random_chance" -> random.nextFloat() >= number(c.get("chance"), random, 1);
                        case "minecraft:killed_by_player" -> params.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER) == null;
                        case "minecraft:random_chance_with_enchanted_bonus" -> random.nextFloat() >= enchantedChance(c, params, random);
                        case "minecraft:match_tool" -> !toolMatches(c.getAsJsonObject("predicate"), params);
                        // Any other condition, such as inverted, any_of, table_bonus or
                        // entity_properties, passes here, where the game evaluates it.
                        default -> false;
                    };
                    if (failed) return false;
                }
            }
            return true;
        }

        /** The unenchanted chance, or at an enchantment level of the attacker's a linear {base, per_level_above_first} (or fixed) chance. */
        static double enchantedChance(com.google.gson.JsonObject condition, LootParams params, net.minecraft.util.RandomSource random) {
            int level = params.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY) instanceof net.minecraft.world.entity.LivingEntity attacker
                    ? params.getLevel().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(net.minecraft.resources.Identifier.parse(text(condition, "enchantment")))
                            .map(enchantment -> net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentLevel(enchantment, attacker)).orElse(0) : 0;
            if (level <= 0) return number(condition.get("unenchanted_chance"), random, 0);
            com.google.gson.JsonElement chance = condition.get("enchanted_chance");
            if (!chance.isJsonObject() || !chance.getAsJsonObject().has("base")) return number(chance, random, 0);
            return number(chance.getAsJsonObject().get("base"), random, 0) + (level - 1) * number(chance.getAsJsonObject().get("per_level_above_first"), random, 0);
        }

        /** The tool's level of an enchantment by id (0 without a tool or that enchantment). */
        static int toolLevel(String enchantment, LootParams params) {
            ItemStack tool = params.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL);
            return tool == null ? 0 : params.getLevel().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(net.minecraft.resources.Identifier.parse(enchantment))
                    .map(holder -> net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(holder, tool)).orElse(0);
        }

        /** An item predicate on the tool: each {enchantments, levels: {min}} of its minecraft:enchantments must hold. */
        static boolean toolMatches(com.google.gson.JsonObject predicate, LootParams params) {
            // Only the minecraft:enchantments sub-predicate and its level minimum are checked, so
            // item, tag, count and level-maximum parts pass unchecked, and a predicate without
            // enchantments passes even with no tool, unlike the game, where match_tool needs a
            // tool.
            if (predicate == null || !predicate.has("predicates")) return true;
            com.google.gson.JsonElement wanted = predicate.getAsJsonObject("predicates").get("minecraft:enchantments");
            if (wanted == null) return true;
            for (com.google.gson.JsonElement element : wanted.getAsJsonArray()) {
                com.google.gson.JsonObject entry = element.getAsJsonObject();
                double min = entry.has("levels") && entry.get("levels").isJsonObject() ? number(entry.getAsJsonObject("levels").get("min"), null, 1) : 1;
                if (toolLevel(text(entry, "enchantments"), params) < Math.max(1, min)) return false;
            }
            return true;
        }

        static String text(com.google.gson.JsonObject object, String key) { return object.has(key) ? object.get(key).getAsString() : ""; }

        static void expand(com.google.gson.JsonObject entry, LootParams params, net.minecraft.util.RandomSource random, List<ItemStack> out, int depth) {
            switch (text(entry, "type")) {
                case "minecraft:item" -> {
                    var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(net.minecraft.resources.Identifier.parse(text(entry, "name")));
                    if (item.isEmpty()) return;
                    ItemStack stack = new ItemStack(item.get());
                    if (entry.has("functions")) stack = apply(entry.get("functions"), stack, params, random);
                    // Oversized stacks are added whole here; the game splits them into stacks of
                    // at most the item's maximum size.
                    if (!stack.isEmpty()) out.add(stack);
                }
                case "minecraft:loot_table" -> {
                    com.google.gson.JsonElement value = entry.has("value") ? entry.get("value") : entry.get("name");
                    if (value == null) return;
                    if (value.isJsonObject()) { rollTable(value.getAsJsonObject(), params, random, out, depth + 1); return; }
                    LootTable nested = net.minecraft.server.ReloadableServerRegistries.lootTable(params.getLevel().registryAccess(),
                            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, net.minecraft.resources.Identifier.parse(value.getAsString())));
                    if (nested.data != null) rollTable(nested.data, params, random, out, depth + 1);
                    else out.addAll(nested.roll(params, random));
                }
                case "minecraft:alternatives" -> {
                    for (com.google.gson.JsonElement child : entry.getAsJsonArray("children"))
                        if (passes(child.getAsJsonObject(), params, random)) { expand(child.getAsJsonObject(), params, random, out, depth); return; }
                }
                // A sequence is handled like a group here: a child that fails its conditions is
                // skipped, where the game's sequence stops at the first such child.
                case "minecraft:group", "minecraft:sequence" -> {
                    for (com.google.gson.JsonElement child : entry.getAsJsonArray("children"))
                        if (passes(child.getAsJsonObject(), params, random)) expand(child.getAsJsonObject(), params, random, out, depth);
                }
                // Entries of other types, such as minecraft:tag or minecraft:dynamic, give nothing
                // here, unlike the game.
                default -> { }
            }
        }

        /** set_count, set_damage, set_components, copy_components (from the block entity) and apply_bonus (ore_drops) change the stack; sequences run in order; other functions leave it as is. */
        static ItemStack apply(com.google.gson.JsonElement functions, ItemStack stack, LootParams params, net.minecraft.util.RandomSource random) {
            for (com.google.gson.JsonElement element : functions.isJsonArray() ? functions.getAsJsonArray() : List.of(functions)) {
                com.google.gson.JsonObject function = element.getAsJsonObject();
                if (!passes(function, params, random)) continue;
                switch (text(function, function.has("function") ? "function" : "type")) {
                    case "minecraft:set_count" -> {
                        int count = (int) number(function.get("count"), random, 1, true);
                        stack.setCount((function.has("add") && function.get("add").getAsBoolean() ? stack.getCount() : 0) + count);
                    }
                    case "minecraft:set_damage" -> {
                        if (stack.getMaxDamage() <= 0) break;
                        float fraction = (float) number(function.get("damage"), random, 1);
                        float current = function.has("add") && function.get("add").getAsBoolean() ? 1F - (float) stack.getDamageValue() / stack.getMaxDamage() : 0F;
                        stack.setDamageValue(net.minecraft.util.Mth.floor((1F - Math.max(0F, Math.min(1F, current + fraction))) * stack.getMaxDamage()));
                    }
                    case "minecraft:set_components" -> {
                        com.google.gson.JsonObject saved = new com.google.gson.JsonObject();
                        saved.addProperty("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                        saved.addProperty("count", stack.getCount());
                        saved.add("components", function.get("components"));
                        var ops = params.getLevel().registryAccess().createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE);
                        stack = ItemStack.CODEC.parse(ops, saved).result().orElse(stack);
                    }
                    case "minecraft:copy_components" -> {
                        if (!"block_entity".equals(text(function, "source"))
                                || !(params.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY) instanceof net.minecraft.world.level.block.entity.BlockEntity entity)) break;
                        var from = entity.collectComponents();
                        for (var type : from.keySet()) {
                            var id = new com.google.gson.JsonPrimitive(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
                            if ((!function.has("include") || function.getAsJsonArray("include").contains(id)) && !(function.has("exclude") && function.getAsJsonArray("exclude").contains(id)))
                                copy(stack, type, from);
                        }
                    }
                    case "minecraft:sequence" -> stack = apply(function.get("functions"), stack, params, random);
                    case "minecraft:apply_bonus" -> {
                        // The ore_drops formula: the count times one more than max(0, nextInt(level + 2) - 1).
                        int level = toolLevel(text(function, "enchantment"), params);
                        // Only the ore_drops formula is applied; binomial_with_bonus_count and
                        // uniform_bonus_count leave the count unchanged here, unlike the game.
                        if ("minecraft:ore_drops".equals(text(function, "formula")) && level > 0)
                            stack.setCount(stack.getCount() * (Math.max(0, random.nextInt(level + 2) - 1) + 1));
                    }
                    // Other functions, such as explosion_decay, enchant_randomly or furnace_smelt,
                    // leave the stack unchanged here, where the game applies them.
                    default -> { }
                }
            }
            return stack;
        }

        static <T> void copy(ItemStack stack, net.minecraft.core.component.DataComponentType<T> type, net.minecraft.core.component.DataComponentGetter from) { stack.set(type, from.get(type)); }

        /** A number provider: a constant, uniform {min, max}, constant {value} or binomial {n, p}; whole numbers when rolled as a count. */
        static double number(com.google.gson.JsonElement provider, net.minecraft.util.RandomSource random, double fallback) {
            return number(provider, random, fallback, false);
        }

        static double number(com.google.gson.JsonElement provider, net.minecraft.util.RandomSource random, double fallback, boolean whole) {
            if (provider == null || provider.isJsonNull()) return fallback;
            if (provider.isJsonPrimitive()) return whole ? Math.round(provider.getAsDouble()) : provider.getAsDouble();
            com.google.gson.JsonObject object = provider.getAsJsonObject();
            if (text(object, "type").equals("minecraft:binomial")) {
                int n = (int) number(object.get("n"), random, 0, true);
                int hits = 0;
                double p = number(object.get("p"), random, 0);
                for (int i = 0; i < n; i++) if (random.nextDouble() < p) hits++;
                return hits;
            }
            if (object.has("min") && object.has("max")) {
                double min = number(object.get("min"), random, 0), max = number(object.get("max"), random, 0);
                if (!whole) return min + random.nextDouble() * (max - min);
                int low = (int) Math.floor(min), high = (int) Math.floor(max);
                return high <= low ? low : low + random.nextInt(high - low + 1);
            }
            // Other provider types, such as minecraft:score or minecraft:storage, give the
            // fallback here, where the game reads a scoreboard or command storage.
            return object.has("value") ? number(object.get("value"), random, fallback, whole) : fallback;
        }
    }
}
