// Stand-in for dimdoors' Decay: the loaded decay patterns by where they apply (none loaded here).
package org.dimdev.dimdoors.world.decay;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.dimdev.dimdoors.world.decay.pattern.DecayPattern;

public final class Decay {
    /** A pattern under its id. */
    public record PatternHolder(Identifier id, DecayPattern value) {}

    public static final class DecayLoader {
        private static final Map<ResourceKey<?>, List<PatternHolder>> PATTERNS = Map.of();

        public static Map<ResourceKey<?>, List<PatternHolder>> getPatterns() { return PATTERNS; }

        private DecayLoader() {}
    }

    private Decay() {}
}
