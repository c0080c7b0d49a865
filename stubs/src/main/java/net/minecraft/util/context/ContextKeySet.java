// Stand-in for Minecraft's ContextKeySet: which context keys a context must have and which it may have.
package net.minecraft.util.context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ContextKeySet {
    private final Set<ContextKey<?>> required;
    private final Set<ContextKey<?>> allowed;

    private ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
        this.required = Set.copyOf(required);
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> required() { return required; }
    public Set<ContextKey<?>> allowed() { return allowed; }

    public static final class Builder {
        private final Set<ContextKey<?>> required = new LinkedHashSet<>();
        private final Set<ContextKey<?>> allowed = new LinkedHashSet<>();

        /**
         * Adding one key as both required and optional is accepted here in either order, unlike
         * the game's builder, which throws an IllegalArgumentException.
         */
        public Builder required(ContextKey<?> key) { required.add(key); allowed.add(key); return this; }
        public Builder optional(ContextKey<?> key) { allowed.add(key); return this; }
        public ContextKeySet build() { return new ContextKeySet(required, allowed); }
    }
}
