/*
 * Adds chest loot that Reliquary injects into vanilla chest tables to the loot catalog, but only
 * when the mod, its chest-loot option and the matching global loot modifier are all active. It
 * merges the global modifier lists across resource packs, then requires the modifier JSON to have
 * exactly the expected inject shape. It then serialises the injected table, strips entries named
 * outside the approved list and passes the result to LootCatalog.scan.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModList;

import reliquary.reference.Config;

final class ReliquaryChestLoot {
    /**
     * Named entries outside this set are removed from the injected table before cataloguing;
     * entries without a name are kept.
     */
    private static final Set<String> APPROVED = Set.of(
        "reliquary:angelheart_vial", "reliquary:glowing_water", "reliquary:void_tear",
        "reliquary:salamander_eye", "reliquary:shears_of_winter", "reliquary:nebulous_heart",
        "reliquary:witch_hat", "reliquary:rib_bone", "reliquary:angelic_feather",
        "reliquary:ender_staff", "reliquary:bat_wing", "reliquary:catalyzing_gland",
        "reliquary:slime_pearl", "reliquary:molten_core", "reliquary:zombie_heart",
        "reliquary:rending_gale", "reliquary:interdiction_torch");

    static void scan(MinecraftServer server, String table, Map<String, LootCatalog.Entry> entries)
        throws Exception {
        if (!ModList.isLoaded("reliquary") || !Config.COMMON.chestLootEnabled.get()) return;
        Identifier id = Identifier.parse(table);
        // Only paths of the form minecraft:chests/... are considered, and the matching modifier
        // uses the same path in the reliquary namespace.
        if (!id.getNamespace().equals("minecraft") || !id.getPath().startsWith("chests/")) return;
        Identifier modifierId = Identifier.fromNamespaceAndPath("reliquary", id.getPath());
        var modifiers = new LinkedHashSet<String>();
        // Reads every copy of the global modifier list in the order the resource manager returns
        // them; a copy with replace set to true discards the modifiers collected before it.
        for (Resource resource : server.getResourceManager().getResourceStack(
            Identifier.parse("forge:loot_modifiers/global_loot_modifiers.json"))) {
            try (BufferedReader reader = resource.openAsReader()) {
                var data = JsonParser.parseReader(reader).getAsJsonObject();
                if (data.has("replace") && data.get("replace").getAsBoolean()) modifiers.clear();
                for (JsonElement entry : data.getAsJsonArray("entries")) {
                    String value = entry.getAsString();
                    // Re-adding moves the modifier to the end, keeping the latest declared order
                    modifiers.remove(value);
                    modifiers.add(value);
                }
            }
        }
        if (!modifiers.contains(modifierId.toString())) return;
        Identifier modifierPath = Identifier.fromNamespaceAndPath("reliquary",
            "loot_modifiers/" + id.getPath() + ".json");
        JsonObject modifier;
        try (BufferedReader reader = server.getResourceManager().getResource(modifierPath)
            .orElseThrow().openAsReader()) {
            modifier = JsonParser.parseReader(reader).getAsJsonObject();
        }
        var enabled = new JsonArray();
        var flag = new JsonObject();
        flag.addProperty("type", "reliquary:chest_loot_enabled");
        enabled.add(flag);
        var lootTableId = new JsonObject();
        lootTableId.addProperty("type", "forge:loot_table_id");
        lootTableId.addProperty("loot_table_id", table);
        enabled.add(lootTableId);
        var allOf = new JsonObject();
        allOf.addProperty("type", "minecraft:all_of");
        allOf.add("terms", enabled);
        var conditions = new JsonArray();
        conditions.add(allOf);
        // Rebuilds the exact condition array Reliquary is expected to declare, namely an all_of of
        // its enable flag and this table id, and refuses any modifier whose type, target or
        // conditions differ.
        if (!modifier.get("type").getAsString().equals("reliquary:inject_loot")
            || !modifier.get("loot_table_to_inject_into").getAsString().equals(table)
            || !conditions.equals(modifier.get("conditions")))
            throw new IllegalStateException("Unsupported Reliquary chest modifier: " + modifierId);
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.parse(modifier.get("loot_table").getAsString()));
        LootTable chest = server.reloadableRegistries().getLootTable(key);
        // The registry returns LootTable.EMPTY instead of null for unknown keys, so that value is
        // treated as a missing table.
        if (chest == LootTable.EMPTY) throw new IllegalStateException(
            "Missing Reliquary chest table: " + key.identifier());
        RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        JsonObject data = LootTable.DIRECT_CODEC.encodeStart(ops, chest).getOrThrow().getAsJsonObject();
        if (data.has("pools")) for (JsonElement element : data.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            // Gson's asList view is backed by the array, so removeIf edits the serialised pool in
            // place.
            if (pool.has("entries")) pool.getAsJsonArray("entries").asList().removeIf(entry -> {
                JsonObject object = entry.getAsJsonObject();
                return object.has("name") && !APPROVED.contains(object.get("name").getAsString());
            });
        }
        // Passes a new empty set and 0 for this scan.
        LootCatalog.scan(server, data, entries, new HashSet<>(), 0);
    }
}
