/*
 * Collects a diagnostic report on how recipe bridges resolve at runtime and writes it as
 * pretty-printed JSON under qa. capture reads a bundled list of expected recipe ids with their
 * file hashes and JSON. For each id it compares the winning data-pack file, the full resource
 * stack, a directory listing, each pack's own copy and the loaded recipe's codec output. The
 * results go into a shared map of named boolean checks and an error list, and both feed the final
 * passed flag. It must run on the server thread.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class FutureRecipeBridgeDiagnostics {
  private FutureRecipeBridgeDiagnostics() {
  }

  /**
   * Runs the same collection as capture and discards the returned map; the report file is still
   * written.
   */
  public static void runServer(final MinecraftServer server) {
    capture(server);
  }

  /**
   * Builds the report map and always writes it to
   * qa/legacy-preservation-future-recipe-bridges.json before returning, even when collection fails
   * part way; only a failed write becomes an exception. The checks, bridges and errors objects are
   * put into the report first and filled in afterwards, so whatever was gathered before a failure
   * still appears.
   */
  public static Map<String, Object> capture(final MinecraftServer server) {
    final Map<String, Object> json = new LinkedHashMap<>();
    final List<String> errors = new ArrayList<>();
    final Map<String, Object> bridgeFacts = new LinkedHashMap<>();
    final Map<String, Boolean> checks = new LinkedHashMap<>();
    // Starts as false so the ordering check counts as failed if anything throws before it is
    // evaluated.
    checks.put("native_future_after_forge_pack_order", false);
    // Stays zero unless the bundled list is read and validated, and zero forces both the
    // completion flag and passed to false.
    int expectedBridgeCount = 0;
    json.put("diagnostic_only", false);
    json.put("checks", checks);
    json.put("recipe_priority_modified", false);
    json.put("bridges", bridgeFacts);
    json.put("errors", errors);
    try {
      // The exception lands in the outer catch, so an off-thread call still produces a report,
      // with one error and passed false.
      if (!server.isSameThread()) throw new IllegalStateException("Recipe diagnostics require server thread");
      final ResourceManager manager = server.getResourceManager();
      json.put("selected_pack_order", server.getPackRepository().getSelectedPacks().stream()
          .map(pack -> pack.getId()).toList());
      final List<PackResources> resourceManagerPacks = manager.listPacks().toList();
      json.put("resource_manager_pack_order", resourceManagerPacks.stream()
          .map(pack -> pack.packId())
          .toList());
      final List<String> selectedPackIds = server.getPackRepository().getSelectedPacks().stream()
          .map(pack -> pack.getId())
          .toList();
      final List<String> managerPackIds = resourceManagerPacks.stream().map(pack -> pack.packId()).toList();
      // True only when mod:forge is present in both pack lists and mod:futureminecraf comes after
      // it in each. Example: selected ids [vanilla, mod:forge, mod:futureminecraf] give indexes 1
      // and 2, so that half passes; a missing mod:futureminecraf gives -1 and fails.
      checks.put("native_future_after_forge_pack_order",
          selectedPackIds.indexOf("mod:forge") >= 0
              && selectedPackIds.indexOf("mod:futureminecraf") > selectedPackIds.indexOf("mod:forge")
              && managerPackIds.indexOf("mod:forge") >= 0
              && managerPackIds.indexOf("mod:futureminecraf") > managerPackIds.indexOf("mod:forge"));
      final List<Object> activePackNamespaces = new ArrayList<>();
      for (final PackResources pack : resourceManagerPacks) {
        final Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("pack_id", pack.packId());
        entry.put("class", pack.getClass().getName());
        entry.put("server_data_namespaces", pack.getNamespaces(PackType.SERVER_DATA).stream()
            .sorted()
            .toList());
        activePackNamespaces.add(entry);
      }
      json.put("active_pack_namespaces", activePackNamespaces);
      final JsonObject expected;
      // If the bundled resource is missing, requireNonNull throws and the outer catch records the
      // error.
      try (InputStreamReader reader = new InputStreamReader(
          Objects.requireNonNull(FutureRecipeBridgeDiagnostics.class.getResourceAsStream(
              "/META-INF/future-recipe-bridge-diagnostics.json")),
          StandardCharsets.UTF_8)) {
        expected = JsonParser.parseReader(reader).getAsJsonObject();
      }
      expectedBridgeCount = expected.get("count").getAsInt();
      // The declared count must be positive and must equal the array length; with count 3, the
      // bridges array must hold exactly 3 entries.
      if (expectedBridgeCount <= 0 || expected.getAsJsonArray("bridges").size() != expectedBridgeCount) {
        throw new IllegalArgumentException("Invalid bridge fixture count");
      }
      // Registry-aware JSON ops over the reloadable registries, so the codecs can encode and
      // decode the registry references inside recipes.
      final RegistryOps<com.google.gson.JsonElement> genericJson =
          server.reloadableRegistries().lookup().createSerializationContext(JsonOps.INSTANCE);
      for (final com.google.gson.JsonElement element : expected.getAsJsonArray("bridges")) {
        final JsonObject fixture = element.getAsJsonObject();
        final String fixtureRecipeId = fixture.get("id").getAsString();
        final Map<String, Object> bridge = new LinkedHashMap<>();
        bridgeFacts.put(fixtureRecipeId, bridge);
        // Both per-recipe checks start as false, so a recipe still fails if its file or loaded
        // holder is missing or if a step throws.
        checks.put("native_bridge_winning_resource_sha256/" + fixtureRecipeId, false);
        checks.put("native_bridge_loaded_codec_equivalence/" + fixtureRecipeId, false);
        bridge.put("expected_resource_sha256", fixture.get("expected_resource_sha256").getAsString());
        bridge.put("expected_resource_json", fixture.get("expected_resource_json"));
        // Each recipe has its own catch, so a failing id is recorded in its bridge entry and in
        // errors while the remaining ids are still processed.
        try {
          final Identifier recipeId = Identifier.parse(fixtureRecipeId);
          // Maps a recipe id to its data file path; for example, minecraft:foo becomes
          // minecraft:recipe/foo.json.
          final Identifier resourceId = recipeId.withPath("recipe/" + recipeId.getPath() + ".json");
          bridge.put("resource_location", resourceId.toString());
          final Optional<Resource> selected = manager.getResource(resourceId);
          bridge.put("winning_resource_present", selected.isPresent());
          if (selected.isPresent()) {
            final Map<String, Object> selectedFacts = resourceFacts(selected.get());
            bridge.put("winning_resource", selectedFacts);
            // Compares hex strings; sha256 produces lowercase hex, so the expected hash must also
            // be lowercase to match.
            final boolean bytesMatch = fixture.get("expected_resource_sha256").getAsString()
                .equals(selectedFacts.get("sha256"));
            bridge.put("winning_matches_expected_bytes", bytesMatch);
            checks.put("native_bridge_winning_resource_sha256/" + fixtureRecipeId, bytesMatch);
          }
          final List<Object> highToLow = new ArrayList<>();
          // Collects every pack's copy of the file, kept in the order getResourceStack returns
          // them.
          for (final Resource resource : manager.getResourceStack(resourceId)) {
            highToLow.add(resourceFacts(resource));
          }
          bridge.put("resource_stack_low_to_high_priority", highToLow);
          bridge.put("resource_stack_pack_ids", highToLow.stream()
              .map(facts -> ((Map<?, ?>) facts).get("source_pack_id"))
              .toList());
          // Lists the recipe directory filtered to this one file, which shows whether a directory
          // scan of recipe finds it and from which pack.
          final Map<?, ? extends Resource> directory =
              manager.listResources("recipe", location -> location.equals(resourceId));
          final Resource directoryResource = directory.get(resourceId);
          bridge.put("reload_listener_listed_resource", directoryResource == null
              ? Map.of("present", false)
              : resourceFacts(directoryResource));
          final List<Object> activeResources = new ArrayList<>();
          // Asks each pack directly instead of going through the manager, and records whether the
          // pack lists the minecraft namespace, so a pack that holds the file without advertising
          // that namespace becomes visible.
          for (final PackResources pack : resourceManagerPacks) {
            final IoSupplier<InputStream> supplier = pack.getResource(PackType.SERVER_DATA, resourceId);
            if (supplier == null) continue;
            final Map<String, Object> packFacts = new LinkedHashMap<>();
            packFacts.put("pack_id", pack.packId());
            packFacts.put("advertises_minecraft_namespace",
                pack.getNamespaces(PackType.SERVER_DATA).contains("minecraft"));
            // A file that is not valid JSON makes parseString throw, which ends this recipe's
            // entry through the per-recipe catch.
            try (InputStream input = supplier.get()) {
              final byte[] bytes = input.readAllBytes();
              packFacts.put("sha256", sha256(bytes));
              packFacts.put("json", JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)));
            }
            activeResources.add(packFacts);
          }
          bridge.put("direct_active_pack_resources", activeResources);
          final Optional<RecipeHolder<?>> holder = server.getRecipeManager()
              .byKey(ResourceKey.create(Registries.RECIPE, recipeId));
          bridge.put("loaded_holder_present", holder.isPresent());
          if (holder.isPresent()) {
            final Recipe<?> recipe = holder.get().value();
            bridge.put("loaded_recipe_class", recipe.getClass().getName());
            // Recorded only; the equivalence check below uses the direct codec.
            bridge.put("loaded_recipe_holder_codec_json", Recipe.CODEC
                .encodeStart(genericJson, Holder.direct(recipe))
                .getOrThrow());
            final com.google.gson.JsonElement loadedDirect = Recipe.DIRECT_CODEC
                .encodeStart(genericJson, recipe)
                .getOrThrow();
            bridge.put("loaded_recipe_direct_codec_json", loadedDirect);
            // The expected JSON is decoded and then re-encoded with the same codec, so both sides
            // are compared in their encoded form rather than as raw file text; a decode failure
            // throws through getOrThrow.
            final Recipe<?> expectedRecipe = Recipe.DIRECT_CODEC
                .parse(genericJson, fixture.get("expected_resource_json"))
                .getOrThrow();
            final com.google.gson.JsonElement expectedDirect = Recipe.DIRECT_CODEC
                .encodeStart(genericJson, expectedRecipe)
                .getOrThrow();
            bridge.put("expected_recipe_direct_codec_canonical_json", expectedDirect);
            final boolean equivalent = expectedDirect.equals(loadedDirect);
            bridge.put("loaded_codec_equivalent_to_expected_resource", equivalent);
            checks.put("native_bridge_loaded_codec_equivalence/" + fixtureRecipeId, equivalent);
          }
        } catch (final Throwable recipeError) {
          bridge.put("diagnostic_error", recipeError.toString());
          errors.add(fixtureRecipeId + ": " + recipeError);
        }
      }
      json.put("expected_bridge_count", expectedBridgeCount);
      json.put("captured_bridge_count", bridgeFacts.size());
    } catch (final Throwable error) {
      errors.add(error.toString());
    }
    // Computed before failed checks are copied into errors, so it reflects only collection errors.
    json.put("diagnostic_collection_complete", expectedBridgeCount > 0
        && bridgeFacts.size() == expectedBridgeCount && errors.isEmpty());
    // Each false check becomes an error line, which also makes passed false.
    checks.forEach((check, passed) -> {
      if (!passed) errors.add(check + ": false");
    });
    // Each recipe adds two checks, plus the single pack-order check, so count 3 needs exactly 7
    // entries; duplicate ids collapse map keys and fail this test as well as the bridge count.
    json.put("passed", expectedBridgeCount > 0
        && bridgeFacts.size() == expectedBridgeCount
        && checks.size() == expectedBridgeCount * 2 + 1
        && errors.isEmpty());
    try {
      // A relative path, resolved against the process working directory.
      Files.createDirectories(Path.of("qa"));
      Files.writeString(Path.of("qa/legacy-preservation-future-recipe-bridges.json"),
          new GsonBuilder().setPrettyPrinting().create().toJson(json));
    } catch (final IOException error) {
      throw new IllegalStateException(error);
    }
    return json;
  }

  /**
   * Reads the whole resource and records its source pack, SHA-256, byte length and parsed JSON;
   * read and parse failures propagate to the caller's catch.
   */
  private static Map<String, Object> resourceFacts(final Resource resource) throws Exception {
    final Map<String, Object> facts = new LinkedHashMap<>();
    facts.put("source_pack_id", resource.sourcePackId());
    try (InputStream input = resource.open()) {
      final byte[] bytes = input.readAllBytes();
      facts.put("sha256", sha256(bytes));
      facts.put("byte_length", bytes.length);
      facts.put("json", JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)));
    }
    return facts;
  }

  /**
   * Returns the lowercase hex SHA-256 of the bytes, 64 characters long.
   */
  private static String sha256(final byte[] bytes) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
  }
}
