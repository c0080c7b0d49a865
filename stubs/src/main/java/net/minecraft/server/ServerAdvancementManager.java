// Stand-in for Minecraft's ServerAdvancementManager: the loaded advancements by id.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public final class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** The advancement with this id, or null when none is loaded. */
    public AdvancementHolder get(Identifier id) { return advancements.get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }

    /** Reads data/<ns>/advancement/<path>.json: each advancement with its criteria names. */
    public void load(net.minecraft.server.packs.resources.ResourceManager resources) {
        advancements.clear();
        for (var entry : resources.listResources("advancement", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring("advancement/".length(), path.length() - 5));
            try (var reader = new java.io.InputStreamReader(entry.getValue().open(), java.nio.charset.StandardCharsets.UTF_8)) {
                var json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                add(new AdvancementHolder(id, java.util.List.copyOf(json.getAsJsonObject("criteria").keySet())));
            } catch (Exception e) {
                throw new IllegalStateException("Bad advancement file " + entry.getKey(), e);
            }
        }
    }

    /** Adds a loaded advancement (the stand-in's data loading). */
    public void add(AdvancementHolder advancement) { advancements.put(advancement.id(), advancement); }
}
