/*
 * Models IronChests blocks as nodes and edges in the audit's recipe graph, and fingerprints a JSON
 * report of them. bind walks every ironchest block, checks its loot table with verifyLoot, and
 * adds placement edges through placed and self-drop edges. It then pairs every ChestUpgradeItem
 * with its accepted source chests and adds one conversion edge per source and target through edge.
 * All results go into the shared audit: graph, dataFingerprints, registries and notes. Any shape
 * the checks do not expect throws IllegalStateException and stops the audit.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.progwml6.ironchest.common.block.IronChestsTypes;
import com.progwml6.ironchest.common.item.ChestUpgradeItem;
import com.progwml6.ironchest.common.item.IronChestsUpgradeType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CopperChestBlock;
import net.minecraft.world.level.storage.loot.LootTable;

/** Reviews IronChests block drops and their native placed-chest upgrade transformations. */
final class IronChestEconomy {
    /**
     * Names the graph node for a block standing in the world, kept apart from its item node;
     * "ironchest:iron_chest" becomes "worldblock/ironchest:iron_chest".
     */
    static String world(String block) { return "worldblock/" + block; }

    /**
     * Throws if the reflective field lookup fails or any count or loot check fails, so no partial
     * report is fingerprinted.
     */
    static void bind(PackRecipeAudit audit) throws Exception {
        JsonObject report = new JsonObject();
        JsonObject blockLoot = new JsonObject();
        int chestBlocks = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Only this namespace is counted here, and the total is checked against sixteen after
            // the loop.
            if (!id.getNamespace().equals("ironchest")) continue;
            chestBlocks++;
            String key = id.toString();
            Item item = block.asItem();
            // A block with no item can neither be placed from an item nor drop itself, so the drop
            // edge below could not be built.
            if (item == Items.AIR) throw new IllegalStateException("Iron chest missing item " + key);
            LootTable table = audit.server.reloadableRegistries().getLootTable(
                    ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("ironchest", "blocks/" + id.getPath())));
            // The table is encoded back to JSON so verifyLoot can check its structure, and the
            // same JSON is stored in the report that gets hashed.
            JsonObject loot = LootTable.DIRECT_CODEC.encodeStart(audit.ops, table).getOrThrow().getAsJsonObject();
            verifyLoot(key, loot);
            blockLoot.add(key, loot);
            placed(audit, block);
            // One placed block yields exactly one of its own item.
            audit.graph.add("ironchest/native-drop/" + key, List.of(PackRecipeAudit.one(world(key), 1L)),
                    List.of(PackRecipeAudit.one(PackRecipeAudit.id(item), 1L)));
        }
        if (chestBlocks != 16) throw new IllegalStateException("Expected sixteen native IronChests blocks, got " + chestBlocks);
        report.add("block_loot", blockLoot);

        // Every vanilla-style wooden chest (copper chests excluded) is a valid source for the wood upgrades
        List<Block> wood = new ArrayList<>();
        // Each wooden source also gets a world node and a place edge, because the upgrade edges
        // consume that node.
        for (Block block : BuiltInRegistries.BLOCK) if (block instanceof ChestBlock && !(block instanceof CopperChestBlock)) { wood.add(block); placed(audit, block); }
        JsonArray conversions = new JsonArray();
        int upgradeItems = 0;
        // The upgrade kind is read from the item's declared "type" field; getDeclaredField throws
        // if that field is absent.
        Field upgradeType = ChestUpgradeItem.class.getDeclaredField("type"); upgradeType.setAccessible(true);
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof ChestUpgradeItem)) continue;
            IronChestsUpgradeType type = (IronChestsUpgradeType) upgradeType.get(item);
            String upgrade = PackRecipeAudit.id(item);
            // The registry path must be the type's name in lower case followed by
            // "_chest_upgrade"; any other item of this class is rejected.
            if (!upgrade.equals("ironchest:" + type.name().toLowerCase(Locale.ROOT) + "_chest_upgrade"))
                throw new IllegalStateException("Unreviewed upgrade item " + upgrade);
            JsonObject row = new JsonObject();
            row.addProperty("item", upgrade); row.addProperty("source", type.source.name());
            row.addProperty("target", type.target.name()); row.addProperty("capacity", type.target.size);
            JsonArray sources = new JsonArray();
            // Wood upgrades form a full cross product: every wooden chest combined with every
            // block of the target type.
            if (type.source == IronChestsTypes.WOOD) {
                for (Block source : wood) {
                    String id = BuiltInRegistries.BLOCK.getKey(source).toString();
                    sources.add(id);
                    for (Block target : IronChestsTypes.get(type.target)) edge(audit, upgrade, source, target);
                }
            } else {
                // A source larger than its target would shrink capacity, so such an upgrade is
                // refused.
                if (type.source.size > type.target.size) throw new IllegalStateException("Shrinking native upgrade " + upgrade);
                // Index 0 is the plain chest, index 1 the trapped variant
                for (int i = 0; i < 2; i++) {
                    Block source = IronChestsTypes.get(type.source).get(i);
                    sources.add(BuiltInRegistries.BLOCK.getKey(source).toString());
                    // Pairing by index keeps plain with plain and trapped with trapped.
                    edge(audit, upgrade, source, IronChestsTypes.get(type.target).get(i));
                }
            }
            // Wood sources come from registry order, so they are sorted to keep the report hash
            // stable. The two indexed sources already have a fixed order.
            if (type.source == IronChestsTypes.WOOD) {
                ArrayList<String> sorted = new ArrayList<>();
                sources.forEach(e -> sorted.add(e.getAsString()));
                sorted.sort(Comparator.naturalOrder());
                sources = new JsonArray();
                for (String id : sorted) sources.add(id);
            }
            row.add("accepted_source_blocks", sources);
            conversions.add(row);
            upgradeItems++;
        }
        // Both the items found and the enum size must be nine, so an upgrade type with no
        // registered item still fails.
        if (upgradeItems != 9 || IronChestsUpgradeType.values().length != 9)
            throw new IllegalStateException("Expected nine native upgrade types");
        report.add("native_upgrade_routes", conversions);
        // An edge with no inputs makes the guide book free in the graph.
        audit.graph.add("ironchest/free-dirt-guide", List.of(), List.of(PackRecipeAudit.one("minecraft:written_book", 1L)));
        report.addProperty("guide_item", "minecraft:written_book");
        report.addProperty("guide_potential", 0);
        // Any change to loot shape, sources, targets or capacities changes this fingerprint.
        audit.dataFingerprints.put("ironchest/native_transformations", PackRecipeAudit.jsonHash(report));
        audit.registries.put("ironchest_blocks", chestBlocks);
        audit.registries.put("ironchest_native_upgrades", upgradeItems);
        audit.notes.add("IronChests bc96: 29 vanilla crafting recipes plus nine native placed-chest upgrades; one upgrade consumed only on success, retained inventory cancels, sixteen self-drop tables exclude nested inventory; free written guide has zero latent potential.");
    }

    static void placed(PackRecipeAudit audit, Block block) {
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        // putIfAbsent keeps any value already set for the node and seeds it with 1000000L
        // otherwise.
        audit.graph.values.putIfAbsent(world(id), 1000000L);
        // Blocks without an item still get a world node but no place edge.
        if (block.asItem() != Items.AIR) audit.graph.add("ironchest/place/" + id,
                List.of(PackRecipeAudit.one(PackRecipeAudit.id(block.asItem()), 1L)), List.of(PackRecipeAudit.one(world(id), 1L)));
    }

    static void edge(PackRecipeAudit audit, String upgrade, Block source, Block target) {
        String sourceId = BuiltInRegistries.BLOCK.getKey(source).toString(), targetId = BuiltInRegistries.BLOCK.getKey(target).toString();
        // The edge name joins upgrade, source and target, so each combination is distinct. It
        // consumes one upgrade item and one placed source, and yields one placed target.
        audit.graph.add("ironchest/native-upgrade/" + upgrade + "/" + sourceId + "/" + targetId,
                List.of(PackRecipeAudit.one(upgrade, 1L), PackRecipeAudit.one(world(sourceId), 1L)), List.of(PackRecipeAudit.one(world(targetId), 1L)));
    }

    /**
     * Accepts only one pool with one roll and one item entry that drops the block itself. The
     * entry must carry a single copy_components function from the block entity that excludes the
     * container data.
     */
    static void verifyLoot(String block, JsonObject loot) {
        JsonArray pools = loot.getAsJsonArray("pools");
        if (pools.size() != 1) throw new IllegalStateException("Unreviewed IronChest pools " + block);
        JsonObject pool = pools.get(0).getAsJsonObject();
        if (pool.get("rolls").getAsInt() != 1 || pool.getAsJsonArray("entries").size() != 1)
            throw new IllegalStateException("Unreviewed IronChest rolls " + block);
        if (pool.has("functions") || loot.has("functions"))
            throw new IllegalStateException("Unreviewed IronChest pool functions " + block);
        JsonObject entry = pool.getAsJsonArray("entries").get(0).getAsJsonObject();
        if (!entry.get("type").getAsString().equals("minecraft:item") || !entry.get("name").getAsString().equals(block))
            throw new IllegalStateException("Unreviewed IronChest drop " + block);
        // Without a function list the check fails below.
        JsonElement raw = entry.get("functions");
        if (raw == null) throw new IllegalStateException("Missing native component preservation " + block);
        // A one-element array is unwrapped, while a bare object is checked directly.
        if (raw.isJsonArray()) {
            if (raw.getAsJsonArray().size() != 1) throw new IllegalStateException("Unreviewed drop function count " + block);
            raw = raw.getAsJsonArray().get(0);
        }
        JsonObject copy = raw.getAsJsonObject();
        // The function name is read from "type", falling back to "function"; an "include" list is
        // refused, so only the exclude form is accepted.
        if (!PackRecipeAudit.text(copy, "type", PackRecipeAudit.text(copy, "function", "")).equals("minecraft:copy_components")
                || !copy.get("source").getAsString().equals("block_entity") || copy.has("include"))
            throw new IllegalStateException("Unreviewed drop component function " + block);
        // Comparing as sets ignores order and collapses duplicates, but any extra or missing
        // exclusion fails.
        TreeSet<String> excluded = new TreeSet<>();
        copy.getAsJsonArray("exclude").forEach(e -> excluded.add(e.getAsString()));
        if (!excluded.equals(Set.of("minecraft:container", "minecraft:container_loot", "minecraft:block_entity_data")))
            throw new IllegalStateException("Nested inventory copied into dropped item " + block);
    }

    /**
     * Only static members are used, so no instances are made.
     */
    private IronChestEconomy() {}
}
