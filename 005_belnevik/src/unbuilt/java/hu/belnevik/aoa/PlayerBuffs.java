/*
 * Holds per-player buff values, created on first lookup and kept in a weak map. Static helpers
 * scale XP gains, resource regeneration and resource costs by those values.
 */
package hu.belnevik.aoa;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class PlayerBuffs {
    /**
     * Entries go away once a Player is no longer referenced; clear removes them sooner, at logout.
     */
    private static final Map<Player, PlayerBuffs> STATES = new WeakHashMap<>();
    public final Map<NativeSkillState.Skill, Float> xp = new EnumMap<>(NativeSkillState.Skill.class);
    public final Map<PlayerResources.Resource, Float> regen = new EnumMap<>(PlayerResources.Resource.class);
    public final Map<PlayerResources.Resource, Float> fortitude = new EnumMap<>(PlayerResources.Resource.class);
    public float globalXp = 1;

    public static PlayerBuffs of(Player player) {
        return STATES.computeIfAbsent(player, value -> new PlayerBuffs());
    }

    public static float applyXp(Player player, NativeSkillState.Skill skill, float value) {
        PlayerBuffs state = of(player);
        // Example: value 10, config 1.5, globalXp 2, skill buff 0.2 and armor bonus 0.1 gives 10 ×
        // 1.5 × 2 × 1.3 = 39.
        return value
            * AoaConfig.GLOBAL_XP.get().floatValue()
            * state.globalXp
            * (1 + state.xp.getOrDefault(skill, 0f) + AoaSkillArmor.xpBonus(player, skill));
    }

    public static float regen(Player player, PlayerResources.Resource resource, float value) {
        // A regen buff of 0.5 turns 0.32 per tick into 0.48.
        return value * (1 + of(player).regen.getOrDefault(resource, 0f));
    }

    public static float cost(Player player, PlayerResources.Resource resource, float value) {
        // A fortitude of 0.25 turns a cost of 20 into 15.
        return value * (1 - of(player).fortitude.getOrDefault(resource, 0f));
    }

    public static void clear(Player player) {
        STATES.remove(player);
    }
}
