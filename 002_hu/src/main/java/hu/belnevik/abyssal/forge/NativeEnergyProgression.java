/*
 * Loads ritual rules from a bundled JSON resource when the class first loads. install turns each
 * entry into a ritual and registers it with NativeRitualRegistry. Item ids are looked up in the
 * item registry, and an unknown id aborts with an exception.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;

public final class NativeEnergyProgression {
    public static final JsonObject RULES = read();

    private static JsonObject read() {
        try (InputStream in = NativeEnergyProgression.class.getResourceAsStream("/META-INF/abyssal-energy-progression.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * Throws IllegalStateException instead of returning an empty stack when the id is not
     * registered.
     */
    public static ItemStack stack(String id) {
        Identifier key = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalStateException("Missing original energy ingredient " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }

    /**
     * Keeps the offerings in JSON order; a rule without an offerings array throws.
     */
    public static List<ItemStack> offerings(JsonObject rule) {
        ArrayList<ItemStack> list = new ArrayList<>();
        for (JsonElement item : rule.getAsJsonArray("offerings")) list.add(stack(item.getAsString()));
        return list;
    }

    public static void install() {
        for (JsonElement entry : RULES.getAsJsonArray("rituals")) {
            JsonObject rule = entry.getAsJsonObject();
            Identifier id = Identifier.parse(rule.get("id").getAsString());
            // Ids already in the registry are skipped, so a second install call registers nothing
            // twice.
            if (NativeRitualRegistry.get(id) != null) continue;
            ItemStack output = stack(rule.get("result").getAsString());
            // A non-null result_tier indexes NativeEnergyTier and is stored as the DIMENSION
            // property in the output's block-state component; the key must be present even when
            // its value is null.
            if (!rule.get("result_tier").isJsonNull()) output.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
                .with(NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.values()[rule.get("result_tier").getAsInt()]));
            // Every offering and the sacrifice are matched exactly.
            NativeRitualSpec spec = new NativeRitualSpec(id, rule.get("book_type").getAsInt(), Optional.empty(), rule.get("energy").getAsFloat(),
                offerings(rule).stream().map(NativeRitualIngredients::exact).toList(), Optional.of(NativeRitualIngredients.exact(stack(rule.get("sacrifice").getAsString()))), false, false, false);
            // "PotEnergy" is the same key the node entity saves its energy under, and the player
            // predicate always returns true.
            NativeRitualRegistry.register(new NativeRitualDefinition(spec, output, List.of("PotEnergy"), player -> true, true));
        }
    }

    private NativeEnergyProgression() {}
}
