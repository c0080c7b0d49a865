/*
 * Scales player melee or ranged damage against hostile mobs by the attacker's effective Hunter
 * level, one percent per level and capped at double. apply is meant as a LivingHurtEvent handler,
 * and eligible decides which victims count.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaConfig;
import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Hunter damage bonus against hostile mobs: additive percentage, not rounded. */
public final class HunterCombatBonus {
    /**
     * Levels are clamped to 0..100, so 250 gives 100 and -5 gives 0.
     */
    public static int percent(int level) { return Math.clamp(level, 0, 100); }
    /**
     * Additive, not compounded: level 40 gives 1 + 40/100 = 1.4.
     */
    public static float multiplier(int level) { return 1F + percent(level) / 100F; }
    /**
     * Players, tamed animals and anything owned by a player never count, even if they are
     * monsters. The rest count if they implement Enemy or their type is in the MONSTER category.
     */
    public static boolean eligible(LivingEntity entity) {
        if (entity instanceof Player) return false;
        if (entity instanceof TamableAnimal animal && animal.isTame()) return false;
        if (entity instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return false;
        return entity instanceof Enemy || entity.getType().getCategory() == MobCategory.MONSTER;
    }
    public static void apply(LivingHurtEvent event) {
        // Skips when skills are off, when the causing entity (for a projectile, its shooter) is
        // not a server player, or when the victim is not eligible.
        if (!AoaConfig.SKILLS.get() || !(event.getSource().getEntity() instanceof ServerPlayer player) || !eligible(event.getEntity())) return;
        float damage = event.getAmount();
        // NaN, infinite, zero or negative damage is left unchanged.
        if (!Float.isFinite(damage) || damage <= 0F) return;
        // The product is computed in double and capped at Float.MAX_VALUE so it cannot overflow to
        // infinity; 10 damage at Hunter 25 becomes 12.5.
        event.setAmount((float)Math.min(Float.MAX_VALUE, (double) damage * multiplier(PlayerSkills.effective(player, NativeSkillState.Skill.HUNTER))));
    }
    private HunterCombatBonus() {}
}
