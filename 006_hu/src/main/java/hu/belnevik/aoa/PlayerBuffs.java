/*
 * Holds each player's bonus maps and a global xp multiplier, created on first lookup, and applies
 * them as multipliers to xp gains, resource regeneration and resource costs.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.lane3.creeponia.CreeponiaTreasure;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Per-player passive bonuses on top of the base formulas: experience rate
 * scaling, resource fortitude (cost reduction) and regeneration rate.
 */
public final class PlayerBuffs {
    /**
     * Weak keys let entries disappear with the player object; clear drops them earlier.
     */
    private static final Map<Player, PlayerBuffs> STATES = new WeakHashMap<>();

    public final Map<NativeSkillState.Skill, Float> xp = new EnumMap<>(NativeSkillState.Skill.class);
    public final Map<PlayerResources.Resource, Float> regen = new EnumMap<>(PlayerResources.Resource.class),
            fortitude = new EnumMap<>(PlayerResources.Resource.class);
    public float globalXp = 1.0F;

    public static PlayerBuffs of(Player player) {
        return STATES.computeIfAbsent(player, p -> new PlayerBuffs());
    }

    public static float applyXp(Player player, NativeSkillState.Skill skill, float amount) {
        PlayerBuffs s = of(player);
        // Example: config 1.0, globalXp 1.0, treasure bonus 0.5, skill bonus 0.2, no armor bonus:
        // amount × 1.5 × 1.2 = 1.8 × amount.
        return amount * AoaConfig.GLOBAL_XP.get().floatValue()
                * (s.globalXp + CreeponiaTreasure.globalXpBonus(player))
                * (1.0F + s.xp.getOrDefault(skill, 0.0F) + AoaSkillArmor.xpBonus(player, skill));
    }

    public static float regen(Player player, PlayerResources.Resource resource, float amount) {
        return amount * (1.0F + of(player).regen.getOrDefault(resource, 0.0F));
    }

    public static float cost(Player player, PlayerResources.Resource resource, float amount) {
        // Fortitude 0.25 turns a cost of 8 into 6; missing entries leave the cost unchanged.
        return amount * (1.0F - of(player).fortitude.getOrDefault(resource, 0.0F));
    }

    public static void clear(Player player) {
        STATES.remove(player);
    }
}
