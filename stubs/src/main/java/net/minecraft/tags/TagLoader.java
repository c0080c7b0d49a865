// Stand-in for Minecraft's TagLoader: reads data/<ns>/tags/<registry>/<name>.json ({"values": [ids
// or #tags]}, every pack's copy merged) for every static registry and binds the tags (entries the stand-in lacks are skipped).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private TagLoader() {}

    public static void loadAll(ResourceManager resources) {
        for (MappedRegistry<?> registry : BuiltInRegistries.all()) load(resources, registry);
    }

    /** Binds the registry's tags from data/<ns>/tags/<registry path>/. */
    public static <T> void load(ResourceManager resources, MappedRegistry<T> registry) {
        String directory = "tags/" + registry.key().identifier().getPath();
        Map<Identifier, JsonObject> files = new HashMap<>();
        for (Map.Entry<Identifier, Resource> entry : resources.listResources(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier tag = Identifier.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring(directory.length() + 1, path.length() - 5));
            // Every pack's copy of the tag adds its values, as datapacks' tags merge.
            JsonObject merged = new JsonObject();
            merged.add("values", new com.google.gson.JsonArray());
            // Every copy's values are appended here and a "replace" flag is never read; in
            // Minecraft a copy with "replace": true discards the values from lower packs.
            for (Resource copy : resources.getResourceStack(entry.getKey())) {
                try (var reader = new InputStreamReader(copy.open(), StandardCharsets.UTF_8)) {
                    merged.getAsJsonArray("values").addAll(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values"));
                } catch (Exception e) {
                    throw new IllegalStateException("Bad tag file " + entry.getKey(), e);
                }
            }
            files.put(tag, merged);
        }
        for (Identifier tag : files.keySet()) {
            Set<Holder<T>> members = new LinkedHashSet<>();
            collect(registry, files, tag, members, new LinkedHashSet<>());
            registry.bindTag(TagKey.create(registry.key(), tag), new ArrayList<>(members));
        }
    }

    private static <T> void collect(MappedRegistry<T> registry, Map<Identifier, JsonObject> files, Identifier tag, Set<Holder<T>> members, Set<Identifier> seen) {
        JsonObject file = files.get(tag);
        if (file == null || !seen.add(tag)) return;
        for (JsonElement value : file.getAsJsonArray("values")) {
            // Unknown ids and unknown tag references are skipped silently here and "required" is
            // ignored; Minecraft drops a tag with a missing required reference and logs an error.
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) collect(registry, files, Identifier.parse(id.substring(1)), members, seen);
            else registry.get(Identifier.parse(id)).ifPresent(members::add);
        }
    }
}
