// Stand-in for Minecraft's LootParams: the context a loot roll happens in (the level here).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public final class LootParams {
    private final ServerLevel level;

    private final java.util.Map<net.minecraft.util.context.ContextKey<?>, Object> values;

    private LootParams(ServerLevel level) {
        this(level, java.util.Map.of());
    }

    private LootParams(ServerLevel level, java.util.Map<net.minecraft.util.context.ContextKey<?>, Object> values) {
        this.level = level;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptionalParameter(net.minecraft.util.context.ContextKey<T> key) { return (T) values.get(key); }

    public ServerLevel getLevel() { return level; }

    public static final class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() { return level; }

        private final java.util.Map<net.minecraft.util.context.ContextKey<?>, Object> values = new java.util.HashMap<>();

        public <T> Builder withParameter(net.minecraft.util.context.ContextKey<T> key, T value) { values.put(key, value); return this; }

        public <T> Builder withOptionalParameter(net.minecraft.util.context.ContextKey<T> key, T value) { if (value != null) values.put(key, value); return this; }

        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(net.minecraft.util.context.ContextKey<T> key) { return (T) values.get(key); }

        public <T> T getParameter(net.minecraft.util.context.ContextKey<T> key) {
            T value = getOptionalParameter(key);
            if (value == null) throw new java.util.NoSuchElementException(key.name().toString());
            return value;
        }

        private float luck;

        public Builder withLuck(float luck) { this.luck = luck; return this; }

        public float getLuck() { return luck; }

        /** The values given so far; every key the set requires must be there and no key it does not allow. */
        public LootParams create(net.minecraft.util.context.ContextKeySet set) {
            for (var key : set.required()) if (!values.containsKey(key)) throw new IllegalArgumentException("Missing required parameter " + key.name());
            for (var key : values.keySet()) if (!set.allowed().contains(key)) throw new IllegalArgumentException("Parameter not allowed here: " + key.name());
            // The luck set on the builder is not carried into the params, unlike the game's
            // LootParams, which keeps it for luck-weighted rolls.
            return new LootParams(level, java.util.Map.copyOf(values));
        }

        /** The values given so far, for a roll of the given kind. */
        public LootParams create(java.util.Set<net.minecraft.util.context.ContextKey<?>> set) { return new LootParams(level, java.util.Map.copyOf(values)); }
    }
}
