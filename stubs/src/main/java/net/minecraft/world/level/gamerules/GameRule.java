// Stand-in for Minecraft's GameRule: a named world rule with its default value.
package net.minecraft.world.level.gamerules;

public class GameRule<T> {
    private String id;
    private final T defaultValue;

    public GameRule(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /** A registered rule: its id comes from the registry. */
    public GameRule(GameRuleCategory category, GameRuleType type, com.mojang.brigadier.arguments.ArgumentType<T> argument,
                    VisitorCaller<T> visitorCaller, com.mojang.serialization.Codec<T> codec,
                    java.util.function.ToIntFunction<T> commandResult, T defaultValue, net.minecraft.world.flag.FeatureFlagSet requiredFeatures) {
        // Only the default value is kept here, while the game's rule also keeps its category,
        // type, codec and required features.
        this(null, defaultValue);
    }

    public interface VisitorCaller<T> { void call(GameRuleTypeVisitor visitor, GameRule<T> rule); }

    public String id() {
        if (id == null) {
            var key = net.minecraft.core.registries.BuiltInRegistries.GAME_RULE.getKey(this);
            if (key != null) id = key.toString();
        }
        return id;
    }

    public T defaultValue() { return defaultValue; }
}
