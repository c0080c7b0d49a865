/*
 * Builds the list of ritual displays for JEI from JSON rules: one rule from NativeOriginalRituals,
 * the array in NativeEnergyProgression.RULES, and a bundled projection resource that also names
 * the realms available. fromRule turns each rule object into a record, resolving item stacks, an
 * optional summon entity, and the lowest book tier each allowed realm accepts. The books helpers
 * supply catalyst and slot stacks by tier index into NativeAbyssalPort.BOOKS.
 */
package hu.belnevik.abyssal.jei;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeDreadlandsRituals;
import hu.belnevik.abyssal.forge.NativeEnergyBankBlock;
import hu.belnevik.abyssal.forge.NativeEnergyProgression;
import hu.belnevik.abyssal.forge.NativeEnergyTier;
import hu.belnevik.abyssal.forge.NativeOriginalRituals;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;

/**
 * summon is null for rituals with no entity; realms holds only realms where some book tier at or
 * above minimumTier is allowed.
 */
record RitualDisplay(Identifier id, int minimumTier, float energy, List<ItemStack> offerings,
                     ItemStack sacrifice, ItemStack result, EntityType<?> summon, List<Realm> realms,
                     boolean preservesEnergy) {
    /**
     * tier is an index into BOOKS and must lie within its size.
     */
    static ItemStack book(int tier) {
        return new ItemStack(NativeAbyssalPort.BOOKS.get(tier).get());
    }

    static List<ItemStack> books() {
        return NativeAbyssalPort.BOOKS.stream().map(book -> new ItemStack(book.get())).toList();
    }

    /**
     * Order in the result is the original rule, then the energy progression rules, then the
     * projection's rituals; the returned list cannot be modified.
     */
    static List<RitualDisplay> load() {
        ArrayList<RitualDisplay> result = new ArrayList<>();
        JsonObject projection = readProjection();
        List<Identifier> realms = projection.getAsJsonArray("available_realms").asList().stream()
                .map(id -> Identifier.parse(id.getAsString()))
                .toList();

        result.add(fromRule(NativeOriginalRituals.RULES, realms));
        for (JsonElement rule : NativeEnergyProgression.RULES.getAsJsonArray("rituals")) {
            result.add(fromRule(rule.getAsJsonObject(), realms));
        }
        for (JsonElement rule : projection.getAsJsonArray("java_rituals")) {
            JsonObject object = rule.getAsJsonObject();
            // The Dreadlands ritual is hidden while its prerequisites are missing
            if (NativeDreadlandsRituals.ID.equals(Identifier.parse(object.get("id").getAsString()))
                    && !NativeDreadlandsRituals.missingPrerequisites().isEmpty()) {
                continue;
            }
            result.add(fromRule(object, realms));
        }
        // A filtered-out Dreadlands ritual is simply absent; it does not leave a gap.
        return List.copyOf(result);
    }

    /**
     * id, book_type and energy are required; a rule missing one fails with an exception from the
     * Gson accessors, which aborts the whole load.
     */
    private static RitualDisplay fromRule(JsonObject object, List<Identifier> availableRealms) {
        Identifier id = Identifier.parse(object.get("id").getAsString());
        int tier = object.get("book_type").getAsInt();
        float energy = object.get("energy").getAsFloat();
        List<ItemStack> offerings = NativeEnergyProgression.offerings(object);
        ItemStack sacrifice = object.has("sacrifice") ? NativeEnergyProgression.stack(object.get("sacrifice").getAsString()) : ItemStack.EMPTY;
        ItemStack result = object.has("result") ? NativeEnergyProgression.stack(object.get("result").getAsString()) : ItemStack.EMPTY;

        // result_tier indexes NativeEnergyTier.values() and sets the dimension block state on the
        // result stack; a JSON null counts as absent.
        if (object.has("result_tier") && !object.get("result_tier").isJsonNull()) {
            NativeEnergyTier energyTier = NativeEnergyTier.values()[object.get("result_tier").getAsInt()];
            result.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(NativeEnergyBankBlock.DIMENSION, energyTier));
        }

        EntityType<?> summon = null;
        if (object.has("summon")) {
            Identifier summonId = Identifier.parse(object.get("summon").getAsString());
            // An unknown summon id throws here instead of yielding a display with no entity.
            summon = BuiltInRegistries.ENTITY_TYPE.getOptional(summonId).orElseThrow();
        }

        // For each allowed realm, find the lowest book tier at or above the ritual's tier that permits it
        ArrayList<Realm> realms = new ArrayList<>();
        for (Identifier realm : availableRealms) {
            // A rule with a dimension key keeps only the matching realm; without it every
            // available realm is tried.
            if (object.has("dimension") && !realm.toString().equals(object.get("dimension").getAsString())) {
                continue;
            }
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, realm);
            // With tier 1 and a realm first allowed at tier 2, this adds Realm(realm, 2). A realm
            // no tier up to BOOKS.size() - 1 allows is left out.
            for (int requirement = tier; requirement < NativeAbyssalPort.BOOKS.size(); requirement++) {
                if (NativeOriginalRituals.dimensionAllows(dimension, requirement)) {
                    realms.add(new Realm(realm, requirement));
                    break;
                }
            }
        }

        // Only an inherited tag equal to "PotEnergy" sets preservesEnergy, which adds a note to
        // the result tooltip.
        boolean preservesEnergy = object.has("inherited_tags")
                && object.getAsJsonArray("inherited_tags").asList().stream()
                .anyMatch(tag -> "PotEnergy".equals(tag.getAsString()));
        return new RitualDisplay(id, tier, energy, offerings, sacrifice, result, summon, List.copyOf(realms), preservesEnergy);
    }

    private static JsonObject readProjection() {
        // A missing resource makes requireNonNull throw, and read errors are rethrown unchecked,
        // so load fails instead of returning partial data.
        try (var input = RitualDisplay.class.getResourceAsStream("/META-INF/abyssal-jei-native-projection.json");
             var reader = new InputStreamReader(Objects.requireNonNull(input), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * A realm and the lowest book tier that permits the ritual there.
     */
    record Realm(Identifier id, int minimumTier) {}
}
