// Stand-in for Minecraft's AtlasManager: the texture atlases, stitched on first use from the
// directory sources of every namespace's atlases/<name>.json (the blocks atlas also takes block/ and item/).
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class AtlasManager {
    private final ResourceManager resources;
    private final Map<Identifier, TextureAtlas> atlases = new LinkedHashMap<>();

    public AtlasManager(ResourceManager resources) { this.resources = resources; }

    /**
     * Any id stitches a new atlas on first use, empty when no sources match, where Minecraft's
     * throws for an atlas it does not know.
     */
    public TextureAtlas getAtlasOrThrow(Identifier id) { return atlases.computeIfAbsent(id, this::stitch); }

    private TextureAtlas stitch(Identifier id) {
        Map<String, String> directories = new LinkedHashMap<>();
        if (id.getPath().equals("blocks")) { directories.put("block", "block/"); directories.put("item", "item/"); }
        for (String namespace : resources.getNamespaces()) {
            resources.getResource(Identifier.fromNamespaceAndPath(namespace, "atlases/" + id.getPath() + ".json")).ifPresent(resource -> {
                try (var reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    for (JsonElement source : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("sources")) {
                        JsonObject object = source.getAsJsonObject();
                        // Only directory sources are read; Minecraft's stitcher also handles other
                        // source types, such as single files and filters, which are skipped here.
                        if (object.get("type").getAsString().replace("minecraft:", "").equals("directory"))
                            directories.put(object.get("source").getAsString(), object.get("prefix").getAsString());
                    }
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
        }
        Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();
        directories.forEach((source, prefix) -> {
            String dir = "textures/" + source + "/";
            for (Identifier file : resources.listResources("textures/" + source, file -> file.getPath().endsWith(".png")).keySet()) {
                String path = file.getPath().substring(dir.length(), file.getPath().length() - 4);
                sprites.put(Identifier.fromNamespaceAndPath(file.getNamespace(), prefix + path), new TextureAtlasSprite(0.0F, 1.0F, 0.0F, 1.0F));
            }
        });
        return new TextureAtlas(id, sprites);
    }
}
