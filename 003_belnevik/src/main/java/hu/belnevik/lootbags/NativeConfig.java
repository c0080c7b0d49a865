/*
 * Holds the decoded LootBags configuration as one immutable snapshot, starting from
 * ConfigFiles.defaults() and replaced only by load. decode turns normalized JSON into a State: a
 * deep copy of the whole tree, a deep copy of its settings object, the bag definitions keyed by
 * id, and a hash from PackRecipeAudit.jsonHash. rule and bags lay configured definitions over
 * BagDefinition.ALL and fall back to the built-in definition when an id is absent. reload refuses
 * to run while any player has a BagMenu open, then loads, rebuilds the loot catalog and syncs
 * clients; on failure it restores the previous snapshot and rebuilds the catalog again.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

final class NativeConfig {
    record State(JsonObject json, Settings settings, Map<String, BagDefinition> bags, String hash) {
        State {
            // Map.copyOf yields an unmodifiable map with no guaranteed iteration order and rejects
            // null keys or values, so callers look bags up by id instead of iterating them in
            // config order.
            bags = Map.copyOf(bags);
        }
    }

    record Settings(JsonObject json) {
        /**
         * Each accessor reads its key on every call; a missing key makes json.get return null, so
         * these throw NullPointerException, while array returns null instead.
         */
        int openerCooldown() { return json.get("Bag Opener Cooldown").getAsInt(); }
        int maxRerolls() { return json.get("Maximum Rerolls Allowed").getAsInt(); }
        int resolution() { return json.get("1 Weighting Resolution").getAsInt(); }
        String kills() { return json.get("Valid Kill Methods").getAsString(); }
        boolean bool(String key) { return json.get(key).getAsBoolean(); }
        double decimal(String key) { return json.get(key).getAsDouble(); }
        JsonArray array(String key) { return json.getAsJsonArray(key); }
    }

    /**
     * Initialised at class load, so state is never null; volatile makes a snapshot published by
     * load visible to other threads as a whole.
     */
    private static volatile State state = decode(ConfigFiles.defaults());

    private NativeConfig() {
    }

    static State state() {
        return state;
    }

    static Settings settings() {
        return state.settings();
    }

    static BagDefinition rule(BagDefinition base) {
        // A configured definition replaces the built-in one with the same id; for example, with no
        // "x" entry in the config, rule returns the base for id "x" unchanged.
        return state.bags().getOrDefault(base.id(), base);
    }

    static List<BagDefinition> bags() {
        // Order follows BagDefinition.ALL, so configured bags whose id is not in ALL never appear
        // here.
        return BagDefinition.ALL.stream().map(NativeConfig::rule).toList();
    }

    static State decode(JsonObject normalized) {
        var definitions = new LinkedHashMap<String, BagDefinition>();
        for (var element : normalized.getAsJsonArray("bags")) {
            var definition = BagDefinition.from(element.getAsJsonObject());
            // With duplicate ids the later definition replaces the earlier one.
            definitions.put(definition.id(), definition);
        }
        return new State(normalized.deepCopy(), new Settings(normalized.getAsJsonObject("settings").deepCopy()),
                definitions, PackRecipeAudit.jsonHash(normalized));
    }

    static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("lootbags");
    }

    static void load() {
        try {
            // The new state is fully decoded before it is published, so a failed
            // read leaves the previous state in place.
            state = decode(ConfigFiles.read(directory()));
        } catch (Exception exception) {
            // Any failure, including a malformed file rejected by decode, becomes
            // IllegalArgumentException, and state is untouched because the assignment comes last.
            throw new IllegalArgumentException(
                    "LootBags config rejected; previous state retained: " + exception.getMessage(), exception);
        }
    }

    static void reload(MinecraftServer server) {
        if (server.getPlayerList().getPlayers().stream().anyMatch(player -> player.containerMenu instanceof BagMenu)) {
            throw new IllegalStateException("Close LootBags menus before configuration reload");
        }
        var previous = state;
        try {
            load();
            LootCatalog.rebuild(server);
            LootNetwork.syncAll(server);
        } catch (Exception exception) {
            // Restores the snapshot and rebuilds the catalog so it matches the restored state
            // again; clients are only synced on the success path.
            state = previous;
            LootCatalog.rebuild(server);
            throw exception;
        }
    }

    static boolean disabled(String id) {
        // Maps a machine id to its recipe toggle, so "loot_recycler" reads "Disable Recycler
        // Recipe"; any other id throws IllegalArgumentException.
        String key = switch (id) {
            case "loot_opener" -> "Opener";
            case "loot_recycler" -> "Recycler";
            case "loot_storage" -> "Storage";
            default -> throw new IllegalArgumentException(id);
        };
        return settings().bool("Disable " + key + " Recipe");
    }
}
