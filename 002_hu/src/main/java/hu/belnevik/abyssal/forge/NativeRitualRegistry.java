/*
 * Holds definitions by spec id in registration order. A repeated id throws and keeps the first,
 * get returns null when unknown, and all returns an immutable snapshot.
 */
package hu.belnevik.abyssal.forge;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class NativeRitualRegistry {
    private static final Map<Identifier, NativeRitualDefinition> RECIPES = new LinkedHashMap<>();

    public static void register(NativeRitualDefinition recipe) {
        if (RECIPES.putIfAbsent(recipe.spec().id(), recipe) != null) {
            throw new IllegalArgumentException("Duplicate ritual " + recipe.spec().id());
        }
    }

    public static NativeRitualDefinition get(Identifier id) {
        return RECIPES.get(id);
    }

    public static Collection<NativeRitualDefinition> all() {
        return List.copyOf(RECIPES.values());
    }

    private NativeRitualRegistry() {}
}
