/*
 * Loads the classic first-ritual rules from a bundled JSON resource during class initialisation.
 * It exposes the dimension tier gate and builds item stacks from the configured ids, and it
 * registers the transmutation ritual once. A missing resource or an unknown item id raises an
 * exception and never falls back to a default.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NativeOriginalRituals {
    /**
     * A missing resource makes requireNonNull throw outside the IOException catch, which fails
     * class initialisation.
     */
    public static final JsonObject RULES = read();
    public static final Identifier TRANSMUTATION = Identifier.parse(RULES.get("id").getAsString());
    private NativeOriginalRituals() {}

    private static JsonObject read() {
        try (InputStream input = NativeOriginalRituals.class.getResourceAsStream("/META-INF/abyssal-original-first-ritual.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(input), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /**
     * Example: if a dimension's entry is 2, books 2 to 4 are allowed and book 1 is refused. A
     * dimension absent from dimension_tiers, or any book outside 0 to 4, is always refused.
     */
    public static boolean dimensionAllows(ResourceKey<Level> dimension, int book) {
        JsonObject tiers = RULES.getAsJsonObject("dimension_tiers");
        JsonElement required = tiers.get(dimension.identifier().toString());
        return book >= 0 && book <= 4 && required != null && book >= required.getAsInt();
    }

    /**
     * Each call builds a new stack, so callers may change the stack they receive freely.
     */
    public static ItemStack stack(String field) {
        Identifier id = Identifier.parse(RULES.get(field).getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Missing classic ritual item " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(id));
    }

    public static List<ItemStack> offerings() {
        ArrayList<ItemStack> list = new ArrayList<>();
        // Keeps the JSON order and duplicates, one stack per entry.
        for (JsonElement value : RULES.getAsJsonArray("offerings")) {
            Identifier id = Identifier.parse(value.getAsString());
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Missing ritual ingredient " + id);
            list.add(new ItemStack(BuiltInRegistries.ITEM.getValue(id)));
        }
        return list;
    }

    public static synchronized void install() {
        // The method is synchronized and checks the registry first, so repeated calls register the
        // ritual only once, and only the registering call runs NativeEnergyProgression.install.
        if (NativeRitualRegistry.get(TRANSMUTATION) != null) return;
        // Every offering and the sacrifice become exact ingredients built from the configured ids,
        // with book type and energy read from the rules.
        NativeRitualSpec spec = new NativeRitualSpec(TRANSMUTATION, RULES.get("book_type").getAsInt(), Optional.empty(),
                RULES.get("energy").getAsFloat(), offerings().stream().map(NativeRitualIngredients::exact).toList(),
                Optional.of(NativeRitualIngredients.exact(stack("sacrifice"))), false, false, false);
        NativeRitualRegistry.register(new NativeRitualDefinition(spec, stack("result"), List.of(), player -> true, true));
        NativeEnergyProgression.install();
    }
}
