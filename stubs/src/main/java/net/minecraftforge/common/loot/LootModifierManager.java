// Stand-in for Forge's LootModifierManager: the global loot modifiers the data lists, applied to each rolled loot table.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootModifierManager {
    private List<IGlobalLootModifier> modifiers = List.of();

    /**
     * Reads forge:loot_modifiers/global_loot_modifiers.json ({replace, entries}, a replacing list drops
     * those before it), then each listed data/<ns>/loot_modifiers/<path>.json by its "type" codec.
     */
    public void load(ResourceManager resources, net.minecraft.core.HolderLookup.Provider registries) {
        List<Identifier> entries = new ArrayList<>();
        for (Resource list : resources.getResourceStack(Identifier.fromNamespaceAndPath("forge", "loot_modifiers/global_loot_modifiers.json"))) {
            var json = read(list);
            if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
            json.getAsJsonArray("entries").forEach(entry -> entries.add(Identifier.parse(entry.getAsString())));
        }
        var ops = net.minecraft.resources.RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, registries);
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (Identifier id : entries) {
            // A missing file, unknown type or failed parse throws and stops the whole load here;
            // Forge itself logs a warning and leaves that one modifier out.
            var json = resources.getResource(id.withPath("loot_modifiers/" + id.getPath() + ".json")).map(LootModifierManager::read)
                    .orElseThrow(() -> new IllegalStateException("Missing loot modifier " + id));
            var codec = BuiltInRegistries.registry(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getOptional(Identifier.parse(json.get("type").getAsString()))
                    .orElseThrow(() -> new IllegalStateException("Unknown loot modifier type in " + id));
            loaded.add(codec.codec().parse(ops, json).getOrThrow());
        }
        modifiers = List.copyOf(loaded);
    }

    public List<IGlobalLootModifier> getAllLootMods() { return modifiers; }

    private static com.google.gson.JsonObject read(Resource resource) {
        try (var reader = resource.openAsReader()) {
            return com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
