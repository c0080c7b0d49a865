/*
 * Maps AbyssalCraft blocks into the audit's economy graph as world-block nodes with place and
 * break edges. Every loot table must fit a narrow set of accepted shapes, and anything else throws
 * IllegalStateException. bind drives the pass: it walks the block registry and encodes each
 * runtime loot table to JSON. Slabs then go through bindSlab, and other blocks go through
 * tableVariants and entryVariants, which expand pools into every possible drop list. itemStateNode
 * and itemFacetPrototype tie the idol and double-slab stacks to item nodes and must round-trip,
 * and all encoded tables feed one fingerprint so any runtime loot change shows in the audit data.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvadex.abyssalcraft.api.energy.IEnergyCollector;

import hu.belnevik.abyssal.forge.NativeDarklandsIdol;
import hu.belnevik.abyssal.forge.NativeEnergyBankBlock;
import hu.belnevik.abyssal.forge.NativeEnergyNodeBlock;
import hu.belnevik.abyssal.forge.NativeEnergyRelayBlock;
import hu.belnevik.abyssal.forge.NativePotentialEnergy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootTable;

/** Fails on unreviewed block loot and emits exact source-table composition. */
final class AbyssalBlockEconomy {
    /**
     * Registry id shared by the idol block and its item; the idol drop edge and itemStateNode both
     * emit this id as the item node.
     */
    static final String IDOL = "abyssalcraft:idol_of_fading";

    /**
     * Prefix keeping placed-block nodes apart from item nodes, e.g. abyssalcraft:dsglow becomes
     * worldblock/abyssalcraft:dsglow.
     */
    static String world(String id) { return "worldblock/" + id; }

