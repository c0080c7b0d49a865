// Stand-in for Minecraft's LootContext: a loot roll in progress, with its level, random and values.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) { this.params = params; this.random = random; }

    public net.minecraft.server.level.ServerLevel getLevel() { return params.getLevel(); }

    public RandomSource getRandom() { return random; }

    public <T> T getOptionalParameter(ContextKey<T> key) { return params.getOptionalParameter(key); }

    public <T> T getOptional(ContextKey<T> key) { return params.getOptionalParameter(key); }

    public boolean hasParameter(ContextKey<?> key) { return params.getOptionalParameter(key) != null; }

    public LootParams getParams() { return params; }

    /** Builds a context for rolling tables with the parameters. */
    public static final class Builder {
        private final LootParams params;
        private long seed;

        public Builder(LootParams params) { this.params = params; }

        public Builder withOptionalRandomSeed(long seed) {
            this.seed = seed;
            return this;
        }

        public LootContext create(java.util.Optional<net.minecraft.resources.Identifier> sequence) {
            // The sequence is ignored, so an unseeded context draws from the level's random, where
            // the game can draw from the level's random sequence of that id.
            return new LootContext(params, seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed));
        }
    }
}
