// Stand-in for TerraBlender's MaterialRuleManager: surface rules added per category and mod.
package terrablender.api;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

public final class MaterialRuleManager {
    public enum RuleCategory { OVERWORLD, NETHER }

    private static final Map<RuleCategory, Map<String, Function<RegistryAccess, MaterialRule>>> RULES = new EnumMap<>(RuleCategory.class);

    private MaterialRuleManager() {}

    public static void addRules(RuleCategory category, String modId, Function<RegistryAccess, MaterialRule> rules) {
        RULES.computeIfAbsent(category, c -> new LinkedHashMap<>()).put(modId, rules);
    }

    public static Map<String, Function<RegistryAccess, MaterialRule>> getRules(RuleCategory category) {
        return RULES.getOrDefault(category, Map.of());
    }
}