    /**
     * Needs audit.server with reloadable registries loaded, since every abyssalcraft block's loot
     * table is read from them; any unaccepted shape aborts the whole pass by exception.
     */
    static void bind(PackRecipeAudit audit) {
        JsonObject seal = new JsonObject();
        int tables = 0;
        // Each new Darklands block gets an input-free source edge yielding one world node; a
        // missing registry entry fails here before any loot is read.
        for (String id : DARKLANDS_NEW) {
            check(BuiltInRegistries.BLOCK.containsKey(Identifier.parse(id)), "Missing original Darklands material " + id);
            audit.graph.add("abyssal/darklands/natural-building/" + id, List.of(), List.of(PackRecipeAudit.one(world(id), 1L)));
        }
        // Idol item checks run before the registry walk, so a changed idol fails the pass before
        // any of its edges are added.
        verifyIdolProjection(audit);
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier key = BuiltInRegistries.BLOCK.getKey(block);
            // Only this namespace is walked; vanilla world nodes exist only where written out
            // below, as with cobblestone.
            if (!key.getNamespace().equals("abyssalcraft")) continue;
            String id = key.toString();
            String node = world(id);
            // A value already on the graph wins; otherwise the node is seeded with 1_000_000. This
            // also seeds the single-slab node that bindSlab uses without seeding it.
            audit.graph.values.putIfAbsent(node, 1_000_000L);
            // Slab tables are still sealed and counted, but their drops come from bindSlab's fixed
            // edges, because entryVariants reads set_count without its condition and would treat
            // the conditioned count of 2 as unconditional.
            if (SLABS.contains(id)) {
                LootTable table = audit.server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("abyssalcraft", "blocks/" + key.getPath())));
                JsonObject tableJson = LootTable.DIRECT_CODEC.encodeStart(audit.ops, table).getOrThrow().getAsJsonObject();
                seal.add(id, tableJson);
                tables++;
                bindSlab(audit, block, tableJson, id);
                continue;
            }
            Item item = block.asItem();
            // Blocks whose asItem is AIR get no place edge, so their world node is reached only
            // through other edges.
            if (item != Items.AIR) audit.graph.add("abyssal/place/" + id, List.of(PackRecipeAudit.one(PackRecipeAudit.id(item), 1L)), List.of(PackRecipeAudit.one(node, 1L)));
            LootTable table = audit.server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("abyssalcraft", "blocks/" + key.getPath())));
            // Encoding through audit.ops gives the JSON that the checks below parse and that the
            // seal hashes.
            JsonObject tableJson = LootTable.DIRECT_CODEC.encodeStart(audit.ops, table).getOrThrow().getAsJsonObject();
            seal.add(id, tableJson);
            tables++;
            // Energy blocks drop their own item one-to-one whatever the encoded table lists;
            // without an item there would be nothing to drop, so that case throws.
            if (block instanceof NativeEnergyBankBlock || block instanceof NativeEnergyNodeBlock || block instanceof NativeEnergyRelayBlock) {
                if (item == Items.AIR) throw new IllegalStateException("energy block without item " + id);
                audit.graph.add("abyssal/native-energy-drop/" + id, List.of(PackRecipeAudit.one(node, 1L)), List.of(PackRecipeAudit.one(PackRecipeAudit.id(item), 1L)));
            } else if (block instanceof NativeDarklandsIdol.IdolBlock) {
                // The idol is accepted only under exactly IDOL with exactly the IdolItem class;
                // its output node is the block id, which equals the item id.
                check(id.equals(IDOL) && item.getClass() == NativeDarklandsIdol.IdolItem.class, "Unknown original idol implementation");
                audit.graph.add("abyssal/native-idol-preserving-drop/" + id, List.of(PackRecipeAudit.one(node, 1L)), List.of(PackRecipeAudit.one(id, 1L)));
            } else if (DARKLANDS_NEW.contains(id)) {
                // New Darklands non-slabs must resolve to exactly one drop list and get one
                // unnumbered edge; any second variant fails.
                List<List<EconomyGraph.Term>> variants = tableVariants(tableJson);
                check(variants.size() == 1, "New Darklands non-slab loot alternatives changed");
                audit.graph.add("abyssal/block-loot/" + id, List.of(PackRecipeAudit.one(node, 1L)), variants.get(0));
            } else {
                // Other blocks get one edge per variant, suffixed /0, /1 and so on in
                // tableVariants order; an alternatives entry with two item children yields .../0
                // and .../1.
                int variant = 0;
                for (List<EconomyGraph.Term> output : tableVariants(tableJson)) {
                    audit.graph.add("abyssal/block-loot/" + id + "/" + variant++, List.of(PackRecipeAudit.one(node, 1L)), output);
                }
            }
        }
        // Placed cobblestone gets its own seeded world node, because the ritual formation edge
        // consumes world cobblestone rather than the item.
        String cobble = world("minecraft:cobblestone");
        audit.graph.values.putIfAbsent(cobble, 1_000_000L);
        audit.graph.add("abyssal/place-formation-cobble", List.of(PackRecipeAudit.one("minecraft:cobblestone", 1L)), List.of(PackRecipeAudit.one(cobble, 1L)));
        // Nine placed cobblestone become one altar plus eight pedestal world nodes, nine blocks in
        // and nine out.
        audit.graph.add("abyssal/form-ritual-surfaces", List.of(PackRecipeAudit.one(cobble, 9L)), List.of(PackRecipeAudit.one(world("abyssalcraft:ritualaltar"), 1L), PackRecipeAudit.one(world("abyssalcraft:ritualpedestal"), 8L)));
        audit.graph.add("abyssal/form-basic-place-of-power", List.of(PackRecipeAudit.one(world("abyssalcraft:monolithstone"), 1L)), List.of(PackRecipeAudit.one(world("abyssalcraft:multi_block"), 1L)));
        AbyssalFluidEconomy.bind(audit);
        // The fingerprint covers every sealed table, slabs included, keyed by block id; tables is
        // the same count.
        audit.dataFingerprints.put("abyssal/block_loot", PackRecipeAudit.jsonHash(seal));
        audit.registries.put("abyssal_block_loot", tables);
        audit.notes.add("Abyssal block loot: exact runtime tables; separate world nodes, native energy drop identity, Fortune <=510 / ore multiplier <=511; Coralium source/flow and cstone growth included by source-pinned adapter; other mob reproduction requires separate binding.");
    }

    /**
     * Each pool contributes one of its entry variants, and pools combine as a cross product
     * starting from one empty list, so a table without pools yields [[]]. Example: pool A giving
     * [x] or [y] and pool B giving [z] or [] yields [x,z], [x], [y,z], [y].
     */
    static List<List<EconomyGraph.Term>> tableVariants(JsonObject table) {
        rejectFunctions(table);
        var combined = new java.util.ArrayList<List<EconomyGraph.Term>>();
        combined.add(List.of());
        if (!table.has("pools")) return combined;
        for (var raw : table.getAsJsonArray("pools")) {
            JsonObject pool = raw.getAsJsonObject();
            rejectFunctions(pool);
            // Rolls must be a plain number equal to 1, and provider objects are rejected, since
            // the product models exactly one draw per pool.
            if (!pool.has("rolls") || !pool.get("rolls").isJsonPrimitive() || pool.get("rolls").getAsInt() != 1) throw new IllegalStateException("unreviewed block pool rolls " + pool);
            if (pool.has("bonus_rolls") && pool.get("bonus_rolls").getAsDouble() != 0D) throw new IllegalStateException("unreviewed bonus rolls");
            var variants = new java.util.ArrayList<List<EconomyGraph.Term>>();
            for (var entry : pool.getAsJsonArray("entries")) variants.addAll(entryVariants(entry.getAsJsonObject()));
            // A pool whose entries expand to nothing, such as alternatives with no children, is
            // skipped rather than reducing the product to zero lists.
            if (variants.isEmpty()) continue;
            var next = new java.util.ArrayList<List<EconomyGraph.Term>>();
            for (var left : combined) for (var right : variants) {
                // Each combination gets a fresh copy of left, so sibling combinations never share
                // a list.
                var out = new java.util.ArrayList<EconomyGraph.Term>(left);
                out.addAll(right);
                next.add(out);
            }
            combined = next;
        }
        return combined;
    }

    /**
     * Functions at table, pool or alternatives level would alter every nested drop, which
     * entryVariants cannot account for, so any nonempty list throws.
     */
    static void rejectFunctions(JsonObject object) {
        if (!functionList(object).isEmpty()) throw new IllegalStateException("unreviewed table/pool functions " + object);
    }

    /**
     * Alternatives flatten their children into separate variants, so each child counts as a
     * possible outcome; empty gives one empty drop list; an item gives one single-term list with
     * its largest count.
     */
    static List<List<EconomyGraph.Term>> entryVariants(JsonObject entry) {
        String type = entry.get("type").getAsString();
        if (type.equals("minecraft:alternatives")) {
            rejectFunctions(entry);
            var out = new java.util.ArrayList<List<EconomyGraph.Term>>();
            for (var child : entry.getAsJsonArray("children")) out.addAll(entryVariants(child.getAsJsonObject()));
            return out;
        }
        if (type.equals("minecraft:empty")) return List.of(List.of());
        if (!type.equals("minecraft:item")) throw new IllegalStateException("unreviewed block loot entry " + type);
        // Functions apply in listed order from 1, so a later set_count replaces any earlier
        // amount, including a fortune-multiplied one.
        long amount = 1L;
        for (var raw : functionList(entry)) {
            JsonObject function = raw.getAsJsonObject();
            // The function kind is read under type, falling back to function.
            String functionType = PackRecipeAudit.text(function, "type", PackRecipeAudit.text(function, "function", ""));
            switch (functionType) {
                case "minecraft:set_count" -> {
                    if (function.has("add") && function.get("add").getAsBoolean()) throw new IllegalStateException("unreviewed additive count");
                    JsonElement count = function.get("count");
                    // Constant counts are taken as-is; uniform ranges use their max, so uniform
                    // 1..3 followed by fortune ore_drops gives 3 * 511 = 1533.
                    if (count.isJsonPrimitive()) amount = count.getAsLong();
                    else {
                        JsonObject provider = count.getAsJsonObject();
                        if (!provider.get("type").getAsString().equals("minecraft:uniform")) throw new IllegalStateException("unreviewed count provider");
                        amount = provider.get("max").getAsLong();
                    }
                }
                case "minecraft:apply_bonus" -> {
                    if (!function.get("enchantment").getAsString().equals("minecraft:fortune") || !function.get("formula").getAsString().equals("minecraft:ore_drops")) throw new IllegalStateException("unreviewed bonus formula");
                    // multiplyExact throws on long overflow instead of wrapping; 511 is the ore
                    // multiplier bound written into the notes.
                    amount = Math.multiplyExact(amount, 511L);
                }
                // Explosion decay only removes drops, so the upper count stands.
                case "minecraft:explosion_decay" -> {}
                default -> throw new IllegalStateException("unreviewed block loot function " + functionType);
            }
        }
        // Counts of zero or below and above 1_000_000 fail, e.g. uniform max 2000 with fortune
        // gives 1,022,000 and throws.
        if (amount <= 0L || amount > 1_000_000L) throw new IllegalStateException("unreviewed block count " + amount);
        return List.of(List.of(PackRecipeAudit.one(entry.get("name").getAsString(), amount)));
    }

    /**
     * These get natural source edges in bind and must have a single loot variant; the idol and two
     * slabs here are handled by their own branches first.
     */
    static final java.util.Set<String> DARKLANDS_NEW = java.util.Set.of(
            "abyssalcraft:cracked_darkstone_brick", "abyssalcraft:darkstone_cobble", "abyssalcraft:darkbrickslab1",
            "abyssalcraft:darkcobbleslab1", "abyssalcraft:dbstairs", "abyssalcraft:dcstairs",
            "abyssalcraft:dscwall", "abyssalcraft:dsglow", "abyssalcraft:idol_of_fading");
    /**
     * Slabs whose tables bindSlab checks field by field; also the only items that itemStateNode
     * and itemFacetPrototype give a double facet.
     */
    static final java.util.Set<String> SLABS = java.util.Set.of("abyssalcraft:abyslab1", "abyssalcraft:darkbrickslab1", "abyssalcraft:darkcobbleslab1");
    static final String SLAB = "abyssalcraft:abyslab1";
    /**
     * Same node form itemStateNode builds for a double-type stack of this slab.
     */
    static final String SLAB_DOUBLE_ITEM = SLAB + "|placement_type=double";

    /** Verifies the actual AC item, native PE path, initial state and scalar facet. */
    static void verifyIdolProjection(PackRecipeAudit audit) {
        Item type = BuiltInRegistries.ITEM.getValue(Identifier.parse(IDOL));
        // Exact class comparison, not instanceof, so a subclass of the idol item also fails.
        check(type.getClass() == NativeDarklandsIdol.IdolItem.class, "Actual original idol item required");
        check(IEnergyCollector.class.isAssignableFrom(NativeDarklandsIdol.Entity.class), "Idol must remain native statue PE collector");
        ItemStack defaults = new ItemStack(type);
        check(NativePotentialEnergy.get(defaults) == 0F, "Idol default PE must be0");
        // Each sample charge, 0 through 1000, must survive a set/get round trip unchanged and
        // still map to the plain idol node, so stored energy never splits the idol into separate
        // item nodes.
        for (float energy : new float[] {0F,1F,25F,50F,99F,100F,999F,1000F}) {
            ItemStack tagged = new ItemStack(type);
            NativePotentialEnergy.set(tagged, energy);
            check(NativePotentialEnergy.get(tagged) == energy && audit.node(tagged).equals(IDOL), "Idol exact PotEnergy scalar projection failed");
        }
        audit.notes.add("Original Darklands shrine gives a distinct natural1000PE world charge, not a default-item-to-charge conversion. "
                + "Idol getDrops preserves native CustomData PotEnergy; placement uses native addEnergy cap1000. "
                + "Arbitrary finite nonnegative injected PE remains same scalar item node; positive excess is capped on placement, never minted. "
                + "Scalar price0 is not a claim full PE actor graph closed.");
    }

    /**
     * Returns fallback except for double-type SLABS stacks: abyslab1 whose BLOCK_STATE sets
     * type=double gives abyssalcraft:abyslab1|placement_type=double, while no component or
     * top/bottom keeps fallback.
     */
    static String itemStateNode(ItemStack stack, String fallback) {
        String itemId = PackRecipeAudit.id(stack.getItem());
        // The idol's charge is read but never changes its node; the caller's fallback must already
        // be the idol id.
        if (itemId.equals(IDOL)) { NativePotentialEnergy.get(stack); check(fallback.equals(IDOL), "Unexpected idol prototype node"); return fallback; }
        if (!SLABS.contains(itemId)) return fallback;
        // Slab stacks must arrive with their plain id and be a BlockItem whose block is exactly
        // SlabBlock; anything else throws before the state is read.
        if (!fallback.equals(itemId) || !(stack.getItem() instanceof BlockItem item) || item.getBlock().getClass() != SlabBlock.class) throw new IllegalStateException("Unreviewed AC slab item implementation/projection");
        // Stored properties are applied over the default block state; with no component, EMPTY
        // leaves the default slab type to decide.
        BlockState state = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).apply(item.getBlock().defaultBlockState());
        return state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE ? itemId + "|placement_type=double" : fallback;
    }

    /**
     * Inverse of itemStateNode: returns null for any node that is not a listed slab's double
     * facet. Otherwise it builds the stack and confirms it maps back to the same node when the
     * plain slab id is the fallback.
     */
    static ItemStack itemFacetPrototype(String node) {
        String suffix = "|placement_type=double";
        if (!node.endsWith(suffix)) return null;
        String slab = node.substring(0, node.length() - suffix.length());
        if (!SLABS.contains(slab)) return null;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(slab));
        check(item != Items.AIR && item.getClass() == BlockItem.class, "Missing or changed native slab facet item");
        ItemStack result = new ItemStack(item);
        result.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(SlabBlock.TYPE, SlabType.DOUBLE));
        check(itemStateNode(result, slab).equals(node), "Slab facet prototype failed exact node roundtrip");
        return result;
    }

    /**
     * The list is read from functions. A single object becomes a
     * one-element array, an array may hold only objects, and any other value, JSON null included,
     * throws. Without the key it returns an empty array, which rejectFunctions treats as none.
     */
    static JsonArray functionList(JsonObject object) {
        JsonElement value = object.get("functions");
        JsonArray out = new JsonArray();
        if (value == null) return out;
        if (value.isJsonObject()) out.add(value);
        else if (value.isJsonArray()) {
            for (JsonElement row : value.getAsJsonArray()) {
                if (!row.isJsonObject()) throw new IllegalStateException("Nonobject native loot modifier " + row);
                out.add(row);
            }
        }
        else throw new IllegalStateException("Unreviewed native loot modifier shape " + value);
        return out;
    }

    static void check(boolean value, String message) { if (!value) throw new IllegalStateException(message); }

    /**
     * The encoded table must match one exact shape: one pool, one roll, survives_explosion, one
     * item entry naming this slab, and one set_count of 2 conditioned on match_block of this slab
     * in state type=double. Key sets are compared exactly, so any extra field fails.
     */
    static void bindSlab(PackRecipeAudit audit, Block block, JsonObject table, String slab) {
        check(block.getClass() == SlabBlock.class && block.asItem().getClass() == BlockItem.class, "Unreviewed native AC slab classes");
        check(table.keySet().equals(java.util.Set.of("type", "pools")) && table.get("type").getAsString().equals("minecraft:block"), "Unreviewed slab table fields");
        JsonArray pools = table.getAsJsonArray("pools");
        check(pools.size() == 1, "Unreviewed slab pool count");
        JsonObject pool = pools.get(0).getAsJsonObject();
        check(pool.keySet().equals(java.util.Set.of("entries", "condition", "rolls")) && pool.get("rolls").isJsonPrimitive() && pool.get("rolls").getAsDouble() == 1D, "Unreviewed slab pool/rolls");
        JsonObject explosion = pool.getAsJsonObject("condition");
        check(explosion.keySet().equals(java.util.Set.of("type")) && explosion.get("type").getAsString().equals("minecraft:survives_explosion"), "Unreviewed slab explosion condition");
        JsonArray entries = pool.getAsJsonArray("entries");
        check(entries.size() == 1, "Unreviewed slab entry count");
        JsonObject entry = entries.get(0).getAsJsonObject();
        check(entry.keySet().equals(java.util.Set.of("name", "type", "functions")) && entry.get("name").getAsString().equals(slab) && entry.get("type").getAsString().equals("minecraft:item"), "Unreviewed slab item entry");
        JsonArray functions = functionList(entry);
        check(functions.size() == 1, "Unreviewed slab modifier count");
        JsonObject countFunction = functions.get(0).getAsJsonObject();
        check(countFunction.keySet().equals(java.util.Set.of("condition", "count", "type")) && countFunction.get("type").getAsString().equals("minecraft:set_count") && countFunction.get("count").isJsonPrimitive() && countFunction.get("count").getAsDouble() == 2D, "Unreviewed slab count modifier");
        JsonObject condition = countFunction.getAsJsonObject("condition");
        check(condition.keySet().equals(java.util.Set.of("blocks", "state", "type")) && condition.get("type").getAsString().equals("minecraft:match_block"), "Unreviewed slab state condition");
        JsonElement blocks = condition.get("blocks");
        // The holder set may be one id string or a one-element array; && binds tighter than ||.
        check(blocks.isJsonPrimitive() && blocks.getAsString().equals(slab) || blocks.isJsonArray() && blocks.getAsJsonArray().size() == 1 && blocks.getAsJsonArray().get(0).getAsString().equals(slab), "Unreviewed slab holder set");
        check(condition.getAsJsonObject("state").equals(JsonParser.parseString("{\"type\":\"double\"}")), "Unreviewed slab state predicate");
        // single was seeded in bind; doubled appends /type=double, e.g.
        // worldblock/abyssalcraft:abyslab1/type=double.
        String single = world(slab), doubled = single + "/type=double";
        audit.graph.values.putIfAbsent(doubled, 1_000_000L);
        audit.graph.values.putIfAbsent(slab + "|placement_type=double", 1_000_000L);
        audit.graph.add("abyssal/place/" + slab, List.of(PackRecipeAudit.one(slab, 1L)), List.of(PackRecipeAudit.one(single, 1L)));
        // Merging a plain slab item onto a placed single consumes both for one double; the
        // forced-single edge consumes the item but leaves the block single.
        audit.graph.add("abyssal/slab/merge-second/" + slab, List.of(PackRecipeAudit.one(single, 1L), PackRecipeAudit.one(slab, 1L)), List.of(PackRecipeAudit.one(doubled, 1L)));
        // A type=double item places straight into a double or merges onto a single.
        audit.graph.add("abyssal/slab/place-tagged-double/" + slab, List.of(PackRecipeAudit.one(slab + "|placement_type=double", 1L)), List.of(PackRecipeAudit.one(doubled, 1L)));
        audit.graph.add("abyssal/slab/merge-tagged-double/" + slab, List.of(PackRecipeAudit.one(single, 1L), PackRecipeAudit.one(slab + "|placement_type=double", 1L)), List.of(PackRecipeAudit.one(doubled, 1L)));
        audit.graph.add("abyssal/slab/merge-forced-single/" + slab, List.of(PackRecipeAudit.one(single, 1L), PackRecipeAudit.one(slab, 1L)), List.of(PackRecipeAudit.one(single, 1L)));
        // Break edges mirror the accepted table: a single drops 1 item and a double drops 2
        // through the conditioned count.
        audit.graph.add("abyssal/block-loot/" + slab + "/single", List.of(PackRecipeAudit.one(single, 1L)), List.of(PackRecipeAudit.one(slab, 1L)));
        audit.graph.add("abyssal/block-loot/" + slab + "/double", List.of(PackRecipeAudit.one(doubled, 1L)), List.of(PackRecipeAudit.one(slab, 2L)));
        // Three slabs with two world states and two item facets each give 6 for both counters.
        audit.registries.put("abyssal_slab_world_states", SLABS.size() * 2); audit.registries.put("abyssal_slab_item_facets", SLABS.size() * 2); audit.notes.add("AC slab native compact modifier sealed; single/double placement, merge and break use separate world nodes. BLOCK_STATE type=double is a distinct item facet; no default-item-to-facet creation edge or source acquisition is invented. Native placement fixture and producer provenance remain separate acceptance gates.");
    }
    private AbyssalBlockEconomy() {}
}
