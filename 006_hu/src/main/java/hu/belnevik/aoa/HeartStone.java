/*
 * Defines a collectible entity that, on a player's touch, heals them and grants Innervation
 * experience scaled by their current level, then removes itself.
 */
package hu.belnevik.aoa;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class HeartStone extends SkillStone {
    public HeartStone(EntityType<? extends HeartStone> type, Level level) {
        super(type, level);
    }

    /**
     * Higher levels divide the reward by a larger number, so each touch is worth a smaller share
     * of the next level.
     */
    public static int denominator(int level) {
        if (level < 5) return 4;
        if (level < 15) return 7;
        if (level < 30) return 11;
        if (level < 45) return 25;
        if (level < 60) return 40;
        if (level < 75) return 60;
        if (level < 90) return 80;
        if (level < 95) return 100;
        return 150;
    }

    public static float healing(int level) {
        // Below level 8 the stone heals nothing.
        if (level < 8) return 0.0f;
        if (level < 15) return 1.0f;
        if (level < 37) return 2.0f;
        if (level < 70) return 3.0f;
        return 4.0f;
    }

    @Override
    public void playerTouch(Player player) {
        // The removal check stops a stone that is already gone from paying out twice.
        if (!(level() instanceof ServerLevel server) || isRemoved()) return;
        // This uses the stored level, not an effective one. At level 10 the player heals 1 and
        // gains xpForNextLevel(10) divided by 7.
        int level = PlayerSkills.read(player, NativeSkillState.Skill.INNERVATION).level();
        player.heal(healing(level));
        PlayerSkills.add(player, NativeSkillState.Skill.INNERVATION,
                LegacyRules.xpForNextLevel(level) / denominator(level));
        server.playSound(null, blockPosition(), AoaSounds.HEART_USE.get(),
                SoundSource.NEUTRAL, 1.0f, 1.0f);
        discard();
    }
}
