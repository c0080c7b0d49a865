/*
 * Checks Forge load conditions at runtime and writes the outcome to qa/condition-runtime.json.
 * `register` adds a datapack registry whose entries decode from `{"value": n}` and sync as bare
 * integers. `run` expects two datapack entries in that registry, then parses two inline JSON
 * bodies through `ConditionCodec.wrap`. Each check records its result in the shared map. The first
 * failing check throws, which ends the run with `passed` false and the error text.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.crafting.conditions.ConditionCodec;
import net.minecraftforge.registries.DataPackRegistryEvent;

/** Verifies Forge conditions on a datapack registry and on a wrapped codec. */
public final class ConditionChecks {
    private static final ResourceKey<Registry<Integer>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("hexxit26_qa", "condition_probe"));
    /**
     * Keeps checks in the order they ran, for the written report. The map is static and emptied at
     * the start of each `run`.
     */
    private static final LinkedHashMap<String, Object> results = new LinkedHashMap<>();
    public static void register() {
        DataPackRegistryEvent.NewRegistry.BUS.addListener(event -> event.dataPackRegistry(
                REGISTRY, Codec.INT.fieldOf("value").codec(), Codec.INT));
    }
    private static void check(String name, boolean ok) {
        // The result is recorded before throwing, so the failing check's name still appears in the
        // report.
        results.put(name, ok); if (!ok) throw new AssertionError(name);
    }
    public static void run(MinecraftServer server) {
        results.clear();
        try {
            var registry = server.registryAccess().lookupOrThrow(REGISTRY);
            // `getValue` can return null for a missing entry, and comparing that null with 7
            // throws. The catch below then records the failure.
            check("true_guard_loads_custom_registry_entry", registry.getValue(
                    Identifier.fromNamespaceAndPath("hexxit26_qa", "loaded")) == 7);
            check("false_guard_skips_invalid_custom_registry_entry", registry.get(
                    Identifier.fromNamespaceAndPath("hexxit26_qa", "skipped")).isEmpty());
            var conditional = ConditionCodec.wrap(Codec.INT.fieldOf("value").codec());
            // The condition names a mod id expected to be absent, so the invalid `value` is never
            // decoded and parsing succeeds with an empty result.
            JsonElement skipped = JsonParser.parseString("""
                    {"forge:condition":{"type":"forge:mod_loaded","modid":"hexxit26_qa_absent"},
                     "value":"invalid integer"}""");
            check("false_guard_skips_invalid_body",
                    conditional.parse(JsonOps.INSTANCE, skipped).getOrThrow().isEmpty());
            // This condition names this mod, so it holds. The body is then decoded, and the string
            // value fails `Codec.INT`.
            JsonElement rejected = JsonParser.parseString("""
                    {"forge:condition":{"type":"forge:mod_loaded","modid":"hexxit26"},
                     "value":"invalid integer"}""");
            check("true_guard_rejects_invalid_body",
                    conditional.parse(JsonOps.INSTANCE, rejected).error().isPresent());
            results.put("passed", true);
        } catch (Throwable error) {
            results.put("passed", false); results.put("error", error.toString());
            LogUtils.getLogger().error("HEXXIT26_CONDITION_FAIL", error);
        }
        // The report is written whether or not the checks passed. The path is relative to the
        // working directory, and any I/O failure is rethrown unchecked.
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/condition-runtime.json"), new GsonBuilder()
                    .setPrettyPrinting().create().toJson(results));
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
