// Stand-in for the forgeweave tool mod's ModifierRegistry: modifiers other mods add, by id.
package dev.torretec.forgeweave.api.modifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Holds modifiers by id in registration order; registering an id that is taken throws and keeps
 * the first.
 */
public final class ModifierRegistry {
    private static final Map<Identifier, Modifier> MODIFIERS = new LinkedHashMap<>();

    public static void register(Identifier id, Modifier modifier) {
        if (MODIFIERS.putIfAbsent(id, modifier) != null) throw new IllegalStateException("Duplicate modifier " + id);
    }

    public static Set<Identifier> modifierIds() {
        return Collections.unmodifiableSet(MODIFIERS.keySet());
    }

    public static Modifier get(Identifier id) {
        return MODIFIERS.get(id);
    }

    private ModifierRegistry() {}
}
