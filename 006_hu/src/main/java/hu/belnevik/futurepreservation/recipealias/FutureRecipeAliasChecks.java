/*
 * Runs a self-test on a live server for the custom component ingredient and the recipe that uses
 * it, and writes the results as a JSON report. It parses INGREDIENT_JSON through the vanilla
 * ingredient codec, round-trips it through JSON and the network stream codec, then crafts with
 * eight fishing-rod variants (damage, name, enchantment) placed next to the custom item. For each
 * variant it compares the three ingredient copies, the recipe's own matches and the recipe
 * manager's choice against one expectation: only undamaged rods hit. Every check writes a boolean
 * into checks, failures and exceptions go to errors, and details keeps diagnostic strings for the
 * report.
 */
package hu.belnevik.futurepreservation.recipealias;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import hu.belnevik.futurepreservation.FuturePreservation;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantments;

public final class FutureRecipeAliasChecks {
    /**
     * The predicate names only the damage component, so other components such as a custom name or
     * enchantments are not compared and do not stop a match.
     */
    public static final String INGREDIENT_JSON =
            "{\"type\":\"futureminecraf:legacy_components\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"minecraft:damage\":0}}";
    /**
     * Keyed by check name in insertion order, so the report lists checks in the order they ran; a
     * repeated name would overwrite the earlier result.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();
    private final Map<String, Object> details = new LinkedHashMap<>();

    /**
     * Lets a check body throw checked exceptions, which check records as a failure.
     */
    @FunctionalInterface private interface Gate { boolean run() throws Exception; }
    private void check(String name, Gate gate) {
        // Catches Throwable, so even errors become a false entry plus the exception text instead
        // of ending the suite.
        try { boolean run = gate.run(); checks.put(name, run); if (!run) errors.add(name + ": false"); } catch (Throwable e) { checks.put(name, false); errors.add(name + ": " + e); }
    }

    public static void runServer(MinecraftServer server) {
        FutureRecipeAliasChecks checks = new FutureRecipeAliasChecks();
        // The suite entry is true only if run returns normally; if run throws part way, for
        // example on a missing recipe, the checks that already ran are kept and this entry records
        // the exception.
        checks.check("native_loaded_recipe_metadata_suite", () -> { checks.run(server); return true; });
        // The path is relative to the working directory; passed needs at least one check, no false
        // value and no errors, so an empty run never passes.
        try { Path p = Path.of("qa/legacy-preservation-future-recipe-alias.json"); Files.createDirectories(p.getParent()); Files.writeString(p, new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("checks", checks.checks, "errors", checks.errors, "details", checks.details, "passed", !checks.checks.isEmpty() && !checks.checks.containsValue(false) && checks.errors.isEmpty()))); } catch (Exception e) { throw new IllegalStateException("Cannot write recipe metadata QA report", e); }
    }

    private void run(MinecraftServer server) {
        // Registry-aware ops are needed so the "items" holder set can resolve item identifiers
        // against the server's registries.
        var ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        Ingredient nativeIngredient = Ingredient.CODEC.parse(ops, JsonParser.parseString(INGREDIENT_JSON)).getOrThrow();
        check("native_json_dispatch_uses_partial_component_ingredient", () -> nativeIngredient instanceof FutureRecipeIngredients.ComponentsIngredient && !nativeIngredient.isSimple());
        // Re-encoding and parsing again produces a second, independent instance, and later
        // predicate checks test all three copies.
        JsonElement nativeJson = Ingredient.CODEC.encodeStart(ops, nativeIngredient).getOrThrow();
        details.put("native_codec_reencoded_json", nativeJson.toString());
        Ingredient reparsed = Ingredient.CODEC.parse(ops, nativeJson).getOrThrow();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        // A readable count of zero shows that decode consumed exactly what encode wrote; the
        // buffer is released in finally even if encoding throws.
        Ingredient streamed; try { Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, nativeIngredient); streamed = Ingredient.CONTENTS_STREAM_CODEC.decode(buffer); check("native_network_codec_consumes_exact_payload", () -> buffer.readableBytes() == 0); } finally { buffer.release(); }

        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, Identifier.parse("futureminecraf:warpedfungusstickrecipe"));
        RecipeHolder<?> holder = server.getRecipeManager().byKey(key).orElseThrow();
        if (!(holder.value() instanceof CraftingRecipe recipe)) throw new IllegalStateException("Expected native crafting recipe");
        Item customItem = BuiltInRegistries.ITEM.getValue(Identifier.parse("futureminecraf:warpedfungi"));
        // An unregistered identifier resolves to air here, so air is treated as a missing item.
        if (customItem == Items.AIR) throw new IllegalStateException("Missing original custom warped fungus");
        // 2 × 2 × 2 gives eight variants, labelled for example
        // "damage_1_named_true_enchanted_false".
        for (int damage : new int[] {0, 1}) {
            for (boolean named : new boolean[] {false, true}) {
                for (boolean enchanted : new boolean[] {false, true}) {
                    String label = "damage_" + damage + "_named_" + named + "_enchanted_" + enchanted;
                    ItemStack rod = new ItemStack(Items.FISHING_ROD); rod.setDamageValue(damage);
                    if (named) rod.set(DataComponents.CUSTOM_NAME, Component.literal("Original named fishing rod"));
                    if (enchanted) rod.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING), 1);
                    // Only damage decides the outcome: damage 0 must hit whatever the name and
                    // enchantment, and damage 1 must miss.
                    boolean expectedHit = damage == 0;
                    check("native_component_predicate/" + label, () -> nativeIngredient.test(rod) == expectedHit && reparsed.test(rod) == expectedHit && streamed.test(rod) == expectedHit);
                    // A 3×3 grid with the rod at index 0 (top-left), the custom item at index 4
                    // (centre) and empty slots elsewhere.
                    CraftingInput input = CraftingInput.of(3, 3, List.of(rod, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(customItem), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY));
                    check("native_recipe_holder_matches/" + label, () -> recipe.matches(input, server.overworld()) == expectedHit);
                    Optional<RecipeHolder<CraftingRecipe>> selected = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, server.overworld());
                    LinkedHashMap<String, Object> detail = new LinkedHashMap<>(); detail.put("rod", rod.toString()); detail.put("requested_holder_matches", recipe.matches(input, server.overworld())); detail.put("selected_recipe", selected.map(h -> h.id().identifier().toString()).orElse("<none>")); detail.put("selected_output", selected.map(h -> h.value().assemble(input).toString()).orElse("<none>")); details.put(label, detail);
                    // On a hit, the manager must choose this very recipe and produce one
                    // warpedfungusonastick; on a miss, no recipe at all may match, so no other
                    // recipe accepts the damaged rod.
                    check("native_recipe_manager_selected/" + label, () -> expectedHit ? selected.isPresent() && selected.get().id().equals(holder.id()) && selected.get().value().assemble(input).is(FuturePreservation.resolveItem("warpedfungusonastick")) && selected.get().value().assemble(input).getCount() == 1 : selected.isEmpty());
                }
            }
        }
        // A stick fails the item-set test, and the empty stack is rejected by test's explicit
        // empty guard.
        check("native_partial_component_predicate_rejects_other_items", () -> !nativeIngredient.test(new ItemStack(Items.STICK)) && !nativeIngredient.test(ItemStack.EMPTY));
    }

    /**
     * Instances are created only inside runServer.
     */
    private FutureRecipeAliasChecks() {}
}
