/*
 * Builds the guide book pages shown when a necronomicon is opened. Two key lists are read once, at
 * class initialization, from resources: BASE_KEYS comes from a fixed list plus optional extra
 * pages, and CHANGE_KEYS comes from a required behaviour file. contents then lays out one overview
 * page followed by one page per key, so pageCount always matches the number of pages it produces.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

public final class NativeNecronomiconGuide {

    public static final List<String> BASE_KEYS = baseKeys();

    private static List<String> baseKeys() {
        final ArrayList<String> keys = new ArrayList<>(List.of(
            "energy", "altar", "formation", "formation_rules", "transmutation", "transmutation_offerings",
            "coralium", "coralium_processing", "collectors", "relays", "relay_tiers", "shadow_crafting",
            "energy_crafting", "relay_crafting", "energy_upgrades", "container_ritual", "energy_sources_pending",
            "shadow_mobs", "shadow_beast", "shadow_conversion", "progress"));
        // A missing extra-pages file is allowed and leaves the fixed list unchanged; a read error
        // aborts class initialization.
        try (var input = NativeNecronomiconGuide.class.getResourceAsStream("/META-INF/abyssal-extra-guide-pages.json")) {
            if (input != null) {
                // Extra pages go before the final "progress" page
                for (var key: JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    // Inserting at size - 1 keeps progress last and the extras in file order. With
                    // 21 keys and extras a and b, a lands at index 20 and b at 21, giving ..., a,
                    // b, progress.
                    keys.add(keys.size() - 1, key.getAsString());
                }
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        return List.copyOf(keys);
    }

    public static final List<String> CHANGE_KEYS;

    static {
        // Unlike the extra pages, this file is required: requireNonNull throws if it is absent.
        // Each entry under changes must have a string id, which is appended to the change key
        // prefix.
        try (var source = NativeNecronomiconGuide.class.getResourceAsStream("/META-INF/abyssal-port-behavior.json")) {
            final var changes = JsonParser.parseReader(new InputStreamReader(
                Objects.requireNonNull(source), StandardCharsets.UTF_8)).getAsJsonObject();
            final var keys = new ArrayList<String>();
            for (var change: changes.getAsJsonArray("changes")) {
                final var id = change.getAsJsonObject().get("id").getAsString();
                keys.add("book.abyssalcraft.change." + id);
            }
            CHANGE_KEYS = List.copyOf(keys);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static int pageCount() {
        return 1 + BASE_KEYS.size() + CHANGE_KEYS.size();
    }

    public static WrittenBookContent contents(ItemStack stack, NativeNecronomiconItem item) {
        final var pages = new ArrayList<Filterable<Component>>();
        // The overview page fills in the book type, the stored energy formatted to two decimals
        // with Locale.ROOT so the decimal separator is always a dot, and the capacity.
        pages.add(Filterable.passThrough(Component.translatable("book.abyssalcraft.overview",
            item.getBookType(), String.format(Locale.ROOT, "%.2f", item.getContainedEnergy(stack)),
            item.getMaxEnergy(stack))));
        for (var key: BASE_KEYS) pages.add(Filterable.passThrough(Component.translatable("book.abyssalcraft." + key)));
        // Change keys already carry their full prefix, unlike base keys, so they are used as they
        // are.
        for (var key: CHANGE_KEYS) pages.add(Filterable.passThrough(Component.translatable(key)));
        return new WrittenBookContent(Filterable.passThrough("Necronomicon"), "AbyssalCraft", 3,
            List.copyOf(pages), true);
    }

    private NativeNecronomiconGuide() {
    }
}
